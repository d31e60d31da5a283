/*
 * Fills the one-way sensitivity dashboard for simple models: toolbar contributions for the text,
 * threshold, metadata and chart reports, an embedded expected value chart and two buttons. The
 * embedded chart reuses SensitivityOneWayJSChartReport.getQuerySimple, so it shows the same rows
 * as the full report, ordered by strategy and variable. Button labels depend on the strategy count
 * held in the inherited output.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class SensitivityOneWaySimpleDashboard extends SensitivityOneWayDashboard {

    /**
     * Text report actions are added before chart actions, in the order they appear below.
     */
    @Override
    public void makeContributions(IToolBarManager topMgr, IContributionManager bottomMgr, Composite dashboard,
            ReportHelper helper, boolean forToolbar) {
        //text
        bottomMgr.add(getRankingsAction(helper));
        addThresholdsAction(bottomMgr, helper);
        SensitivityMetadataReport.addAction(bottomMgr, helper);
        //graphs
        String plotName = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.EV);
        // Chart actions are titled with the EV and INCR payoff names from the tree preferences.
        SensitivityReportUtil.addAction(bottomMgr, getAction(helper, plotName));
        String incrName = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.INCR);
        SensitivityReportUtil.addAction(bottomMgr, getIncrAction(helper, incrName));
        addExtraPayoffChartActions(bottomMgr, helper);
    }

    private IAction getRankingsAction(ReportHelper helper) {
        // Uses the same text report id as the base chart's getTextReportId.
        return getRankingsAction(helper, "sensitivity-text-1way");
    }

    private static IAction getAction(ReportHelper helper, String title) {
        return SensitivityReportUtil.getChartAction(helper, "sens1way", title, null, null);
    }

    private static IAction getIncrAction(ReportHelper helper, String title) {
        // An ordered pair is needed because the incremental chart subtracts the baseline from the
        // comparator, so swapping them flips the sign; the dialog's chosen strategies are passed
        // to getIncrParameters with the baselineEV key.
        return SensitivityReportUtil.getIncrChartAction(helper, "sens1way-Incr", title,
                StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR,
                false,
                null,
                (dialog) -> SensitivityReportsUtil.getIncrParameters(helper, "baselineEV",
                        dialog.getSelectedStrategies()));
    }

    @Override
    protected String getCalculationMethod(ReportHelper helper) {
        return TreePreferencesUtils.getCalculationMethod(helper.getTreePreferences()).getTitle();
    }

    @Override
    protected void addOptimalPath(Composite parent, ReportHelper helper) {
        // Uses the inherited output for the optimal path label.
        ReportDashboardUtil.addOptimalPathLabel(parent, output);
    }

    @Override
    protected void addCharts(Composite parent, ScrolledComposite scroller, ReportHelper helper) {
        Composite htmlAndBrowser = ReportDashboardUtil.createChartComposite(parent, scroller);
        htmlAndBrowser.setLayout(new FillLayout());
        String variableName = getVariableName(helper);

        // Same query as the standalone expected value chart, read from the data context's report
        // parameters.
        String query = SensitivityOneWayJSChartReport.getQuerySimple(helper.getDataContextInput()
                .getReportParameters());
        String html = getHTMLContent();
        // Built with true, where the report viewer passes false; y values take the tree's value
        // number format.
        SensitivityOneWayConfig chartConfig = new SensitivityOneWayConfig(html, true);
        chartConfig.setNumericFormatY(helper.getTreePreferences().getValueNF());
        addChart(htmlAndBrowser, variableName,
                helper.getTreePreferences().getMainPayoffName("Expected Value", true),
                query, "ExpValue",
                html, chartConfig, helper);
    }

    @Override
    protected void addButtons(final Composite parent, ReportHelper helper) {
        String plotName = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.EV);
        // With more than one strategy the labels change, e.g. 3 strategies give Open Graph... and
        // Rankings Text Report, while 0 or 1 give Open Graph and Text Report.
        ReportDashboardUtil.addButton(parent, "Open Graph" + (output.getStrategyCt() <= 1 ? "" : "..."),
                getAction(helper, plotName));
        ReportDashboardUtil.addButton(parent,
                output.getStrategyCt() <= 1 ? "Text Report" : "Rankings Text Report", getRankingsAction(helper));
    }
}
