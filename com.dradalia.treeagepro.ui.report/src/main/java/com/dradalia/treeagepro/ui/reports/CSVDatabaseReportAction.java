/*
 * Exports the Monte Carlo simulation tables of a database into one tab-separated file chosen by
 * the user. create reads the database path from the report parameters. run asks for the target
 * file and, unless no name comes back, calls csvWrite. csvWrite builds a query that joins the
 * simulation results with the extra payoff, tracker and distribution tables on ITERATION, and
 * hands the database a CSVWRITE call that writes that query's rows to the file.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.report.util.ExportType;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.util.List;

import org.eclipse.jface.action.Action;

public class CSVDatabaseReportAction extends Action {

	final private String databasePath;
	final private MonteCarloOutput monteCarloOutput;

	private CSVDatabaseReportAction(final String databasePath, final MonteCarloOutput monteCarloOutput) {
		// Both values are required; checkNotNull throws NullPointerException when the action is
		// created rather than when it runs.
		this.databasePath = Preconditions.checkNotNull(databasePath);
		this.monteCarloOutput = Preconditions.checkNotNull(monteCarloOutput);
	}

	public static CSVDatabaseReportAction create(final String text, final MonteCarloOutput monteCarloOutput, final ReportHelper reportHelper) {
		final String databasePath = reportHelper.getDataContextInput().getReportParameters().getStringParam("databasePath");
		final CSVDatabaseReportAction action = new CSVDatabaseReportAction(databasePath, monteCarloOutput);
		action.setText(text);
		return action;
	}

	@Override
	public void run() {
		try {
			final ExportType exportType = ExportType.TAB;
			String dialogTitle = Messages.ReportEditor_exportXLS;
			String[] description = exportType.getDescription();
			final String name = Messages.dlg_MonteCarloReportActionInfo_ValuesDistsTrackers + ".xls";

			final String bodyName = FileDialogs.saveAs(dialogTitle, description, name, null, exportType.getFileExt(), true);
			// When saveAs returns null, nothing is written.
			if (bodyName != null) {
				csvWrite(bodyName);
			}
		} catch (final Exception e) {
			// Throwables.propagate rethrows unchecked exceptions as they are and wraps checked
			// ones in a RuntimeException, since run cannot declare them.
			throw Throwables.propagate(e);
		}
	}

	private void csvWrite(final String fileOutputName) throws Exception {
		final MonteCarloBaseDataManager mcDataManager = new MonteCarloBaseDataManager(monteCarloOutput, databasePath);

		final List<String> trackerColumns = mcDataManager.getTrackerColumns();
		final List<String> extraPayoffsColumns = mcDataManager.getExtraPayoffColumns();
		final List<String> distributeColumns = mcDataManager.getDistColumns();

		final StringBuilder query = new StringBuilder();

		// Each column prefix added here gets its matching LEFT JOIN below only when its list is
		// non-empty, e.g. a single tracker column T1 gives SELECT DISTINCT EV.*, TR.T1 FROM
		// (SIMULATIONRESULTSVARICOL AS EV LEFT JOIN TrackersVariCol AS TR ON EV.ITERATION =
		// TR.ITERATION) ORDER BY EV.ITERATION.
		query.append("SELECT DISTINCT EV.*");
		for (final String extraPayoffsColumn : extraPayoffsColumns) {
			query.append(", EX.").append(extraPayoffsColumn);
		}

		for (final String trackerColumn : trackerColumns) {
			query.append(", TR.").append(trackerColumn);
		}

		for (final String distributeColumn : distributeColumns) {
			query.append(", DIST.").append(distributeColumn);
		}

		query.append(" FROM (SIMULATIONRESULTSVARICOL AS EV");
		// A LEFT JOIN keeps every simulation-result row even when a joined table has no row for
		// that iteration.
		if (!extraPayoffsColumns.isEmpty()) {
			query.append(" LEFT JOIN ExtraPayoffsVariCol AS EX ON EV.ITERATION = EX.ITERATION");
		}
		if (!trackerColumns.isEmpty()) {
			query.append(" LEFT JOIN TrackersVariCol AS TR ON EV.ITERATION = TR.ITERATION");
		}
		if (!distributeColumns.isEmpty()) {
			query.append(" LEFT JOIN DistributionsVariCol AS DIST ON EV.ITERATION = DIST.ITERATION");
		}
		query.append(") ORDER BY EV.ITERATION");

		final StringBuilder sql = new StringBuilder();
		// quotes in the file name are doubled to keep the SQL literal intact
		sql.append("CALL CSVWRITE('").append(fileOutputName.replace("'", "''")).append("', ");
		sql.append("'").append(query).append("', ");
		// The || CHAR(9) appends a tab to the options string, which makes tab the field separator.
		sql.append("'charset=UTF-8 fieldDelimiter= fieldSeparator=' || CHAR(9))");

		mcDataManager.execute(sql.toString());
	}
}
