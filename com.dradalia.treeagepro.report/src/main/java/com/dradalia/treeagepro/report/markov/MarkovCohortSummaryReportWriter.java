/*
 * Writes the Markov cohort summary sheet. The constructor turns the Summary ResultSet into
 * per-stage items and state names through MarkovCohortSummaryReportCommon, and the overrides pass
 * these, the payoff settings and the fixed flags to the base writer.
 */
package com.dradalia.treeagepro.report.markov;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.util.List;
import java.util.OptionalInt;

public final class MarkovCohortSummaryReportWriter extends MarkovCohortBaseSummaryReportWriter {
	private final List<String> states;
	private final List<OptionalInt> activePayoffs;
	private final ImmutableIntArray extraPayoffs;
	private final boolean useSumForCohort;
	private final List<MarkovCohortSummaryReportItem> items;

	/**
	 * Reads the whole ResultSet during construction, so rs must already hold the Summary query
	 * rows and is read to its end. No trackers are requested, and the data is never treated as a
	 * decision tree.
	 */
	public MarkovCohortSummaryReportWriter(ReportHelper report, TreePreferencesCache preferences, ResultSet rs) {
		super(report, preferences, false);
		List<String> activePayoffsColumns = MarkovCohortSummaryReportCommon.getActivePayoffsColumns(report);
		activePayoffs = MarkovCohortSummaryReportCommon.getActivePayoffs(preferences);
		extraPayoffs = MarkovCohortSummaryReportCommon.getExtraPayoffs(preferences);
		Pair<List<MarkovCohortSummaryReportItem>, List<String>> filledLists = MarkovCohortSummaryReportCommon.fillItemsAndStatesList(
				rs,
				activePayoffsColumns,
				extraPayoffs,
				List.of(),
				report.isCostEffectivenessCalcMethod(),
				report.isWCCMethod(),
				false
		);
		items = filledLists.left();
		states = filledLists.right();
		// Read once here from the report parameters and returned unchanged by useSumForCohort.
		useSumForCohort = MarkovCohortOutput.useSumForCohort(
				report.getDataContextInput().getReportParameters()
		);
	}

	@Override
	public List<String> states() {
		return states;
	}

	@Override
	public List<OptionalInt> activePayoffs() {
		return activePayoffs;
	}

	@Override
	public ImmutableIntArray extraPayoffs() {
		return extraPayoffs;
	}

	/**
	 * Empty, matching the empty tracker list given to fillItemsAndStatesList.
	 */
	@Override
	public List<String> trackers() {
		return List.of();
	}

	@Override
	protected boolean useSumForCohort() {
		return useSumForCohort;
	}

	@Override
	protected boolean des() {
		return false;
	}

	@Override
	protected List<MarkovCohortSummaryReportItem> items() {
		return items;
	}

	@Override
	public String getSheetName() {
		return "Markov Cohort Summary";
	}
}
