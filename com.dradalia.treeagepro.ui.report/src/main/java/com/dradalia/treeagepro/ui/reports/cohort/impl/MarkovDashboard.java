/*
 * Builds a dashboard-style report viewer for Markov cohort analysis results. makeContributions
 * fills the side panel with actions that open collapse, text report, chart and value-chart views,
 * choosing report IDs and payoff names from the helper's CE, WCC, simple and weighted flags. It
 * then marks which entries start expanded. fillDataArea stores the packaged cohort output and the
 * extendedReport flag in fields, then lays out an info header, a state-probability chart and a row
 * of buttons. getExtendedAction reads the isExtended field, which only fillDataArea sets, so
 * before that call the extended action is left out.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon.MarkovValueChartType;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.impl.ActionsContributionManager;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.util.IconUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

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

/**
 * Holds per-viewer state (output, isExtended), so each instance should serve one report; only the
 * static helpers are shared by other callers.
 */
public final class MarkovDashboard implements IReportViewer {

    /**
     * Each text below is used both as a side-panel action name and as a dashboard button label.
     */
    public static final String EXTENDED_TEXT = "State/Event Cohort Details";
    public static final String BASIC_TEXT = "State Cohort Details";

    /**
     * Cohort output taken from the data-provider parameters in fillDataArea; addTopComposite reads
     * the analysis node's name and type from it.
     */
    private MarkovCohortOutput output;
    /**
     * Defaults to false, so the extended text report is offered only after fillDataArea reads a
     * true extendedReport parameter.
     */
    private boolean isExtended;

    @Override
    public void makeContributions(
            IToolBarManager toolBarMgr,
            IContributionManager actionMgr,
            Composite parentComposite,
            ReportHelper helper,
            boolean viewModeOnSetInput) {

        // Every action below is bound to the page that is active when contributions are made.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        // Add useSumForCohort to the report design parameters.
        ReportParameters reportParameters = helper.getDataContextInput().getReportParameters();
        // Stores the flag as a design parameter so the report designs opened from these actions
        // can read it.
        reportParameters.putReportDesignParameter(
                "useSumForCohort", MarkovCohortOutput.useSumForCohort(reportParameters));

        // Action for collapsing states (absent when already collapsed).
        MarkovCohortReportCommon.addAction(actionMgr, getCollapseAction(helper));

        // Actions that open new reports
        MarkovCohortReportCommon.addTextReportAction(actionMgr, getExtendedAction(helper));
        // The basic report is always offered, unlike the extended one, which depends on isExtended
        // and the collapse state.
        MarkovCohortReportCommon.addTextReportAction(actionMgr, getBasicAction(helper));
        // Opens the summary text report, always built from the fixed ID "markov-cohort-summary"
        // whatever the CE or WCC flags.
        MarkovCohortReportCommon.addTextReportAction(
                actionMgr,
                AnalysisDatabaseReportAction.createAction(
                        "Summary", "markov-cohort-summary", page, helper));

        // Charts
        MarkovCohortReportCommon.addChartAction(actionMgr, getStateProbAction(helper));
        MarkovCohortReportCommon.addChartAction(actionMgr, getSurvivalAction(helper));
        // Built for each call, but added to the chart group only if it reports itself enabled for
        // this data context.
        MarkovPartSASurvivalAction markovPartSASurvivalAction = new MarkovPartSASurvivalAction(
                page, "markov-partsa-survival", "Markov PartSA", helper.getDataContextInput());
        // A disabled PartSA action is dropped here rather than shown greyed out.
        if (markovPartSASurvivalAction.isEnabled()) {
            MarkovCohortReportCommon.addChartAction(actionMgr, markovPartSASurvivalAction);
        }

        // Value charts
        if (helper.isCE()) {
            // CE models get cost and effectiveness charts; other models get a single value's
            // state, stage and cumulative charts.
            addCEChartActions(actionMgr, helper);
        } else {
            addChartActions(actionMgr, helper);
        }
        // Extra payoffs are charted in both branches, after the main value charts.
        addExtraPayoffChartActions(actionMgr, helper);

        // Set the indexes of contribution entries that are to be expanded
        setExpandIndices(actionMgr, helper);
    }

