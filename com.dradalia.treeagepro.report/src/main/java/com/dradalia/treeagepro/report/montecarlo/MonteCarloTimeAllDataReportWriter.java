/*
 * Provides the SQL query and display headers for the Monte Carlo time "all data" sheet. The query
 * is built from sample counts and column-visibility flags in the report parameters, which are
 * passed on to the base data manager. getColNames then turns each raw column name from the base
 * writer into a label through mapColumn. When no Monte Carlo output is stored in the parameters,
 * the raw names are returned unchanged.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.google.common.base.MoreObjects;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class MonteCarloTimeAllDataReportWriter extends JDBCReportWriter {
	public MonteCarloTimeAllDataReportWriter(ReportHelper reportHelper) {
		super(reportHelper);
	}

	@Override
	protected String getQuery(ReportHelper reportHelper) {
		return getTimeReportQuery(reportHelper);
	}

	@Override
	public String[] getColNames() {
		String[] colNames = super.getColNames();
		MonteCarloOutput mcData = MonteCarloOutput.getFromReportParameters(reportHelper.getDataContextInput()
				.getReportParameters());
		Map<Integer, NodeInfo> strategiesMap = getStrategiesMap();
		if (mcData == null) {
			return colNames;
		}
		// Only the label half of each mapped pair is kept, and isCohortReport is false here; the
		// numeric format that mapColumn also returns is dropped for headers.
		return Stream.of(colNames)
				.map(col -> mapColumn(reportHelper.getTreePreferences(), col, mcData.getMonteLists(), strategiesMap, false).left())
				.toArray(String[]::new);
	}

	public static String getTimeReportQuery(ReportHelper reportHelper) {
		ReportParameters params = reportHelper.getDataContextInput().getReportParameters();
		Map<String, Object> dataParams = params.getDataProviderParameters();
		Map<String, Object> designParams = params.getReportDesignParameters();
		// A missing parameter counts as zero samples. The cast means a value stored as anything
		// other than an Integer throws ClassCastException.
		int numSamples = (int) MoreObjects.firstNonNull(dataParams.get("numSamples"), 0);
		int numDESSamples = (int) MoreObjects.firstNonNull(dataParams.get("numInnerSamples"), 0);
		// Missing design flags default to true, so without explicit settings the node type, label
		// and ID columns are all requested.
		boolean nodeType = (boolean) MoreObjects.firstNonNull(designParams.get("nodeTypeColumn"), true);
		boolean nodeLabel = (boolean) MoreObjects.firstNonNull(designParams.get("nodeLabelColumn"), true);
		boolean nodeID = (boolean) MoreObjects.firstNonNull(designParams.get("nodeIDColumn"), true);
		MonteCarloOutput data = MonteCarloOutput.getFromReportParameters(params);
		// Sample counts are reduced to presence flags, e.g. numSamples 100 with numInnerSamples 0
		// passes true and false.
		return MonteCarloBaseDataManager.getTimeReportQuery(data, numSamples > 0, numDESSamples > 0, nodeType, nodeLabel, nodeID);
	}

	public static Pair<String, NumericFormatInfo> mapColumn(TreePreferencesCache preferences, String column,
			MonteCarloLists monteLists, Map<Integer, NodeInfo> strategiesMap, boolean isCohortReport) {
		// Upper-casing with Locale.ROOT keeps the prefix checks below independent of the default
		// locale.
		column = column.toUpperCase(Locale.ROOT);
		String label = null;
		NumericFormatInfo nfInfo = NumericFormatInfo.DEFAULT;
		if (column.startsWith("DIST_")) {
			label = MonteCarloDistributionsReportWriter.getDistNameByColumnName(column, monteLists, strategiesMap, isCohortReport);
		} else if (column.startsWith("PAYOFF ")) {
			// The payoff number is the text after the prefix, e.g. "PAYOFF 3" gives 3, which
			// selects both the payoff name and its number format. A non-numeric suffix throws
			// NumberFormatException.
			int payoff = Integer.parseInt(column.substring("PAYOFF ".length()));
			label = preferences.getExtraPayoffName(payoff, false);
			nfInfo = preferences.getPayoffNF(payoff);
		} else {
			// Since the column was upper-cased, tracker names are compared case-insensitively and
			// the first match supplies the tracker's original spelling as the label.
			var trackerNames = monteLists.getTrackerNamesDisplay();
			for (var trackerName : trackerNames) {
				if (column.equalsIgnoreCase(trackerName)) {
					label = trackerName;
					break;
				}
			}
		}
		// Reached when no tracker matched, or when the distribution or payoff lookup returned
		// null. nfInfo stays DEFAULT for every column except payoff columns.
		if (label == null) {
			label = StringUtil.sqlColumnNameToLabel(column);
		}
		return new Pair<>(label, nfInfo);
	}

	@Override
	public String getSheetName() {
		return "Monte Carlo Time All Data";
	}
}
