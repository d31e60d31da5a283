/*
 * Fills a summary report's data area with a table of Markov cohort results read from the Summary
 * table. fillDataArea gathers the payoff settings and the result set, and lets the shared summary
 * code turn rows into items and state names. It then hands those, with the CE and sum flags, to
 * the table builder through the column accessor.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.OptionalInt;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class MarkovCohortSummaryReport
		extends MarkovCohortBaseSummaryReport {

	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		parent.setLayout(new FillLayout());

		final var treePreferences = reportHelper.getTreePreferences();
		List<String> payoffSettings = MarkovCohortSummaryReportCommon.getActivePayoffsColumns(reportHelper);
		final List<OptionalInt> activePayoffs = MarkovCohortSummaryReportCommon.getActivePayoffs(
				treePreferences);
		final ImmutableIntArray extraPayoffs = MarkovCohortSummaryReportCommon.getExtraPayoffs(
				treePreferences);
		final var resultSet = getResultSet(reportHelper);
		// This report shows no tracker columns.
		final var trackerNames = List.<String>of();

		// fill items and states
		Pair<List<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem>, List<String>> pair = MarkovCohortSummaryReportCommon.fillItemsAndStatesList(resultSet,
				payoffSettings, extraPayoffs, trackerNames,
				reportHelper.isCE(), reportHelper.isWCC(), false);

		List<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem> items = pair.left();
		final List<String> states = pair.right();

		final boolean useSumForCohort = MarkovCohortOutput
				.useSumForCohort(reportHelper.getDataContextInput()
						.getReportParameters());
		
		// The accessor's last two flags, isTimeReport and des, are both false, so the first column
		// is headed "Stage" and per-state reward columns appear whenever the report is not CE.
		MarkovCohortReportCommon.createTable(parent, items, 
				new MarkovCohortSummaryReportColumnAccessor(reportHelper,
						states, activePayoffs, extraPayoffs,
						trackerNames, useSumForCohort,
						reportHelper.isCE(),
						false, false),
				null, true, true, 0,
				MarkovCohortReportCommon.ReportType.SUMMARY_REPORT);

	}

	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) {
		try {
			// Rows whose NodeType is NULL are kept along with every non-entry node, and ordering
			// by Stage first keeps each stage's rows together.
			return getDatabaseManager(reportHelper).execute("""
					SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  \
					ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex""");
		} catch (SQLException ex) {
			// SQL failures surface as unchecked exceptions because this override declares no
			// checked ones.
			throw new RuntimeException(ex);
		}
	}
}
