/*
 * Builds the MarkovSurvival table behind the partitioned survival chart and then opens the report.
 * setParameters finds the cohort database either from a database path or from a packaged
 * MarkovCohortOutput. If the table is missing, it fills it from the Summary table using the
 * state-to-column mapping held in two report parameters. run opens the report only when
 * setParameters returns true.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.StateToSurvivalData;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.util.IterableUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public final class MarkovPartSASurvivalAction extends MarkovReportChartAction {
	public static final String REPORT_LINK = "Markov PartSA";

	/**
	 * Each row holds the stage as X, a cumulative proportion as Y, the survival column index and
	 * that column's name.
	 */
	private static final List<String> COHORT_PARTSA_COLUMNS = List.of("X DOUBLE", "Y DOUBLE", "StateIndex INTEGER", "State VARCHAR");

	/**
	 * jsonString1 holds the state-to-column entries and jsonString2 a comma-separated list of
	 * column names. Both are read once, at construction.
	 */
	private final String jsonString1, jsonString2;

	public MarkovPartSASurvivalAction(IWorkbenchPage parentPage, String title, String id, IReportContextEditorInput<AnalysisParams> editorInput) {
		super(id, title, parentPage, editorInput);
		ReportParameters reportParams = this.editorInput.getReportParameters();
		jsonString1 = reportParams.getStringParam("StatesToSurvival");
		jsonString2 = reportParams.getStringParam("StatesToSurvivalColumns");
	}

	@Override
	public boolean isEnabled() {
		return !Strings.isNullOrEmpty(jsonString1) && !Strings.isNullOrEmpty(jsonString2);
	}

	private boolean setParameters() {
		try {
			ReportParameters reportParams = editorInput.getReportParameters();
			List<String> states;
			DatabaseManager manager;
			if (reportParams.getDataProviderParameters().get(MarkovCohortOutput.PACKAGED_REPORT_KEY) == null) {
				states = IterableUtil.mapList(MarkovCohortOutput.getMarkovStates(reportParams), NodeInfo::getName);
				String dbName = (String)reportParams.getDataProviderParameters().get("databasePath");
				manager = new DatabaseManager(dbName);
			} else {
				MarkovCohortOutput markovCohortOutput = (MarkovCohortOutput)reportParams.getDataProviderParameters().get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
				states = IterableUtil.mapList(markovCohortOutput.getStates(), NodeInfo::getName);
				manager = markovCohortOutput.getTemporaryDatabase();
			}
			manager.connect("", true);
			// An existing table is reused as it is, so parameter changes made after it was built
			// do not rebuild it.
			if (manager.tableExists("MarkovSurvival")) {
				return true;
			}
			List<String> columns = Arrays.stream(jsonString2.split(",")).map(String::trim).toList();
			StateToSurvivalData data = new StateToSurvivalData(columns, states);
			var entries = StateToSurvivalData.loadEntries(jsonString1);
			// With no entries the table is never created, and the report does not open.
			if (entries == null || entries.isEmpty()) {
				return false;
			}
			data.setEntries(entries);
			manager.createTable("MarkovSurvival", COHORT_PARTSA_COLUMNS);
			try (ResultSet resultSet = manager.execute(getQuery())) {
				fillTable(manager, resultSet, data, states);
			} catch (Exception e) {
				// A partly filled table would be reused by the next run, so it is dropped.
				manager.execute("DROP TABLE MarkovSurvival");
				throw e;
			}
			return true;
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);
		}
		return false;
	}

	private static String getQuery() {
		return "SELECT Stage, StateIndex, Probability FROM Summary ORDER BY Stage, StateIndex";
	}

	/**
	 * Rows arrive ordered by stage and then state index, and every states.size() rows close one
	 * stage. For each non-Dead column i, Y sums the probability of each state mapped to any of
	 * columns 0..i, skipping Dead, so the columns are cumulative. For example, states A, B and C
	 * at 0.5, 0.3 and 0.2 mapped to PFS, OS and Dead give PFS 0.5, OS 0.8, and no Dead row.
	 */
	private static void fillTable(DatabaseManager manager, ResultSet resultSet, StateToSurvivalData data, List<String> states)
			throws SQLException {
		List<Double> probs = new ArrayList<>();
		try (PreparedStatement insert = manager.prepareInsertRequest("MarkovSurvival", 4)) {
			List<String> lowerCaseColumns = IterableUtil.mapList(data.getColumns(), String::toLowerCase);
			// Matching ignores case. Without a Dead column the index is -1, and no column is
			// skipped.
			int deadColumn = lowerCaseColumns.indexOf("Dead".toLowerCase());
			while (resultSet.next()) {
				probs.add(resultSet.getDouble("Probability"));
				if (probs.size() == states.size()) {
					for (int i = 0; i < data.getColumns().size(); i++) {
						if (deadColumn == i) {
							continue;
						}
						double prob = 0;
						for (int j = 0; j < states.size(); j++) {
							for (int k = 0; k <= i; k++) {
								if (k == deadColumn) {
									continue;
								}
								if (data.getValue(j, k).filter(b -> b).isPresent()) {
									prob += probs.get(j);
								}
							}
						}
						// The stage comes from the current row, the last one of its stage, and is
						// stored as a double in X. StateIndex receives the column index, not a
						// state index.
						insert.setDouble(1, resultSet.getInt("Stage"));
						insert.setDouble(2, prob);
						insert.setInt(3, i);
						insert.setString(4, data.getColumns().get(i));
						insert.execute();
					}
					probs.clear();
				}
			}
		}
	}

	@Override
	public void run() {
		if (setParameters())
			super.run();
	}

}
