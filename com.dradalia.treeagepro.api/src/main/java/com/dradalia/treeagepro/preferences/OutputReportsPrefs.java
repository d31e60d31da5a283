/*
 * Decides which Monte Carlo reports are shown. read loads the filtering switch, the hide-cohort
 * switch and a comma-separated list of report IDs from the preferences. It builds the cohort list
 * from the fixed COHORT_REPORTS string. isReportEnabled and isCohortReportEnabled then answer per
 * report ID, and each returns true for every ID while its switch is off. Before read runs, both
 * switches are false, so both methods return true. The string constants group report IDs by kind,
 * and allMCCharts and allMCReports join some of them.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.TreePreferencesSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OutputReportsPrefs extends TreePrefsReader {

	public static final String ENABLED_KEY = "outputReports_enabled";
	public static final String HIDECOHORT_KEY = "hideCohortReports_enabled";
	public static final String MC_KEY = "outputReports_MonteCarlo";

	/**
	 * Each constant is a comma-separated list of IDs without spaces, so split(",") yields exact
	 * IDs; one ID can appear in several groups.
	 */
	final static public String MC_TEXT = "montecarlo-identifiers-text,montecarlo-all-stats-union-text,montecarlo-main-text-simple,"
			+ "montecarlo-trackers-text,montecarlo-extras-text,"
			+ "montecarlo-all-values-union-text,montecarlo-all-evs-union-text,"
			+ "montecarlo-all-extra-payoffs-text,montecarlo-distsamplers-text,"
			+ "montecarlo-all-dists-text,montecarlo-all-trackers-text,"
			+ "montecarlo-EVPI-summary-text";
	
	final static public String MC_DIST = "montecarlo-probdist";

	final static public String MC_CEA = "montecarlo-cost-effect-chart,montecarlo-cost-effect-chart-inv,montecarlo-cost-effect-txt,montecarlo-nmb-vs-wtp,montecarlo-inmb-vs-wtp";

	final static public String MC_PSA = "montecarlo-CEAC-chart,montecarlo-CE-strategy-chart,montecarlo-strategy-chart,montecarlo-ICE-scatter-chart,montecarlo-EVPI-summary-text-CE,montecarlo-EVPI-summary-text,montecarlo-evpi-vs-wtp,montecarlo-CE-scatter-chart";
	
	final static public String MC_OTHER = "montecarlo-identifiers-text,montecarlo-main-text-CE,montecarlo-main-text-simple,montecarlo-all-evs-union-text,montecarlo-distsamplers-text,montecarlo-all-dists-text,montecarlo-trackers-text,montecarlo-all-trackers-text,montecarlo-extras-text,montecarlo-all-extra-payoffs-text";

	final static public String MC_DATA = "montecarlo-all-values-union-text,montecarlo-all-stats-union-text";

	final static public String MC_CHART = "montecarlo-strategy-chart,montecarlo-probdist";

	
	final static public String MC_CE_ANALYSIS = "montecarlo-cost-effect-chart,montecarlo-cost-effect-chart-inv,montecarlo-cost-effect-txt";

	final static public String MC_CE_ACCEPT = "montecarlo-CEAC-chart,montecarlo-CE-strategy-chart";

	final static public String MC_SCATTERPLOT = "montecarlo-CE-scatter-chart,montecarlo-ICE-scatter-chart";

	final static public String MC_NMB = "montecarlo-nmb-vs-wtp,montecarlo-inmb-vs-wtp";
	
	final static public String COHORT_REPORTS = "montecarlo-inmb-vs-wtp,montecarlo-ICE-scatter-chart,montecarlo-CEAC-chart,"
			+ "montecarlo-EVPI-summary-text,montecarlo-CEAC-text-html,montecarlo-CEAC-chart-text,montecarlo-CEAC-frontier-chart,"
			+ "montecarlo-EVPI-summary-text-CE,montecarlo-EVPI-text-CE,montecarlo-EVPI-text,montecarlo-ICE-scatter-text,"
			+ "montecarlo-CE-strategy-chart,montecarlo-CE-scatter-chart";

	private boolean enabled;
	private boolean hideCohortReports;

	private List<String> outputReports;
	private List<String> outputCohortReports;

	public OutputReportsPrefs(TreePreferencesCache prefsCache) {
		super(prefsCache);
	}

	public OutputReportsPrefs(TreePreferencesSet prefsSet) {
		super(prefsSet);
	}

	@Override
	protected void setToDefault() {
	}

	@Override
	protected void read(String fileName) {

		this.enabled = (Boolean)getBoolean(ENABLED_KEY);
		this.hideCohortReports = (Boolean)getBoolean(HIDECOHORT_KEY);

		// The stored value must be a string. Splitting it on commas drops trailing empty entries
		// but keeps a leading empty one.
		String value = getNullable(MC_KEY);

		this.outputReports = new ArrayList<String>();
		Collections.addAll(this.outputReports, value.split(","));
		
		// The cohort list always comes from COHORT_REPORTS and is never read from the preferences.
		this.outputCohortReports = new ArrayList<String>();
		Collections.addAll(this.outputCohortReports, COHORT_REPORTS.split(","));

	}
	
	public boolean isFilteringEnabled() {
		return enabled;
	}
	
	public boolean isHideCohortReportsEnabled() {
		return hideCohortReports;
	}

	public List<String> getMCReports() {
		return this.outputReports;
	}

	/**
	 * With hiding on, returns false exactly for IDs in COHORT_REPORTS. For example,
	 * montecarlo-CEAC-chart gives false and montecarlo-probdist gives true.
	 */
	public  boolean isCohortReportEnabled(String report) {
		if (! this.hideCohortReports) return true;
		// if it does contain the report, we want to return false
		return this.outputCohortReports.contains(report) ? false : true;
	}
	
	/**
	 * With filtering on, only IDs that match an entry in the stored list exactly, including case,
	 * are enabled.
	 */
	public  boolean isReportEnabled(String report) {
		if (! this.enabled) return true;
		// if it does contain the report, we want it to return true
		return this.outputReports.contains(report) ? true : false;
	}

	
	/**
	 * The default list is allMCReports(), so turning filtering on with defaults still shows every
	 * report in that list.
	 */
	static void setDefaults() {
		PrefConst.putDefault(ENABLED_KEY, Boolean.FALSE);
		PrefConst.putDefault(MC_KEY, OutputReportsPrefs.allMCReports());
		PrefConst.putDefault(HIDECOHORT_KEY, Boolean.TRUE);
	}

	/**
	 * Joins MC_CHART, MC_CE_ANALYSIS and MC_CE_ACCEPT, then the scatter and net-monetary-benefit
	 * IDs written out in full.
	 */
	public static String allMCCharts() {
		return MC_CHART + "," + MC_CE_ANALYSIS + "," + MC_CE_ACCEPT + ",montecarlo-CE-scatter-chart,montecarlo-ICE-scatter-chart,montecarlo-nmb-vs-wtp,montecarlo-inmb-vs-wtp";
	}
	
	/**
	 * IDs that occur only in MC_PSA or MC_OTHER, such as montecarlo-evpi-vs-wtp and
	 * montecarlo-main-text-CE, are not in this list.
	 */
	public static String allMCReports() {
		return MC_TEXT + "," + allMCCharts();
	}

}
