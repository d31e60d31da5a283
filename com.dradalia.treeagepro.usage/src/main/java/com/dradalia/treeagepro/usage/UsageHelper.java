/*
 * Records, per feature type id, how far each feature was used in this run, and persists each level
 * in the instance-scope preference node so the next run can read it back. Each type has two
 * caches. LAST_USAGE holds what the preferences held before this run first touched the type.
 * CURRENT_USAGE holds what this run has written. Every write passes through updateUsage. setUsage
 * and setTimeReportsUsage only let a level rise, and incrUsage counts calls. Types listed by
 * setUnsupportedUsageTypes are rejected before any write.
 */
package com.dradalia.treeagepro.usage;

import com.google.common.base.Preconditions;
import com.google.common.io.Resources;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.slf4j.LoggerFactory;

public final class UsageHelper {
	private UsageHelper() {}

	/**
	 * Ids run consecutively from 0 to LAST_ID because resetUsages loops over that range; a new id
	 * also needs a key in getPrefName and, if it comes last, must become LAST_ID.
	 */
	public final class UsageType {
		private UsageType() {}

		public static final int DES = 0;
		public static final int GLOBAL_MATRICES = DES + 1;
		public static final int MICROSIM = GLOBAL_MATRICES + 1;
		public static final int PYTHON = MICROSIM + 1;
		public static final int XMX = PYTHON + 1;
		public static final int EXCEL_ADDIN = XMX + 1;
		public static final int TIME_REPORTS = EXCEL_ADDIN + 1;
		public static final int WCC_REPORT = TIME_REPORTS + 1;
		public static final int ENTRY_NODE = WCC_REPORT + 1;
		public static final int STOP_NODE = ENTRY_NODE + 1;
		public static final int PARTSA = STOP_NODE + 1;
		public static final int CALIBRATION = PARTSA + 1;
		public static final int PRICE_THRESHOLD = CALIBRATION + 1;
		public static final int MARKOV_TO_EXCEL = PRICE_THRESHOLD + 1;
		public static final int EXPORT_RESULTS_TO_EXCEL = MARKOV_TO_EXCEL + 1;
		public static final int BILINKS = EXPORT_RESULTS_TO_EXCEL + 1;
		public static final int BUDGET_IMPACT = BILINKS + 1;
		public static final int ASSISTANT = BUDGET_IMPACT + 1;
		public static final int HAZARD_EDITOR = ASSISTANT + 1;
		public static final int SURVIVAL_HAZARD_CONVERTER_USAGE = HAZARD_EDITOR + 1;
		public static final int WEB_SHARING = SURVIVAL_HAZARD_CONVERTER_USAGE + 1;
		public static final int SURVIVAL_PLOT_VIEW = WEB_SHARING + 1;
		public static final int LAST_ID = SURVIVAL_PLOT_VIEW;
	}
	// --------------------------------------------------

	public static final class DESUsage {
		/**
		 * These are levels for setUsage, which keeps only the highest, so DES_MODEL_OPENED after
		 * DES_OR_TIME_NODE_CREATED leaves 3 in place.
		 */
		public static final int DES_MODEL_OPENED = 1;
		public static final int DES_MODEL_ANALYZED = 2;
		public static final int DES_OR_TIME_NODE_CREATED = 3;
	}
	// --------------------------------------------------

	public static final class XmxUsage {
		public static final int INCREASED = 1;
		public static final int DECREASED = 2;
	}
	// --------------------------------------------------

	public static final class TimeReportsUsage {
		/**
		 * In setTimeReportsUsage, FIXED and VARIABLE combine into BOTH_USED rather than the higher
		 * of the two winning.
		 */
		public static final int VARIABLE_WIDTH_USED = 1;
		public static final int FIXED_WIDTH_USED = 2;
		public static final int BOTH_USED = 3;
	}
	// --------------------------------------------------

	/**
	 * Common interface of the usage level enums: the ordinal is the level, getType the type id.
	 */
	public interface Usage {
		int getType();
	}

	public enum CalibrationUsage implements Usage {
		// order is important, ordinals are stored and compared by setUsage
		NOT_USED, USED;

		@Override
		public int getType() {
			return UsageType.CALIBRATION;
		}
	}
	// --------------------------------------------------

	private static int[] UNSUPPORTED_USAGE_TYPES = new int[0];

