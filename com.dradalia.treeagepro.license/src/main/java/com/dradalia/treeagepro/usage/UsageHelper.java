package com.dradalia.treeagepro.usage;

import com.google.common.base.Preconditions;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.slf4j.LoggerFactory;

/**
 * Records per-feature usage as integers in instance-scope Eclipse preferences, one key per
 * UsageType; all state is static and guarded by the class lock.
 */
public final class UsageHelper {

	private static final Map<UsageType, Integer> cachedUsages = new EnumMap<>(UsageType.class);

	private static final Map<UsageType, Integer> usageLevels = new EnumMap<>(UsageType.class);

	public enum UsageType {
		DES(DESUsage.class),
		GLOBAL_MATRICES(GMUsage.class),
		MICROSIM(MicrosimUsage.class),
		PYTHON(PythonUsage.class),
		XMX(XmxUsage.class),
		EXCEL_ADDIN(ExcelAddInUsage.class),
		TIME_REPORTS(TimeReportsUsage.class),
		WCC_REPORT(WCCReportUsage.class),
		ENTRY_NODE(EntryNodeUsage.class),
		STOP_NODE(StopNodeUsage.class),
		PARTSA(PartSAUsage.class),
		CALIBRATION(CalibrationUsage.class),
		PRICE_THRESHOLD(PriceThresholdUsage.class),
		/**
		 * A fixed key: renaming this constant leaves the stored preference untouched.
		 */
		MARKOV_TO_EXCEL("MarkovToExcelUsage"),
		EXPORT_RESULTS_TO_EXCEL("ExportResultsToExcelUsage"),
		BILINKS(BilinksUsage.class),
		BUDGET_IMPACT(BudgetImpactUsage.class),
		ASSISTANT("AssistantUsage");

		public final String preferenceName;

		/**
		 * The key is the enum's simple class name, so renaming a usage enum changes the preference
		 * key and orphans values already stored.
		 */
		private UsageType(Class<? extends Usage> clazz) {
			preferenceName = clazz.getSimpleName();
		}

		private UsageType(String name) {
			preferenceName = name;
		}
	}

	/**
	 * common interface of all usage {@link Enum}s
	 */
	public interface Usage {
		UsageType getType();
	}

	public enum DESUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, DES_MODEL_OPENED, DES_MODEL_ANALYZED, DES_OR_TIME_NODE_CREATED;