    /**
     * Adds four charts: stage and cumulative for cost, then the same for effectiveness, all as
     * non-DSA charts with no payoff index.
     */
    private static void addCEChartActions(IContributionManager action, ReportHelper helper) {
        TreePreferencesCache prefs = helper.getTreePreferences();
        // Weighted cost-effectiveness always labels cost as "Cost"; otherwise the name comes from
        // the CE cost payoff preference, with "Cost" as its fallback.
        String costName = helper.isWeightedCostEffectiveness()
                ? "Cost"
                : prefs.getPayoffName(prefs.costPayoffCE(), "Cost");
        addPayoffChartAction(action, PrefConst.Attributes.COST,
                MarkovValueChartType.STAGE, costName, false, helper);
        addPayoffChartAction(action, PrefConst.Attributes.COST,
                MarkovValueChartType.CUMULATIVE, costName, false, helper);
        // Effectiveness takes its name from the CE effectiveness payoff preference, falling back
        // to "Effectiveness".
        String effName = prefs.getPayoffName(prefs.effectivenessPayoffCE(), "Effectiveness");
        addPayoffChartAction(action, PrefConst.Attributes.EFF,
                MarkovValueChartType.STAGE, effName, false, helper);
        addPayoffChartAction(action, PrefConst.Attributes.EFF,
                MarkovValueChartType.CUMULATIVE, effName, false, helper);
    }

    /**
     * Adds state, stage and cumulative charts for the expected value, in that order.
     */
    private static void addChartActions(IContributionManager action, ReportHelper helper) {
        TreePreferencesCache prefs = helper.getTreePreferences();
        // Only simple models use the active payoff's preference name; all others show the literal
        // "Value".
        String payoffName = helper.isSimple()
                ? prefs.getPayoffName(prefs.activePayoff(), "Value", "Value")
                : "Value";
        addPayoffChartAction(action, PrefConst.Attributes.EV, MarkovValueChartType.STATE, payoffName, false, helper);
        addPayoffChartAction(action, PrefConst.Attributes.EV, MarkovValueChartType.STAGE, payoffName, false, helper);
        addPayoffChartAction(action, PrefConst.Attributes.EV, MarkovValueChartType.CUMULATIVE, payoffName, false, helper);
    }

    /**
     * For each extra payoff, say index 3 with no stored name, adds "Payoff 3" stage and cumulative
     * charts that carry index 3 so the chart reads that payoff's attribute.
     */
    public static void addExtraPayoffChartActions(IContributionManager action, ReportHelper helper) {
        TreePreferencesCache prefs = helper.getTreePreferences();
        for (int payoff : TreePreferencesUtils.getExtraPayoffs(prefs)) {
            String payoffName = prefs.getPayoffName(payoff, "Payoff " + payoff);
            addPayoffChartAction(action, PrefConst.Attributes.ATTRIBUTE,
                    MarkovValueChartType.STAGE, payoff, payoffName, false, helper);
            addPayoffChartAction(action, PrefConst.Attributes.ATTRIBUTE,
                    MarkovValueChartType.CUMULATIVE, payoff, payoffName, false, helper);
        }
    }

    private static void addPayoffChartAction(
            IContributionManager action,
            PrefConst.Attributes type,
            MarkovValueChartType chartType,
            String payoffName,
            boolean isDSA,
            ReportHelper helper) {
        // A null payoff index tells the chart action to use the attribute type alone rather than a
        // numbered payoff.
        addPayoffChartAction(action, type, chartType, null, payoffName, isDSA, helper);
    }

