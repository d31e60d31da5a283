/*
 * Builds the dashboard viewer for a time-based Monte Carlo cohort analysis and fills both its
 * action contributions and its visible page. makeContributions adds the text reports (collapse,
 * state/event details, state details, summary), the chart actions (state probability, survival,
 * and PartSA survival when enabled), a stage and a cumulative chart for each filtered payoff, and
 * one chart per filtered tracker, then sets the expand indices. fillDataArea lays out a scrolled
 * page with a header naming the report type and node, a chart area, and buttons for the same
 * detail reports and charts. The node shown is read from the data provider parameters under
 * NODE_INFO. Clipboard copy and Excel export both report themselves unsupported.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortCollapseAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovDashboard;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovPartSASurvivalAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovSurvivalAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovValueChartAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.ui.util.IconUtil;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class MonteCarloTimeCohortDashboard implements IReportViewer {
    /**
     * Key under which the data provider parameters must hold the NodeInfo that addTopComposite
     * reads for the node label.
     */
    public static final String NODE_INFO = "NodeInfo";

    public MonteCarloTimeCohortDashboard() {

    }

    @Override
    public void makeContributions(final IToolBarManager toolBarManager, final IContributionManager manager,
                                  final Composite dataarea, final ReportHelper rptHelper,
                                  final boolean isFileBased) {
        // The active page is passed to the database report actions created below.
        final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        MarkovCohortReportCommon.addAction(manager, MonteCarloTimeCohortBasicReport.getCollapseAction(rptHelper,
                activePage));
        // getExtendedAction yields null while the cohort is collapsed, so this call receives null
        // in that case.
        MarkovCohortReportCommon.addTextReportAction(manager, getExtendedAction(rptHelper, activePage));
        MarkovCohortReportCommon.addTextReportAction(manager, getBasicAction(rptHelper, activePage));
        // The summary report is selected purely by its design name.
        MarkovCohortReportCommon.addTextReportAction(manager, AnalysisDatabaseReportAction.createAction("Summary",
                "montecarlo-time-cohort-summary", activePage, rptHelper));
        addChartActions(manager, rptHelper);
        addPayoffChartActions(manager, rptHelper);

        // Runs only after every action above has been contributed to the manager.
        MarkovDashboard.setExpandIndices(manager, rptHelper);
    }

    /**
     * Returns null when MarkovCohortCollapseAction reports the cohort as collapsed. This result
     * feeds both the toolbar entry and the dashboard button, so both get null in the same state.
     */
    private static IAction getExtendedAction(final ReportHelper rptHelper, final IWorkbenchPage activePage) {
        if (MarkovCohortCollapseAction.isCollapsed(rptHelper)) {
            return null;
        }
        return AnalysisDatabaseReportAction.createAction("State/Event Cohort Details",
                "montecarlo-time-cohort-extended", activePage, rptHelper);
    }

    private static IAction getBasicAction(final ReportHelper rptHelper, final IWorkbenchPage activePage) {
        return AnalysisDatabaseReportAction.createAction("State Cohort Details", "montecarlo-time-cohort-basic",
                activePage, rptHelper);
    }

    /**
     * Reuses the Markov state probability design. An anonymous subclass supplies
     * MarkovValueChartIsTimeReport=true through an immutable Map.of, so the shared chart runs in
     * its time-report mode.
     */
    private static IAction getStateProbAction(final ReportHelper rptHelper) {
        return new ImmutableReportAction(Messages.MarkovReport_rptStateProbability, "markov-graph-state-probability",
                rptHelper) {

            @Override
            protected Map<String, Object> getReportParameters() {
                return Map.of("MarkovValueChartIsTimeReport", true);
            }
        };
    }

    /**
     * Unlike the other chart actions, the PartSA survival action is built from the data context
     * input. It is contributed only when it reports itself enabled.
     */
    private static void addChartActions(final IContributionManager manager, final ReportHelper rptHelper) {
        final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        MarkovCohortReportCommon.addChartAction(manager, getStateProbAction(rptHelper));
        MarkovCohortReportCommon.addChartAction(manager, new MarkovSurvivalAction(activePage, rptHelper));
        final MarkovPartSASurvivalAction markovPartSASurvivalAction = new MarkovPartSASurvivalAction(activePage,
                "markov-partsa-survival", "Markov PartSA", rptHelper.getDataContextInput());
        if (markovPartSASurvivalAction.isEnabled()) {
            MarkovCohortReportCommon.addChartAction(manager, markovPartSASurvivalAction);
        }
    }

    /**
     * Adds two charts per filtered payoff, one STAGE and one CUMULATIVE, both for the ATTRIBUTE
     * kind. "Payoff " plus the number is passed as the fallback name, so payoff 2 is offered the
     * default "Payoff 2". Tracker charts are appended after all payoff charts.
     */
    private static void addPayoffChartActions(final IContributionManager manager, final ReportHelper rptHelper) {
        final TreePreferencesCache treePreferencesCache = rptHelper.getTreePreferences();
        for (var payoff: TimeReportsUtil.getFilteredPayoffs(treePreferencesCache)) {
            final String payoffName = treePreferencesCache.getPayoffName(payoff, "Payoff " + payoff);
            MarkovDashboard.addPayoffChartAction(manager, PrefConst.Attributes.ATTRIBUTE,
                    MarkovCohortSummaryReportCommon.MarkovValueChartType.STAGE, payoff, payoffName, true, rptHelper);
            MarkovDashboard.addPayoffChartAction(manager, PrefConst.Attributes.ATTRIBUTE,
                    MarkovCohortSummaryReportCommon.MarkovValueChartType.CUMULATIVE,
                    payoff, payoffName, true, rptHelper);
        }
        addTrackerActions(manager, rptHelper);

    }

    /**
     * The tracker list depends on both the tree preferences and the MonteCarloOutput stored in the
     * report parameters. Each tracker name serves as both the chart's label and its tracker key,
     * and every chart goes into the "Trackers" group.
     */
    private static void addTrackerActions(final IContributionManager manager, final ReportHelper rptHelper) {
        final TreePreferencesCache treePreferencesCache = rptHelper.getTreePreferences();
        final var reportParameters = rptHelper.getDataContextInput().getReportParameters();
        final var monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParameters);
        for (var tracker: TimeReportsUtil.getFilteredTrackers(treePreferencesCache, monteCarloOutput,
                false)) {
            MarkovCohortReportCommon.addChartAction(manager, new MarkovValueChartAction(tracker,
                    PrefConst.Attributes.TRACKER, null, tracker, null, true, rptHelper), "Trackers");
        }
    }

    @Override
    public void fillDataArea(Composite dataarea, ReportHelper rptHelper) {
        dataarea.setLayout(GridLayoutFactory.fillDefaults().create());
        dataarea.setBackground(dataarea.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        // The main composite lives inside the scrolled composite and has two columns; the header,
        // chart and button areas below are all added to it.
        final ScrolledComposite scrolledComposite = ReportDashboardUtil.createScrolledComposite(dataarea, true);
        final Composite composite = ReportDashboardUtil.createMainComposite(scrolledComposite, 2);
        addTopComposite(composite, rptHelper);
        // The chart composite is created with a reference to the scrolled composite as well as its
        // parent.
        final var chartComposite = ReportDashboardUtil.createChartComposite(composite, scrolledComposite);
        chartComposite.setLayout(new FillLayout());
        // FillLayout on the chart composite lets the single chart take the whole area.
        MarkovDashboard.addChart(chartComposite, rptHelper);

        final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        final Composite buttonComposite = ReportDashboardUtil.createButtonsComposite(composite);
        // The buttons mirror the toolbar actions. The state/event button gets null from
        // getExtendedAction while the cohort is collapsed.
        ReportDashboardUtil.addButton(buttonComposite, "State/Event Cohort Details",
                getExtendedAction(rptHelper, activePage));
        ReportDashboardUtil.addButton(buttonComposite, "State Cohort Details", getBasicAction(rptHelper, activePage));
        ReportDashboardUtil.addButton(buttonComposite, "State Prob Graph", "icons/etool16/new/state_probs.png",
                getStateProbAction(rptHelper));
        ReportDashboardUtil.addButton(buttonComposite, "Survival Curve", "icons/etool16/new/survival.png",
                new MarkovSurvivalAction(activePage, rptHelper));
    }

    /**
     * Header with a "Report type:" row and a "Node:" row showing the node's type icon and name.
     */
    private static void addTopComposite(final Composite rptArea, final ReportHelper rptHelper) {
        final Composite topComposite = ReportDashboardUtil.createTopComposite(rptArea, 2);
        final Composite infoComposite = ReportDashboardUtil.createInfoComposite(topComposite);
        new Label(infoComposite, SWT.NONE).setText("Report type:");
        DialogUtilities.createLabelWithHelp(infoComposite, "Patient Tracking Cohort Report",
                "Cohort-level Analysis Dashboard from Patient Simulation");

        // Precondition: the data provider parameters must map NODE_INFO to a NodeInfo. The lines
        // below dereference it without a check, and the cast requires that exact type.
        final NodeInfo nodeInfo = (NodeInfo) rptHelper.getDataContextInput().getReportParameters()
                .getDataProviderParameters().get(NODE_INFO);

        new Label(infoComposite, SWT.NONE).setText("Node:");
        final CLabel nodeLabel = new CLabel(infoComposite, SWT.NONE);
        nodeLabel.setImage(IconUtil.getNodeIcon(nodeInfo.getNodeType()));
        nodeLabel.setText(nodeInfo.getName());
    }

    /**
     * Returns false, and copyToClipboard below does nothing accordingly.
     */
    @Override
    public boolean copyToClipboardSupported() {
        return false;
    }

    @Override
    public void copyToClipboard(Clipboard clipboard, ReportHelper rptHelper) {

    }

    /**
     * Excel export is likewise reported unsupported.
     */
    @Override
    public boolean exportToExcelSupported() {
        return false;
    }

}