		@Override
		public UsageType getType() {
			return UsageType.DES;
		}
	}

	public enum GMUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.GLOBAL_MATRICES;
		}
	}

	public enum MicrosimUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, ANALYSIS_RUNNED;

		@Override
		public UsageType getType() {
			return UsageType.MICROSIM;
		}
	}

	public enum ExcelAddInUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.EXCEL_ADDIN;
		}
	}

	public enum TimeReportsUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, VARIABLE_WIDTH_USED, FIXED_WIDTH_USED, BOTH_USED;

		@Override
		public UsageType getType() {
			return UsageType.TIME_REPORTS;
		}
	}

	public enum PythonUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.PYTHON;
		}
	}

	public enum XmxUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, INCREASED, DECREASED;

		@Override
		public UsageType getType() {
			return UsageType.XMX;
		}
	}

	public enum WCCReportUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.WCC_REPORT;
		}
	}

	public enum EntryNodeUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.ENTRY_NODE;
		}
	}

	public enum StopNodeUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.STOP_NODE;
		}
	}

	public enum PartSAUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.PARTSA;
		}
	}

	public enum CalibrationUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.CALIBRATION;
		}
	}

	public enum PriceThresholdUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.PRICE_THRESHOLD;
		}
	}

	public enum BilinksUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.BILINKS;
		}
	}

	public enum BudgetImpactUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public UsageType getType() {
			return UsageType.BUDGET_IMPACT;
		}
	}

	private UsageHelper() {
		// do nothing
	}

	private static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode("com.dradalia.treeagepro.usage");
	}

	/**
	 * The first call for a type reads the preference; later calls return that cached value.
	 */
	static synchronized int getUsage(UsageType usageType) {
		if (!cachedUsages.containsKey(usageType)) {
			cachedUsages.put(usageType, loadPreference(usageType));
		}
		return cachedUsages.get(usageType);
	}

	public static synchronized <U extends Enum<U> & Usage> void setUsage(U withUsage) {
		Preconditions.checkNotNull(withUsage);
		// Called only to load the cache; the result is not used.
		getUsage(withUsage.getType());
		UsageType usageType = withUsage.getType();
		Integer maxUsage = usageLevels.get(usageType);
		int newUsageLevel = withUsage.ordinal();
		// Levels only rise: an ordinal lower than or equal to the stored one is ignored, and null
		// means nothing is stored yet for this type.
		if (maxUsage == null || newUsageLevel > maxUsage) {
			putUsageEnum(usageType, withUsage);
		}
	}

	public static synchronized void setTimeReportsUsage(TimeReportsUsage withUsage) {
		Preconditions.checkNotNull(withUsage);
		getUsage(UsageType.TIME_REPORTS);
		Integer maxUsage = usageLevels.get(UsageType.TIME_REPORTS);
		int newUsageLevel = withUsage.ordinal();
		if (maxUsage == null) {
			putUsageEnum(UsageType.TIME_REPORTS, withUsage);
		} else {
			// variable and fixed width used together are stored as BOTH_USED
			TimeReportsUsage currentStoredUsage = TimeReportsUsage.values()[maxUsage];
			// FIXED_WIDTH_USED (2) stored, then VARIABLE_WIDTH_USED (1) arrives: the plain ordinal
			// rule would drop it, so the pair is merged into BOTH_USED (3).
			if (currentStoredUsage == TimeReportsUsage.FIXED_WIDTH_USED && withUsage == TimeReportsUsage.VARIABLE_WIDTH_USED) {
				// put BOTH_USED
				putUsageEnum(UsageType.TIME_REPORTS, TimeReportsUsage.BOTH_USED);
			} else if (currentStoredUsage == TimeReportsUsage.VARIABLE_WIDTH_USED && withUsage == TimeReportsUsage.FIXED_WIDTH_USED) {
				// put BOTH_USED
				putUsageEnum(UsageType.TIME_REPORTS, TimeReportsUsage.BOTH_USED);
			} else if (newUsageLevel > maxUsage) {
				putUsageEnum(UsageType.TIME_REPORTS, withUsage);
			}

		}
	}

	public static synchronized void incrUsage(UsageType usageType) {
		getUsage(usageType);
		// A counter rather than an enum level: with no stored level the first call stores 0 + 1 =
		// 1.
		storeUsage(usageType, usageLevels.getOrDefault(usageType, 0) + 1);
	}

	private static void putUsageEnum(UsageType usageType, Enum<? extends Usage> withUsage) {
		storeUsage(usageType, withUsage.ordinal());
	}

	/**
	 * The in-memory level is updated before saving, so it holds even if the save fails.
	 */
	private static void storeUsage(UsageType usageType, int usage) {
		LoggerFactory.getLogger(UsageHelper.class).info(usageType.preferenceName + " " + usage);
		usageLevels.put(usageType, usage);
		savePreference(usageType, usage);
	}

	private static void savePreference(UsageType usageType, int usage) {
		try {
			final IEclipsePreferences pref = getPreferences();
			pref.putInt(usageType.preferenceName, usage);
			// Flush writes the node at once; any failure is logged and not rethrown.
			pref.flush();

		} catch (Exception e) {
			LoggerFactory.getLogger(UsageHelper.class).error("", e);
		}
	}

	private static int loadPreference(UsageType usageType) {
		try {
			final IEclipsePreferences pref = getPreferences();
			// A missing key reads as 0, the same as the NOT_USED ordinal.
			return pref.getInt(usageType.preferenceName, 0);
		} catch (RuntimeException e) {
			LoggerFactory.getLogger(UsageHelper.class).error("", e);
			return 0;

		}
	}

	/**
	 * For a type with no in-memory level this writes 0 to the preference, replacing any value
	 * stored there.
	 */
	private synchronized static void initUsage(UsageType withType) {
		if (!usageLevels.containsKey(withType)) {
			usageLevels.put(withType, 0);
			savePreference(withType, 0);
		}
	}

	/**
	 * Not synchronized itself; each initUsage call takes the class lock separately.
	 */
	static void initAllUsages() {
		for (UsageType usageType : UsageType.values()) {
			initUsage(usageType);
		}
	}

}