    public static void addPayoffChartAction(
            IContributionManager action,
            PrefConst.Attributes type,
            MarkovValueChartType chartType,
            Integer payoffIndex,
            String payoffName,
            boolean isDSA,
            ReportHelper helper) {
        // The leading space separates the chart-type prefix from the payoff name, e.g. STAGE with
        // "Cost" becomes the stage message followed by " Cost".
        String actionName = " " + payoffName;
        // A chart type outside these three keeps just the space-prefixed payoff name.
        if (chartType == MarkovValueChartType.STATE) {
            actionName = Messages.MarkovReport_state + actionName;
        } else if (chartType == MarkovValueChartType.STAGE) {
            actionName = Messages.MarkovReport_stage + actionName;
        } else if (chartType == MarkovValueChartType.CUMULATIVE) {
            actionName = Messages.MarkovReport_cumulative + actionName;
        }
        // The payoff name is also passed separately from the full action name.
        MarkovCohortReportCommon.addChartAction(
                action, getValueChartAction(actionName, type, chartType, payoffIndex, isDSA, helper), payoffName);
    }

    private IAction getExtendedAction(ReportHelper helper) {
        // Returns null when the viewer is not extended or the states are already collapsed, so
        // callers must accept a missing action.
        return (isExtended && !MarkovCohortCollapseAction.isCollapsed(helper))
               ? AnalysisDatabaseReportAction.createAction(
                       EXTENDED_TEXT, getExtendedReportID(helper),
                       PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper)
               : null;
    }

    private static IAction getBasicAction(ReportHelper helper) {
        return AnalysisDatabaseReportAction.createAction(
                BASIC_TEXT, getBasicReportID(helper),
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper);
    }

    /**
     * Picks one of four IDs from the CE and WCC flags, e.g. CE with WCC gives
     * "markov-cohort-extended-CE-WCC" and neither gives "markov-cohort-extended".
     */
    private static String getExtendedReportID(ReportHelper helper) {
        if (helper.isCE()) {
            return helper.isWCC() ? "markov-cohort-extended-CE-WCC" : "markov-cohort-extended-CE";
        }
        return helper.isWCC() ? "markov-cohort-extended-WCC" : "markov-cohort-extended";
    }

    /**
     * Same four-way choice as getExtendedReportID, with "basic" in place of "extended".
     */
    private static String getBasicReportID(ReportHelper helper) {
        if (helper.isCE()) {
            return helper.isWCC() ? "markov-cohort-basic-CE-WCC" : "markov-cohort-basic-CE";
        }
        return helper.isWCC() ? "markov-cohort-basic-WCC" : "markov-cohort-basic";
    }

