/*
 * Builds the simple tornado dashboard, whose own figures use EV and which links to both the EV and
 * the incremental tornado charts. makeContributions fills the menu with rankings, metadata, the
 * two chart actions and extra payoff charts. addButtons offers the same two charts as dashboard
 * buttons. Both paths build their actions through getAction and getIncrAction, so a menu item and
 * its button open the same chart. The payoff names used as labels are read from the tree
 * preferences on each call.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class TornadoSimpleReport extends TornadoBaseReport
{
    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite buttonArea, ReportHelper helper, boolean bPrinting) {
        // Adds the rankings action keyed "sensitivity-text-1way".
        addRankingsAction(menuManager, helper, "sensitivity-text-1way");
        SensitivityMetadataReport.addAction(menuManager, helper);
        
        // Add Charts section
        final String eval = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.EV);
        final String incr = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.INCR);
        // Chart menu entries are labelled with the EV and INCR payoff names taken from the
        // preferences, not with fixed text.
        SensitivityReportUtil.addAction(menuManager, getAction(helper, eval));
        SensitivityReportUtil.addAction(menuManager, getIncrAction(helper, incr));
        addExtraPayoffChartActions(menuManager, helper);
        
    }

    private static IAction getAction(ReportHelper helper, String payoff) {
        return SensitivityReportUtil.getChartAction(helper, "tornadoChart", payoff, null, null);
    }
    
    /**
     * Asks for strategies in ORDERED_PAIR mode. The lambda receives the dialog and turns its
     * selected strategies into chart parameters under the "baselineEV" key.
     */
    private static IAction getIncrAction(ReportHelper helper, String payoff) {
        return SensitivityReportUtil.getIncrChartAction(
                helper, "tornadoIncrChart", payoff, StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR, 
                false, null, dialog -> {
                    return SensitivityReportsUtil.getIncrParameters(helper, "baselineEV", dialog.getSelectedStrategies());
                });
    }
    
    @Override
    protected String getCalculationMethod(ReportHelper helper) {
        return TreePreferencesUtils.getCalculationMethod(helper.getTreePreferences()).getTitle();
    }

    @Override
    protected void addOptimalPath(Composite buttonArea, ReportHelper helper) {
        // The label is built from the inherited output field alone.
        ReportDashboardUtil.addOptimalPathLabel(buttonArea, output);
    }

    @Override
    protected void addCanvasControls(Composite buttonArea, ReportHelper helper) { /* no controls in this dashboard */ }

    @Override
    protected void addButtons(Composite buttonArea, ReportHelper helper) {
        final String eval = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.EV);
        final String incr = helper.getTreePreferences().getPayoffName(PrefConst.Attributes.INCR);
        
        // The ellipsis is added only when there is more than one strategy. With 3 strategies and
        // payoff name X the label is "X Chart...", and with 1 strategy it is "X Chart". The
        // incremental button always carries the ellipsis, in line with its strategy-pair
        // selection.
        ReportDashboardUtil.addButton(buttonArea, eval + " Chart" + (output.getStrategyCt() > 1 ? "..." : ""), getAction(helper, eval));
        ReportDashboardUtil.addButton(buttonArea, incr + " Chart...", getIncrAction(helper, incr));
    }

    /**
     * The dashboard's own values use EV, even though it also links to the incremental chart.
     */
    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.EV;
    }

    /**
     * The baseline for each strategy index comes from TornadoReport.getBaselineEV, using the same
     * helper.
     */
    @Override
    protected Double getBaselineEV(int strategy, ReportHelper helper) {
        return TornadoReport.getBaselineEV(strategy, helper);
    }
}
