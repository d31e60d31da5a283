/*
 * Supplies the Markov cohort summary base with the data for the Monte Carlo time cohort summary
 * sheet. Everything is computed once in the constructor: filtered payoffs and trackers, the items
 * and state names read from the given ResultSet, and the des and dynamic-trials flags. The
 * overriding methods only return these stored values. Only extra payoffs are reported, so the
 * active payoff list is empty.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortBaseSummaryReportWriter;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.util.List;
import java.util.OptionalInt;

public final class MonteCarloTimeCohortSummaryReportWriter extends MarkovCohortBaseSummaryReportWriter {

    private final ImmutableIntArray payoffs;
    private final List<String> trackers;
    private final List<String> states;
    private final boolean useSumForCohort;
    private final boolean des;
    private final List<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem> items;

    public MonteCarloTimeCohortSummaryReportWriter(ReportHelper reportHelper, TreePreferencesCache preferencesCache, ResultSet result) {
        super(reportHelper, preferencesCache, true);
        // copyOf copies the filtered payoffs, so changes to the source array after construction do
        // not reach this writer.
        this.payoffs = ImmutableIntArray.copyOf(TimeReportsUtil.getFilteredPayoffs(preferencesCache));
        ReportParameters params = reportHelper.getDataContextInput().getReportParameters();
        MonteCarloOutput data = MonteCarloOutput.getFromReportParameters(params);
        this.trackers = TimeReportsUtil.getFilteredTrackers(preferencesCache, data, false);

        // The result set is read here, inside the constructor. An empty active payoff list is
        // passed to match activePayoffs(). The returned pair holds the summary items on the left
        // and the state names on the right.
        Pair<List<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem>, List<String>> itemsStates = MarkovCohortSummaryReportCommon.fillItemsAndStatesList(
                result, List.of(), payoffs, trackers, reportHelper.isCostEffectivenessCalcMethod(), reportHelper.isWCCMethod(), true);
        this.items = itemsStates.left();
        this.states = itemsStates.right();

        this.des = params.getBooleanParam("des");
        // When dynamic trials are enabled in the basic parameters, cohort values are summed.
        this.useSumForCohort = data.getBasicParams().isDoDynamicTrials();
    }

    @Override
    public List<String> states() {
        return states;
    }

    @Override
    public List<OptionalInt> activePayoffs() {
        // Empty by design: payoff columns come only from extraPayoffs().
        return List.of();
    }

    @Override
    public ImmutableIntArray extraPayoffs() {
        return payoffs;
    }

    @Override
    protected boolean useSumForCohort() {
        return useSumForCohort;
    }

    @Override
    protected boolean des() {
        return des;
    }

    @Override
    public List<String> trackers() {
        return trackers;
    }

    @Override
    protected List<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem> items() {
        return items;
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo Time Cohort Summary";
    }
}
