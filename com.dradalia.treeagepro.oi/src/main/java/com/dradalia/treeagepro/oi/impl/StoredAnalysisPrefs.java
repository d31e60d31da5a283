/*
 * Persists a list of stored analyses as flat preference values, one indexed group of keys per
 * entry, such as "storedAbstract_3_UserName". read rebuilds the items list by walking indices from
 * zero until a name is missing or empty. saveItems passes the shared prefix to removePreferences
 * and then writes the current items back, keyed by list position. StoredAnalysis holds one entry's
 * name, comment, type, data lines and preference-set name, plus transient runtime state.
 * AnalysisType gives each kind a summary label, and TP2009Commands maps numeric command ids to
 * constants.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.preferences.TreePrefsReadWriter;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StoredAnalysisPrefs extends TreePrefsReadWriter {

	public static final String STORED_ABSTRACT_USER_CMT = "_UserCmt";
	public static final String STORED_ABSTRACT_USER_NAME = "_UserName";
	public static final String STORED_ABSTRACT_DATA = "_Data";
	public static final String STORED_ABSTRACT_TYPE = "_Type";
	public static final String STORED_ABSTRACT_FILEVERSION = "_FileVersion";
	public static final String STORED_ABSTRACT_PREFERENCES_SET = "_PreferencesSet";
	public static final String STORED_ABSTRACT = "storedAbstract_";
	public static final String STORED_SHOW_REPORT = "showReport_";

	public static class StoredAnalysis {

		private String name;
		private String comment;

		public AnalysisType getType() {
			return type;
		}

		/**
		 * Choosing a type also resets allowTempl: APROBDIST turns it on and every other type turns
		 * it off, which overrides any earlier setAllowTempl call.
		 */
		public void setType(AnalysisType type) {
			this.type = type;

			switch (type) {
			case APROBDIST:
				allowTempl = true;
				break;
			default:
				allowTempl = false;
			}

		}

		public void setAllowTempl(boolean allowTempl) {
			this.allowTempl = allowTempl;
		}

		/**
		 * Defaults to ANONE, but the field is public, so isSequence and saveItems still check it
		 * for null.
		 */
		public AnalysisType type = AnalysisType.ANONE;
		private List<String> data;
		private String preferencesSetName;
		/**
		 * openReport, treeDocument and dbPath are transient, so Java serialization skips them;
		 * openReport is still written out by saveItems under the showReport_ key.
		 */
		private transient boolean openReport = true;
		private transient TreeDocument treeDocument;
		boolean allowTempl = true;
		private StoredAnalysis nextSeq;
		private StoredAnalysis nextAbstr;
		/**
		 * Defaults to the application version; the five-argument constructor falls back to the
		 * same value when it is given null.
		 */
		private FileVersion storedVers = FileVersion.appVersion;
		private transient String dbPath;

		public StoredAnalysis() {
			data = new ArrayList<String>();

		}

		/**
		 * Sets allowTempl to true directly instead of going through setType, so here it stays true
		 * whatever type is passed.
		 */
		public StoredAnalysis(AnalysisType type, String name, String comment, String data, FileVersion ver) {

			this.name = name;
			this.comment = comment;
			this.type = type;
			this.data = new ArrayList<String>();
			this.allowTempl = true;
			this.storedVers = ver == null ? FileVersion.appVersion : ver;
			setContent(data);
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Replaces each non-word character with an underscore, so "Cost / QALY" becomes
		 * "Cost___QALY".
		 */
		public String getNameFixed() {
			return this.name.replaceAll("[^\\w]{1}", "_");
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getComment() {
			return comment;
		}

		/**
		 * Splits on newlines and trims each line, so "a \n b\n" becomes ["a", "b"] because split
		 * drops the trailing empty string. Null leaves the list empty, while "" gives one empty
		 * line.
		 */
		public void setContent(String content) {
			data.clear();
			String[] tmp;
			if (content != null) {
				tmp = content.split("\n");

				for (String s : tmp)
					data.add(s.trim());
			}
		}

		/**
		 * Appends a newline after every line, including the last, so ["a", "b"] gives "a\nb\n",
		 * which setContent turns back into the same list.
		 */
		public String getContent() {
			StringBuffer sb = new StringBuffer();

			for (String s : getData())
				sb.append(s).append("\n");

			return sb.toString();
		}

		public void setNextAbstr(StoredAnalysis nextAbstr) {
			this.nextAbstr = nextAbstr;
		}

		public StoredAnalysis getNextAbstr() {
			return nextAbstr;
		}

		public void setNextSeq(StoredAnalysis nextSeq) {
			this.nextSeq = nextSeq;
		}

		public StoredAnalysis getNextSeq() {
			return nextSeq;
		}

		public boolean isSequence() {
			if (type != null && type == AnalysisType.ASEQUENCE)
				return true;
			return false;
		}

		public List<String> getData() {
			return data;
		}

		/**
		 * Null or empty input keeps the current version; text that is not a number makes
		 * Integer.parseInt throw NumberFormatException.
		 */
		public void setStoredVers(String ver) {
			if (ver != null && !ver.isEmpty())
				this.storedVers = new FileVersion(Integer.parseInt(ver));
		}

		public void setStoredVers(FileVersion ver) {
			if (ver != null)
				this.storedVers = ver;
		}

		public FileVersion getStoredVers() {
			return storedVers;
		}

		public void setTreeDocument(TreeDocument treeDocument) {
			this.treeDocument = treeDocument;
		}

		public TreeDocument getTreeDocument() {
			return treeDocument;
		}

		public boolean isOpenReport() {
			return openReport;
		}

		public void setOpenReport(boolean openReport) {
			this.openReport = openReport;
		}

		public void setPreferencesSet(String preferencesSet) {
			this.preferencesSetName = preferencesSet;

		}

		public String getPreferencesSetName() {
			return preferencesSetName;
		}

		public String getDbPath() {
			return dbPath;
		}

		public void setDbPath(String dbPath) {
			this.dbPath = dbPath;
		}

		/**
		 * Scans the document's preference sets in order for the first whose name id equals the
		 * stored name, and returns null if none matches. treeDocument must be set first.
		 */
		public TreePreferencesSet getTreePreferences() {
			TreePreferencesSet prf;
			TreePreferencesSet prfs = null;

			for (Object o : treeDocument.getPreferenceSets())
				if ((prf = (TreePreferencesSet) o).getNameID().equals(getPreferencesSetName())) {
					prfs = prf;
					break;
				}

			return prfs;

		}
	}

	/**
	 * Labels are not unique: ANONE and AOLDMONTE are both empty, and AMONTE and AMONTENEW are both
	 * "MonteCarlo". Persistence therefore uses name(), not the label.
	 */
	public static enum AnalysisType {

		ANONE(""), ASENS("Sens1Way"), ATHRESH("SensThreshold"), APROBDIST("ProbDist"), AROLLBACK("Rollback"),
		ASENS2WAY("Sens2Way"), AOLDMONTE(""), AMARKOV("MarkovQuick"), AUTILITY("Utility"), ASENS3WAY("Sens3Way"),
		ATORNADO("SensTornado"), ASIMPLE("Analysis"), AOVERUNDER("OverUnder"), AMONTE("MonteCarlo"), AEVPI("EVPI"),
		ASEQUENCE("Sequence"), AMONTENEW("MonteCarlo"), ASENSMICRO("SensMicro1Way");

		private String summaryName;

		private AnalysisType(String name) {
			this.summaryName = name;
		}

		public String getSummaryName() {
			return summaryName;
		}

	};

	/**
	 * Stays null until read runs; getItems hands out this same list, and saveItems writes whatever
	 * it holds.
	 */
	private ArrayList<StoredAnalysis> items;

	public StoredAnalysisPrefs(TreePreferencesSet cont) {
		super(cont);
	}

	@Override
	protected void read(String resourceName) {

		StoredAnalysis sa;
		String tmp;

		items = new ArrayList<StoredAnalysis>();

		// Loads at most 5000 entries and stops at the first index whose name is missing or empty,
		// so entries after a gap are not loaded.
		for (int i = 0; i < 5000; i++) {
			if ((tmp = get(i, STORED_ABSTRACT_USER_NAME)) == null || tmp.isEmpty())
				return;

			sa = new StoredAnalysis();
			sa.setName(tmp);
			// valueOf throws if the stored type is absent or unknown. setType also recomputes
			// allowTempl from the type.
			sa.setType(AnalysisType.valueOf(get(i, STORED_ABSTRACT_TYPE)));
			sa.setComment(get(i, STORED_ABSTRACT_USER_CMT));
			sa.setContent(get(i, STORED_ABSTRACT_DATA));
			sa.setStoredVers(get(i, STORED_ABSTRACT_FILEVERSION));
			sa.setPreferencesSet(get(i, STORED_ABSTRACT_PREFERENCES_SET));
			tmp = get(i, STORED_SHOW_REPORT);
			// A missing flag means true; any other text except "true" (in any case) parses as
			// false.
			tmp = tmp == null || tmp.isEmpty() ? "true" : tmp;
			sa.setOpenReport(Boolean.valueOf(tmp));

			items.add(sa);
		}
	}

	@Override
	protected void setToDefault() {

	}

	public ArrayList<StoredAnalysis> getItems() {
		return items;
	}

	public void saveItems() {
		StoredAnalysis sa;

		// Every key written below starts with this prefix, so this call has to come first; called
		// after the writes, it would act on the new values.
		removePreferences(STORED_ABSTRACT);

		// A null entry or null type is skipped but still uses up its index. That leaves a gap, and
		// read stops loading at it.
		for (int i = 0; i < items.size(); i++)
			if ((sa = items.get(i)) != null && sa.getType() != null) {
				set(i, STORED_ABSTRACT_USER_CMT, sa.getComment());
				set(i, STORED_ABSTRACT_USER_NAME, sa.getName());
				set(i, STORED_ABSTRACT_TYPE, sa.getType().name());
				set(i, STORED_ABSTRACT_DATA, sa.getContent());
				set(i, STORED_ABSTRACT_FILEVERSION, Integer.toString(sa.getStoredVers().getLVers()));
				set(i, STORED_ABSTRACT_PREFERENCES_SET, sa.getPreferencesSetName());
				set(i, STORED_SHOW_REPORT, String.valueOf(sa.isOpenReport()));
			}

	}

	private String get(int i, String what) {
		// For i = 3 and "_Data" the key is "storedAbstract_3_Data".
		return get(new StringBuilder(STORED_ABSTRACT).append(i).append(what).toString());
	}

	private void set(int i, String what, String val) {
		// Values go through StringUtil.nz before they are stored.
		setValue(new StringBuilder(STORED_ABSTRACT).append(i).append(what).toString(), StringUtil.nz(val));
	}

	public static enum TP2009Commands {

		/**
		 * Ids run from 1597 to 1621 in order, then from 1650 to 1654.
		 */
		idm_MonteCarloTrialsSamps(1597), idm_MonteCarloVOI(1598), idm_MonteCarloTrials(1599), idm_MonteCarloSens(
				1600), idm_Sens(1601), idm_ProbDist(1602), idm_Markov(1603), idm_Utility(1604), idm_EV(
						1605), idm_PathProb(1606), idm_OverUnder(1607), idm_Range(1608), idm_StdDev(1609), idm_OptPath(
								1610), idm_VerProbs(1611), idm_RollBack(1612), idm_ThreshAn(1613), idm_MonteCarlo(
										1614), idm_SaveAn(1615), idm_LoadAn(1616), idm_MaintainAn(
												1617), idm_EVPI(1618), idm_Rankings(1619), idm_CostEff(1620), idm_MarkovQuick(
														1621), idm_SensNetBen(1650), idm_SensOneWay(1651), idm_SensTwoWay(
																1652), idm_SensThreeWay(1653), idm_TornadoAn(1654);

		public final Integer cmd;

		private TP2009Commands(int cmd) {
			this.cmd = cmd;
		}

		/**
		 * Linear scan that returns null for an unknown id. cmd is an Integer and is unboxed, so
		 * the comparison is numeric.
		 */
		static public TP2009Commands getByCmd(int cmd) {
			for (TP2009Commands tpc : TP2009Commands.values())
				if (tpc.cmd == cmd)
					return tpc;
			return null;
		}

	}
}