    /**
     * WCC analyses use the "-wcc" variant of the state-probability graph.
     */
    private static IAction getStateProbAction(ReportHelper helper) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return AnalysisDatabaseReportAction.createAction(
                Messages.MarkovReport_rptStateProbability,
                helper.isWCC() ? "markov-graph-state-probability-wcc" : "markov-graph-state-probability",
                page, helper);
    }

    private static IAction getSurvivalAction(ReportHelper helper) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Each call creates a new survival action, so the side panel and the dashboard button hold
        // separate instances.
        return new MarkovSurvivalAction(page, helper);
    }

    private static MarkovCohortCollapseAction<?> getCollapseAction(ReportHelper helper) {

        // Returning null here is how an already collapsed analysis hides the action.
        if (MarkovCohortCollapseAction.isCollapsed(helper)) {
            return null;
        }
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        String actionText = "Collapse States";
        String actionListHeader = "Summary";
        // The IS NULL test keeps rows with no node type, which the SQL inequality alone would
        // drop; only EntryNode rows are excluded. Rows come ordered by stage, then Markov, state
        // and tunnel index.
        String actionNullsQuery =
                "SELECT * FROM Summary"
                + " WHERE NodeType IS NULL OR NodeType <> 'EntryNode' "
                + " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";

        // The WCC and CE flags together pick one of four basic-report row types; each supplies its
        // async data loader, a state accessor and its attribute column groups.
        if (helper.isWCC()) {
            if (helper.isCE()) {
                return new MarkovCohortCollapseAction<MarkovBasicReportCEWCC.BasicCEWCCItem>(
                        actionText, page, helper,
                        () -> new MarkovBasicReportCEWCC().getDataAsync(helper),
                        MarkovBasicReportCEWCC.BasicCEWCCItem::state,
                        actionListHeader, actionNullsQuery, true,
                        MarkovBasicReportCEWCC.getAttrColumnGroups(helper));
            }
            return new MarkovCohortCollapseAction<MarkovBasicReportWCC.BasicWCCItem>(
                    actionText, page, helper,
                    () -> new MarkovBasicReportWCC().getDataAsync(helper),
                    MarkovBasicReportWCC.BasicWCCItem::state,
                    actionListHeader, actionNullsQuery, true,
                    MarkovBasicReportWCC.getAttrColumnGroups(helper));
        }
        if (helper.isCE()) {
            return new MarkovCohortCollapseAction<MarkovBasicReportCE.BasicCEItem>(
                    actionText, page, helper,
                    () -> new MarkovBasicReportCE().getDataAsync(helper),
                    MarkovBasicReportCE.BasicCEItem::state,
                    actionListHeader, actionNullsQuery, true,
                    MarkovBasicReportCE.getAttrColumnGroups(helper));
        }
        return new MarkovCohortCollapseAction<MarkovBasicReport.BasicItem>(
                actionText, page, helper,
                () -> new MarkovBasicReport().getDataAsync(helper),
                MarkovBasicReport.BasicItem::state,
                actionListHeader, actionNullsQuery, true,
                MarkovBasicReport.getAttrColumnGroups(helper));
    }

    private static IAction getValueChartAction(
            String actionName,
            PrefConst.Attributes type,
            MarkovValueChartType chartType,
            Integer payoffIndex,
            boolean isDSA,
            ReportHelper helper) {
        // The fourth argument is always null here; payoff index, chart type and DSA flag go
        // through unchanged.
        return new MarkovValueChartAction(actionName, type, payoffIndex, null, chartType, isDSA, helper);
    }

    /**
     *  Add the index lists of the actions that are to be expanded on first open.
     */
    public static void setExpandIndices(IContributionManager actionMgr, ReportHelper helper) {
        // The chart group's top-level index, 2 normally and 1 when collapsed, because the collapse
        // action then takes no slot.
        int index = MarkovCohortCollapseAction.isCollapsed(helper) ? 1 : 2;
        List<ImmutableIntArray> expandIndices = new ArrayList<>();
        // Marks each top-level entry before the chart group as expanded, e.g. [0] and [1] when not
        // collapsed.
        IntStream.range(0, index).mapToObj(ImmutableIntArray::of).forEach(expandIndices::add);
        // Expands the chart group's first child; CE also expands the second, so a non-collapsed CE
        // model yields [0], [1], [2,0], [2,1].
        expandIndices.add(ImmutableIntArray.of(index, 0));
        if (helper.isCE()) {
            expandIndices.add(ImmutableIntArray.of(index, 1));
        }
        ((ActionsContributionManager)actionMgr).setExpandIndices(expandIndices);
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    //       DASHBOARD METHODS
    //
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void fillDataArea(Composite dataAreaComposite, ReportHelper helper) {

        // Fill-default grid layout with the standard widget background as the dashboard base.
        dataAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
        dataAreaComposite.setBackground(dataAreaComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        // Set up sub-report passed in via report parameters.
        ReportParameters reportParameters = helper.getDataContextInput().getReportParameters();
        // The cast assumes the packaged-report entry holds a MarkovCohortOutput; it must be stored
        // before the top composite is built.
        output = (MarkovCohortOutput)reportParameters.getDataProviderParameters().get(
                MarkovCohortOutput.PACKAGED_REPORT_KEY);
        // Unboxing throws NullPointerException if the extendedReport parameter is absent.
        isExtended = (Boolean)helper.getParameters().get("extendedReport");

        // Set up the scrolled composite
        ScrolledComposite scrolledComp = ReportDashboardUtil.createScrolledComposite(dataAreaComposite, true);

        // Create a main composite to house the entire scrolled composite content
        Composite mainComp = ReportDashboardUtil.createMainComposite(scrolledComp, 2);

        // Must follow the assignment of output above, since the header reads node details from it.
        addTopComposite(mainComp);

        // FillLayout lets the single chart viewer take the whole chart area.
        Composite groupComp = ReportDashboardUtil.createChartComposite(mainComp, scrolledComp);
        groupComp.setLayout(new FillLayout());
        addChart(groupComp, helper);

        // Create a composite that will hold all the buttons on the dashboard
        Composite buttonComp = ReportDashboardUtil.createButtonsComposite(mainComp);

        // The extended button gets the same possibly null action as the side panel.
        ReportDashboardUtil.addButton(buttonComp, EXTENDED_TEXT, getExtendedAction(helper));
        ReportDashboardUtil.addButton(buttonComp, BASIC_TEXT, getBasicAction(helper));
        // Unlike the first two buttons, these two carry icons.
        ReportDashboardUtil.addButton(buttonComp, "State Prob Graph", "icons/etool16/new/state_probs.png", getStateProbAction(helper));
        ReportDashboardUtil.addButton(buttonComp, "Survival Curve", "icons/etool16/new/survival.png", getSurvivalAction(helper));
    }

    private void addTopComposite(Composite parentComp) {
        Composite topLabelComp = ReportDashboardUtil.createTopComposite(parentComp, 2);
        Composite infoComp = ReportDashboardUtil.createInfoComposite(topLabelComp);

        ReportDashboardUtil.createAnalysisTypeLabel(
                infoComp,
                "Markov Cohort",
                "Markov Cohort reporting displays details from the cohort analysis, including disease progression and the\n"
                        + "accumulation of value over time. A percentage of the cohort will pass through each state and event by cycle.\n"
                        + "Values are accumulated based on that cohort percentage multiplied by the value entries in the model.");
        new Label(infoComp, SWT.NONE).setText("Node:");
        CLabel node = new CLabel(infoComp, SWT.NONE);
        // The node label shows the icon for the analysis node's type beside its name.
        node.setImage(IconUtil.getNodeIcon(output.getAnalysisNodeInfo().getNodeType()));
        node.setText(output.getAnalysisNodeInfo().getName());
    }

    /**
     * Reads the state-probability rows from the analysis database, groups them by state and tunnel
     * index, and uses that map both for series labels and, through the supplier, for the chart's
     * JSON data.
     */
    public static void addChart(Composite chartComp, ReportHelper helper) {
        String htmlContent = getHTMLContent();
        MarkovStateProbChartConfig chartConfig = new MarkovStateProbChartConfig(htmlContent, true);
        try {
            // The raw Map is passed unchanged between the summary helpers and dataToJSON.
            Map stateTunnelIndexToStateProbRows =
                    MarkovCohortSummaryReportCommon.getMarkovStateTunnelIndexToStateProbRowsMap(
                            MarkovStateProbJS.getRows(helper.getDatabaseManager()));
            List<String> chartLabels = MarkovCohortSummaryReportCommon.getStates(stateTunnelIndexToStateProbRows);
            JSChartReportViewer.setUpChartConfig(chartConfig, helper);
            chartConfig.setSeriesNames(chartLabels);
            // The dashboard chart shows states only, so event series are turned off.
            chartConfig.setNoEvents(true);
            // The supplier defers JSON conversion until the viewer asks for data, reusing the map
            // already read.
            ReportDashboardUtil.createJSViewer(chartComp, htmlContent, chartConfig,
                    List.of(chartConfig.getRenderDataScript()))
                            .setDataSupplier(() -> MarkovStateProbJS.dataToJSON(stateTunnelIndexToStateProbRows));
        } catch (SQLException e) {
            // Database failures are rethrown unchecked, so dashboard creation stops instead of
            // showing an empty chart.
            throw new RuntimeException(e);
        }
    }

    /**
     * The same two render-function names fill both list arguments, and the third list is empty.
     */
    private static String getHTMLContent() {
        List<String> renderDataFunctions = List.of("standard-xy", "markov-graph-state-probability");
        return JSChartReportViewer.getHTMLContent(renderDataFunctions, renderDataFunctions, List.of());
    }

    @Override
    public boolean copyToClipboardSupported() {
        // The dashboard offers no clipboard copy, so copyToClipboard below is left empty.
        return false;
    }

    @Override
    public void copyToClipboard(Clipboard clipboard, ReportHelper helper) {
        // Do nothing
    }

    @Override
    public boolean exportToExcelSupported() {
        // Excel export is likewise not offered for this dashboard.
        return false;
    }
}
