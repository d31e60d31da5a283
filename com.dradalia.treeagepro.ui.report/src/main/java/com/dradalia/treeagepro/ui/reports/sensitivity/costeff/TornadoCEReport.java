/*
 * Builds the cost-effectiveness tornado dashboard. makeContributions registers chart actions for
 * ICER, incremental NMB, NMB, cost, incremental cost, effectiveness and incremental effectiveness.
 * Each action pairs a view id and a title with a function that turns the strategy dialog's
 * selection into report parameters. addCanvasControls creates three radio buttons, and their
 * selection is the state that getAttribute and getBaselineEV read; selecting one triggers refresh.
 * addButtons puts the ICER and incremental NMB actions directly on the dashboard. The
 * willingness-to-pay text is formatted from output in each method that needs it, not stored.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil;
import com.dradalia.treeagepro.ui.reports.SelectStrategiesDialog;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportUtil;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoBaseReport;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite.StrategySelectionMode;

import java.util.function.Function;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public final class TornadoCEReport extends TornadoBaseReport {

  /**
   * Created in addCanvasControls and null until then, so getAttribute and getBaselineEV must not
   * run before the canvas controls exist, or the getSelection calls throw NullPointerException.
   */
  private Button nmbItem;
  private Button costItem;
  private Button effItem;

  @Override
  public void makeContributions(
      IToolBarManager manager,
      IContributionManager contributionManager,
      Composite composite,
      ReportHelper reportHelper,
      boolean completeInit) {
    addRankingsAction(contributionManager, reportHelper, "sensitivity-1way-CE-text");

    SensitivityMetadataReport.addAction(contributionManager, reportHelper);

    // Formatted once so the ICER, incremental NMB and NMB actions all show the same
    // willingness-to-pay text.
    final String wtp = reportHelper.formatWTP(output.getWillingnessToPay());

    // Only these three actions carry the WTP; the cost and effectiveness charts below pass null.
    SensitivityReportUtil.addAction(contributionManager, getICERAction(wtp, reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getINMBAction(wtp, reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getNMBAction(wtp, reportHelper));

    // Chart titles use the payoff names configured in the tree preferences rather than fixed
    // labels.
    final String costName = reportHelper.getTreePreferences().getPayoffName(Attributes.COST);
    final String incrCostName = reportHelper.getTreePreferences().getPayoffName(Attributes.INCRCOST);
    SensitivityReportUtil.addAction(
        contributionManager,
        getChartAction(
            reportHelper,
            "tornadoCostChart",
            costName, p -> SensitivityReportUtil.getParameters(Attributes.COST, p, reportHelper)));
    // Incremental cost asks for an ordered pair of strategies and builds its parameters from that
    // selection together with the key string baselineEVCost.
    SensitivityReportUtil.addAction(
        contributionManager,
        getIncrChartAction(
            reportHelper,
            "tornadoIncrCostChart",
            incrCostName,
            StrategySelectionMode.ORDERED_PAIR,
            null,
            p -> SensitivityReportsUtil.getIncrParameters(
                reportHelper, "baselineEVCost", p.getSelectedStrategies())));
    final String effName = reportHelper.getTreePreferences().getPayoffName(Attributes.EFF);
    final String incrEffName = reportHelper.getTreePreferences().getPayoffName(Attributes.INCREFF);

    SensitivityReportUtil.addAction(
        contributionManager,
        getChartAction(
            reportHelper,
            "tornadoEffChart",
            effName, p -> SensitivityReportUtil.getParameters(Attributes.EFF, p, reportHelper)));
    // Same pattern as incremental cost, with the effectiveness key string baselineEVEff.
    SensitivityReportUtil.addAction(
        contributionManager,
        getIncrChartAction(
            reportHelper,
            "tornadoIncrEffChart",
            incrEffName,
            StrategySelectionMode.ORDERED_PAIR,
            null,
            p -> SensitivityReportsUtil.getIncrParameters(
                reportHelper,
                "baselineEVEff", p.getSelectedStrategies())));

    // Extra payoff charts are appended after the built-in ones, so they appear last.
    addExtraPayoffChartActions(contributionManager, reportHelper);
  }

  /**
   * Uses PAIR selection, unlike the ORDERED_PAIR used for incremental NMB; the getter reads the
   * WTP from the dialog when it runs, not from the wtp argument.
   */
  private static IAction getICERAction(String wtp, ReportHelper reportHelper) {
    return SensitivityReportUtil.getIncrChartAction(
        reportHelper,
        "tornadoICERChart",
        "ICER",
        StrategySelectionMode.PAIR,
        false,
        wtp,
        p -> SensitivityReportsUtil.getICERParameters(
            reportHelper, p.getSelectedStrategies(), p.getWTP()));
  }

  private static IAction getINMBAction(String wtp, ReportHelper reportHelper) {
    return SensitivityReportUtil.getIncrChartAction(
        reportHelper,
        "tornadoINMBChart",
        "Incremental NMB",
        StrategySelectionMode.ORDERED_PAIR,
        false,
        wtp,
        p -> SensitivityReportsUtil.getINMBParameters(
            reportHelper, p.getSelectedStrategies(), p.getWTP()));
  }

  /**
   * A non-incremental chart that still needs a WTP, which getChartAction below would set to null.
   */
  private static IAction getNMBAction(String wtp, ReportHelper reportHelper) {
    final String nmbName = reportHelper.getTreePreferences().getPayoffName(Attributes.NMB);
    return SensitivityReportUtil.getChartAction(
        reportHelper,
        "tornadoNMBChart",
        nmbName,
        wtp,
        p -> SensitivityReportUtil.getParameters(Attributes.NMB, p, reportHelper));
  }

  /**
   * Wrapper for charts that do not depend on willingness to pay; it always passes a null WTP.
   */
  private static IAction getChartAction(
      ReportHelper reportHelper,
      String viewId,
      String titleName,
      Function<SelectStrategiesDialog, ImmutableMap<String, Object>> getter) {
    return SensitivityReportUtil.getChartAction(
        reportHelper, viewId, titleName, null, getter);
  }

  /**
   * Wrapper that fixes the boolean flag of SensitivityReportUtil.getIncrChartAction to false for
   * the incremental cost and effectiveness charts.
   */
  private static IAction getIncrChartAction(
      ReportHelper reportHelper,
      String viewId,
      String titleName,
      StrategySelectionMode mode,
      String wtp,
      Function<SelectStrategiesDialog, ImmutableMap<String, Object>> getter) {
    return SensitivityReportUtil.getIncrChartAction(
        reportHelper, viewId, titleName, mode, false, wtp, getter);
  }

  @Override
  protected String getCalculationMethod(ReportHelper reportHelper) {
    return "Cost-Effectiveness";
  }

  @Override
  protected void addOptimalPath(Composite composite, ReportHelper reportHelper) {
    // The optimal-path area shows the willingness-to-pay label instead of a path.
    ReportDashboardUtil.addWTPLabel(composite, reportHelper);
  }

  @Override
  protected void addCanvasControls(
      Composite composite, ReportHelper reportHelper) {
    final Composite ceRadioButtonComposite =
        ReportDashboardUtil.createCETypeComposite(composite);

    // NMB
    nmbItem = new Button(ceRadioButtonComposite, SWT.RADIO);
    nmbItem.setText("NMB");
    // NMB starts selected, so getAttribute returns NMB until the user picks another button.
    nmbItem.setSelection(true);
    addItemSelectionListener(nmbItem, reportHelper);

    costItem = new Button(ceRadioButtonComposite, SWT.RADIO);
    // The cost and effectiveness labels come from the tree preferences.
    costItem.setText(reportHelper.getTreePreferences().getCostName(false));
    addItemSelectionListener(costItem, reportHelper);

    effItem = new Button(ceRadioButtonComposite, SWT.RADIO);
    effItem.setText(reportHelper.getTreePreferences().getEffName(false));

    addItemSelectionListener(effItem, reportHelper);
  }

  private void addItemSelectionListener(
      final Button item,
      final ReportHelper reportHelper) {

    item.addSelectionListener((SimpleSelectionListener)
        () -> {
          // SWT fires a selection event on both the button losing selection and the one gaining
          // it; this check makes refresh run once, for the new choice only.
          if (item.getSelection()) {
            refresh(reportHelper, true);
          }
        });
  }

  @Override
  protected void addButtons(Composite composite, ReportHelper reportHelper) {
    // Reformatted here because makeContributions keeps no copy of the WTP text.
    final String wtp = reportHelper.formatWTP(output.getWillingnessToPay());
    ReportDashboardUtil.addButton(
        composite, "ICER Chart...", getICERAction(wtp, reportHelper));
    ReportDashboardUtil.addButton(
        composite, "Incremental NMB Chart...", getINMBAction(wtp, reportHelper));
  }

  @Override
  protected Attributes getAttribute() {
    // Cost is checked first, then effectiveness; anything else falls through to NMB.
    if (costItem.getSelection()) {
      return Attributes.COST;
    } else if (effItem.getSelection()) {
      return Attributes.EFF;
    } else {
      return Attributes.NMB;
    }
  }

  @Override
  protected Double getBaselineEV(int baseline,
      ReportHelper reportHelper) {
    // Uses the same branch order as getAttribute so the baseline value matches the charted
    // attribute; only the NMB branch also needs the raw WTP from output.
    if (costItem.getSelection()) {
      return SensitivityReportsUtil.getBaselineCost(reportHelper, baseline);
    } else if (effItem.getSelection()) {
      return SensitivityReportsUtil.getBaselineEffectiveness(reportHelper, baseline);
    } else {
      return SensitivityReportsUtil.getBaselineNMB(reportHelper,
          baseline, output.getWillingnessToPay());
    }
  }

}