	/**
	 * Per type id, the value the preferences held before this run wrote it, filled on first access
	 * by getLastRunUsage.
	 */
	private static final Map<Integer, Integer> LAST_USAGE = new HashMap<>();
	/**
	 * Per type id, the value written in this run; a missing key means the type has not been set
	 * yet, which setUsage and resetUsage test for.
	 */
	private static final Map<Integer, Integer> CURRENT_USAGE = new HashMap<>();


	/**
	 * Sorts the given array in place and keeps it, because checkUsageType binary-searches it; a
	 * call with no arguments makes every type supported again.
	 */
	public synchronized static void setUnsupportedUsageTypes(final int... types) {
		Arrays.sort(types);
		UNSUPPORTED_USAGE_TYPES = types;
	}


	private static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode("com.dradalia.treeagepro.usage");
	}


	/**
	 * Reads the preference once per type and caches it, so later calls still return the pre-run
	 * value after updateUsage has overwritten the stored preference.
	 */
	public synchronized static int getLastRunUsage(final int type) {
		if (!LAST_USAGE.containsKey(type)) {
			LAST_USAGE.put(type, getStoredUsage(type));
		}
		return LAST_USAGE.get(type);
	}


	/**
	 * The value stored by the previous run, as the usage data collector reports it.
	 */
	public static int getUsage(final int type) {
		return getLastRunUsage(type);
	}


	/**
	 * Stores the constant's ordinal as the level of its own type; for example,
	 * CalibrationUsage.USED sets type CALIBRATION to 1.
	 */
	public static <U extends Enum<U> & Usage> void setUsage(final U withUsage) {
		Preconditions.checkNotNull(withUsage);
		setUsage(withUsage.getType(), withUsage.ordinal());
	}


	public static void setUsed(final int type) {
		setUsage(type, 1);
	}


	public synchronized static void setUsage(final int type, final int value) {
		checkUsageType(type);
		// Caches the previous run's value before updateUsage can overwrite the stored preference.
		getLastRunUsage(type);
		final Integer oldValue = CURRENT_USAGE.get(type);
		// Within a run, levels only rise: with 2 already set, a call with 1 changes nothing, while
		// the first call for a type always writes, even 0.
		if ((oldValue == null) || (value > oldValue)) {
			updateUsage(type, value);
		}
	}


	public synchronized static void setTimeReportsUsage(final int value) {
		final int TIME_REPORTS = UsageType.TIME_REPORTS;
		checkUsageType(TIME_REPORTS);
		getLastRunUsage(TIME_REPORTS);
		final Integer oldValue = CURRENT_USAGE.get(TIME_REPORTS);
		if (oldValue == null) {
			updateUsage(TIME_REPORTS, value);
		} else {
			// Fixed after variable, or variable after fixed, gives BOTH_USED (3); otherwise the
			// higher value wins, so once 3 is set neither 1 nor 2 changes it.
			if ( ((oldValue == TimeReportsUsage.FIXED_WIDTH_USED) && (value == TimeReportsUsage.VARIABLE_WIDTH_USED)) ||
					 ((oldValue == TimeReportsUsage.VARIABLE_WIDTH_USED) && (value == TimeReportsUsage.FIXED_WIDTH_USED))
			) {
				updateUsage(TIME_REPORTS, TimeReportsUsage.BOTH_USED);
			} else if (value > oldValue) {
				updateUsage(TIME_REPORTS, value);
			}
		}
	}


	public synchronized static void incrUsage(final int type) {
		checkUsageType(type);
		getLastRunUsage(type); // We use the side effect of LAST_USAGE being populated for type
		// The first call of this run writes 1, whatever the previous run stored, because the count
		// starts from CURRENT_USAGE and not LAST_USAGE.
		updateUsage(type, CURRENT_USAGE.getOrDefault(type, 0) + 1);
	}


	private static void checkUsageType(final int type) {
		if (Arrays.binarySearch(UNSUPPORTED_USAGE_TYPES, type) >= 0) {
			// Builds the message from the preference key; for example, GLOBAL_MATRICES gives
			// GMUsage, then GM, then Global Matrices.
			String typeStr = getPrefName(type).replace("Usage", "");
			if (typeStr.equals("GM")) typeStr = "Global Matrices";
			throw new UnsupportedOperationException("The feature '" + typeStr + "' is not supported");
		}
	}


	/**
	 * The in-memory value is updated even if storing fails, because storeUsage only logs its
	 * errors.
	 */
	private static void updateUsage(final int type, final int value) {
		LoggerFactory.getLogger(UsageHelper.class).info(getPrefName(type) + ' ' + value);
		CURRENT_USAGE.put(type, value);
		storeUsage(type, value);
	}


	private static void storeUsage(final int type, final int value) {
		try {
			final IEclipsePreferences preferences = getPreferences();
			preferences.putInt(getPrefName(type), value);
			// flush forces the node's changes to its backing store; a failure here or in putInt is
			// logged and not rethrown.
			preferences.flush();
		} catch (final Exception e) {
			LoggerFactory.getLogger(UsageHelper.class).error("", e);
		}
	}


	private static int getStoredUsage(final int type) {
		try {
			// A type that was never stored reads as 0, and so does any runtime failure.
			return getPreferences().getInt(getPrefName(type), 0);
		} catch (final RuntimeException e) {
			LoggerFactory.getLogger(UsageHelper.class).error("", e);
			return 0;
		}
	}


	/**
	 * Maps each type id to its preference key; ids outside 0 to LAST_ID give null.
	 */
	private static String getPrefName(final int type) {
		String key = null;
		switch (type) {
		case UsageType.DES: key = "DESUsage"; break;
		case UsageType.GLOBAL_MATRICES: key = "GMUsage"; break;
		case UsageType.MICROSIM: key = "MicrosimUsage"; break;
		case UsageType.PYTHON: key = "PythonUsage"; break;
		case UsageType.XMX: key = "XmxUsage"; break;
		case UsageType.EXCEL_ADDIN: key = "ExcelAddInUsage"; break;
		case UsageType.TIME_REPORTS: key = "TimeReportsUsage"; break;
		case UsageType.WCC_REPORT: key = "WCCReportUsage"; break;
		case UsageType.ENTRY_NODE: key = "EntryNodeUsage"; break;
		case UsageType.STOP_NODE: key = "StopNodeUsage"; break;
		case UsageType.PARTSA: key = "PartSAUsage"; break;
		case UsageType.CALIBRATION : key = "CalibrationUsage"; break;
		case UsageType.PRICE_THRESHOLD : key = "PriceThresholdUsage"; break;
		case UsageType.MARKOV_TO_EXCEL : key = "MarkovToExcelUsage"; break;
		case UsageType.EXPORT_RESULTS_TO_EXCEL : key = "ExportResultsToExcelUsage"; break;
		case UsageType.BILINKS : key = "BilinksUsage"; break;
		case UsageType.BUDGET_IMPACT : key = "BudgetImpactUsage"; break;
		case UsageType.ASSISTANT : key = "AssistantUsage"; break;
		case UsageType.HAZARD_EDITOR : key = "HazardEditorUsage"; break;
		case UsageType.SURVIVAL_HAZARD_CONVERTER_USAGE : key = "SurvHazardConverterUsage"; break;
		case UsageType.WEB_SHARING : key = "WebSharingUsage"; break;
		case UsageType.SURVIVAL_PLOT_VIEW: key = "SurvivalPlotUsage"; break;
		}
		return key;
	}


	/**
	 * Writes 0 only for types this run has not set, leaving values from setUsage or incrUsage
	 * alone. It does not fill LAST_USAGE, so a type whose previous value was not read before this
	 * call reads 0 afterwards.
	 */
	private synchronized static void resetUsage(final int type) {
		if (!CURRENT_USAGE.containsKey(type)) {
			CURRENT_USAGE.put(type, 0);
			storeUsage(type, 0);
		}
	}


	public static void resetUsages() {
		for (int i = 0; i <= UsageType.LAST_ID; ++i) {
			resetUsage(i);
		}
	}


	/**
	 * Zeroes the types not used in this run, once their previous values have been reported.
	 */
	public static void initAllUsages() {
		resetUsages();
	}


	public static String getBuildID() {
		final var bundle = Platform.getProduct().getDefiningBundle();
		try {
			// The build id is the '0=' entry of 'about.mappings'; fall back to the bundle version
			final URL aboutMappings = bundle.getResource("about.mappings");
			try (final var lines = Resources.asCharSource(aboutMappings, Charset.defaultCharset()).lines()) {
				// Takes the first line found that starts with 0= and strips that prefix and any
				// surrounding whitespace; if no such line exists, orElseThrow throws and the catch
				// returns the bundle version.
				return lines.filter(l -> l.startsWith("0=")).map(l -> l.substring(2).strip()).findAny().orElseThrow();
			}
		} catch (final Exception e) {
			LoggerFactory.getLogger(UsageHelper.class).warn(e.getMessage());
			return bundle.getVersion().toString();
		}
	}
}
