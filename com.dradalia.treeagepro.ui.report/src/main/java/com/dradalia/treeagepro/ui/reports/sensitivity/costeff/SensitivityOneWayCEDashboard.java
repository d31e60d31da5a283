/*
 * Builds the one-way cost-effectiveness sensitivity dashboard. Toolbar actions open text, ICER,
 * NMB, incremental, cost, effectiveness and CE plane reports. An embedded chart area holds three
 * stacked charts (NMB, cost, effectiveness) that radio buttons switch between. addCharts creates
 * the stack and its pages, and refresh and the Open Graph button read them later, so those
 * listeners rely on addCharts having run first. The ICER and incremental cost and effectiveness
 * actions return null when the output has a single strategy.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayConfig;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayDashboard;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportAction;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Dashboard report showing a variety of specific analyses and graphs associated with the sensitivity analysis report.
 */
public final class SensitivityOneWayCEDashboard extends SensitivityOneWayDashboard {
  /**
   * The stack and its three pages are created in addCharts; refresh sets topControl among them and
   * the Open Graph button compares against it.
   */
  private Composite stackComposite;
  private StackLayout stackLayout;
  private Composite nmbComposite;
  private Composite costComposite;
  private Composite effComposite;

  @Override
  public void makeContributions(final IToolBarManager toolBarManager, final IContributionManager contributionManager, Composite theParent,
      ReportHelper reportHelper, boolean b) {
    // Menu order follows these calls: rankings, thresholds, metadata, then the chart actions, then
    // the extra payoff charts.
    contributionManager.add(getRankingsAction(reportHelper));
    addThresholdsAction(contributionManager, reportHelper);
    SensitivityMetadataReport.addAction(contributionManager, reportHelper);

    // Formatted once and passed to the ICER, NMB and INMB actions as their displayed WTP.
    final String wtp = reportHelper.formatWTP(output.getWillingnessToPay());
    SensitivityReportUtil.addAction(contributionManager, getICERAction(wtp, reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getNMBAction(wtp, reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getINMBAction(wtp, reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getCostAction(reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getIncrCostAction(reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getEffAction(reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getIncrEffAction(reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getCEAnimatedAction(reportHelper));
    SensitivityReportUtil.addAction(contributionManager, getCEAction(reportHelper));
    addExtraPayoffChartActions(contributionManager, reportHelper);
  }

  /**
   * @return Rankings Text Report
   */
  private IAction getRankingsAction(ReportHelper reportHelper) {
    // Delegates to the inherited overload with this report's text template ID.
    return getRankingsAction(reportHelper, "sensitivity-1way-CE-text");
  }

  /**
   * @return standard ICER chart, or null for a single strategy
   */
  private IAction getICERAction(String wtp, ReportHelper reportHelper) {
    // An ICER compares strategies, so a single strategy yields no action.
    if (output.getStrategyCt() <= 1) {
      return null;
    }
    return new SensitivityOneWayICERAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), reportHelper, "ICER (Thresholds)...",
        getVariableName(reportHelper), wtp, "sensitivity-1way-CE-ICE-chart", true);
  }

  /**
   * @return standard NMB chart
   */
  private IAction getNMBAction(String wtp, ReportHelper reportHelper) {
    // With 3 strategies the label is "NMB (Thresholds)"; with 1 it is just "NMB".
    String type = "NMB" + (output.getStrategyCt() > 1 ? " (Thresholds)" : "");
    return SensitivityReportUtil.getChartAction(reportHelper, "sensitivity-1way-NMB-chart", type, wtp,
        d -> SensitivityReportUtil.getParameters(PrefConst.Attributes.NMB, d, reportHelper));
  }

  /**
   * @return incremental NMB chart for an ordered pair of strategies
   */
  private static IAction getINMBAction(String wtp, ReportHelper reportHelper) {
    // Strategy choice is an ordered pair; the lambda reads the selected strategies and WTP from d
    // only when it runs, so the WTP used can differ from the one passed for display.
    return SensitivityReportUtil.getIncrChartAction(reportHelper, "sensitivity-1way-INMB-chart", "Incremental NMB", StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR, false,
            wtp, d -> {
                var strategies = d.getSelectedStrategies();
                var selectedWTP = d.getWTP();
                return SensitivityReportsUtil.getINMBParameters(reportHelper, strategies, selectedWTP);
            }
    );
  }

  /**
   * @return standard Cost chart
   */
  private static IAction getCostAction(ReportHelper reportHelper) {
    // Cost and effectiveness charts take no WTP and no parameter builder, passing null for both.
    return SensitivityReportUtil.getChartAction(reportHelper, "sensitivity-1way-cost-chart", reportHelper.getTreePreferences().getPayoffName(PrefConst.Attributes.COST), null, null);
  }

  /**
   * @return incremental cost chart, or null for a single strategy
   */
  public IAction getIncrCostAction(ReportHelper reportHelper) {
    String payoffName = reportHelper.getTreePreferences().getPayoffName(PrefConst.Attributes.INCRCOST);
    // Shares getIncrChartAction with the incremental effectiveness chart; only the help ID, payoff
    // and title differ.
    return getIncrChartAction(reportHelper, "sensitivity-1way-CE-IC-chart", PrefConst.Attributes.INCRCOST, payoffName);
  }

  /**
   * @return standard Eff chart
   */
  public static IAction getEffAction(ReportHelper reportHelper) {
    return SensitivityReportUtil.getChartAction(reportHelper, "sensitivity-1way-eff-chart", reportHelper.getTreePreferences().getPayoffName(PrefConst.Attributes.EFF), null, null);
  }

  /**
   * @return incremental eff chart, or null for a single strategy
   */
  public IAction getIncrEffAction(ReportHelper reportHelper) {
    String payoffName = reportHelper.getTreePreferences().getPayoffName(PrefConst.Attributes.INCREFF);
    return getIncrChartAction(reportHelper, "sensitivity-1way-CE-IE-chart", PrefConst.Attributes.INCREFF, payoffName);
  }

  /**
   * @return incremental chart for the given payoff, or null for a single strategy
   */
  private IAction getIncrChartAction(ReportHelper reportHelper, String contextHelpId, PrefConst.Attributes payoff, String yAxisTitle) {
    if (output.getStrategyCt() <= 1) {
      return null;
    }
    // The menu label is the y-axis title plus "...", and the varied variable comes from the
    // report's "variableId" parameter, cast to String.
    return new SensitivityOneWayIncrAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), reportHelper, yAxisTitle + "...",
        (String)reportHelper.getParameters().get("variableId"), contextHelpId, payoff, false);
  }

  /**
   * @return Animated CE Plane
   */
    private static IAction getCEAnimatedAction(ReportHelper reportHelper) {
    // The animated CE plane and the average CE chart are generic sensitivity actions bound to the
    // current data context input.
    return new SensitivityReportAction(Messages.cmd_SensitivityCETextReport_CE_Animated, "sensitivity-1way-CE-anim",
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), reportHelper.getDataContextInput());
    }

  /**
   * @return Avg. Cost-Effectiveness chart
   */
    private static IAction getCEAction(ReportHelper reportHelper) {
    return new SensitivityReportAction("Avg. Cost-Effectiveness", "sensitivity-1way-CE-chart", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
        reportHelper.getDataContextInput());
  }

  @Override
  protected String getCalculationMethod(ReportHelper reportHelper) {
    return "Cost-Effectiveness";
  }

  /**
   * This hook adds only the WTP label for cost-effectiveness dashboards.
   */
  @Override
  protected void addOptimalPath(Composite parent, ReportHelper reportHelper) {
    // Add WTP label
    ReportDashboardUtil.addWTPLabel(parent, reportHelper);
  }

  @Override
  protected void addCharts(Composite parent, final ScrolledComposite scrollComposite, final ReportHelper reportHelper) {
    parent = ReportDashboardUtil.createChartComposite(parent, scrollComposite);
    final String variableName = getVariableName(reportHelper);
    final ReportParameters params = reportHelper.getDataContextInput().getReportParameters();
    final TreePreferencesCache prefs = reportHelper.getTreePreferences();
    // The NMB radio starts selected, matching the NMB page set as topControl at the end of this
    // method.
    Composite choiceComposite = ReportDashboardUtil.createCETypeComposite(parent);
    choiceComposite.setLayoutData(GridDataFactory.swtDefaults().indent(10, 10).create());
    addCETypeRadioButton(choiceComposite, "NMB", PrefConst.CEType.CETYPE_NETBENEFIT, true);
    addCETypeRadioButton(choiceComposite, prefs.getCostName(false), PrefConst.CEType.CETYPE_COST, false);
    addCETypeRadioButton(choiceComposite, prefs.getEffName(false), PrefConst.CEType.CETYPE_EFF, false);

    stackComposite = new Composite(parent, SWT.NONE);
    stackLayout = new StackLayout();
    stackComposite.setLayout(stackLayout);
    stackComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // All three charts share the same HTML content, but each gets its own config, so NMB and cost
    // use the cost number format and effectiveness uses the effectiveness format.
    final String chartContent = getHTMLContent();
    SensitivityICERConfig config = new SensitivityICERConfig(chartContent, true);
    config.setNumericFormatY(reportHelper.getTreePreferences().getCostNF());
    // The NMB chart uses an ICER config and its own query, while the cost and effectiveness pages
    // both use the query from getQueryCE.
    final String queryNMB = SensitivityOneWayNMBJS.getQueryNMB(params, config);
    nmbComposite = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).create(stackComposite);
    addChart(nmbComposite, variableName, prefs.getNMBName(true), queryNMB, PrefConst.CEType.CETYPE_NETBENEFIT.getTitle(), chartContent, config, reportHelper);

    final String queryCost = SensitivityOneWayCEJS.getQueryCE(params);
    SensitivityOneWayConfig costConfig = new SensitivityOneWayConfig(chartContent, true);
    costConfig.setNumericFormatY(reportHelper.getTreePreferences().getCostNF());
    costComposite = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).create(stackComposite);
    addChart(costComposite, variableName, prefs.getCostName(true), queryCost, PrefConst.CEType.CETYPE_COST.getTitle(), chartContent, costConfig, reportHelper);

    SensitivityOneWayConfig effConfig = new SensitivityOneWayConfig(chartContent, true);
    effConfig.setNumericFormatY(reportHelper.getTreePreferences().getEffectivenessNF());
    effComposite = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).create(stackComposite);
    addChart(effComposite, variableName, prefs.getEffName(true), queryCost, PrefConst.CEType.CETYPE_EFF.getTitle(), chartContent, effConfig, reportHelper);

    // A StackLayout with no top control shows none of its children, so the NMB page is set to be
    // shown first.
    stackLayout.topControl = nmbComposite;
  }

  private void addCETypeRadioButton(Composite parent, String text, PrefConst.CEType ceType, boolean selected) {
    Button radio = new Button(parent, SWT.RADIO);
    radio.setText(text);
    radio.setSelection(selected);
    // SWT radio buttons also fire a selection event when they lose selection, so this check limits
    // refresh to the newly chosen button.
    radio.addSelectionListener((SimpleSelectionListener) () -> {
      if (radio.getSelection()) {
        refresh(ceType);
      }
    });
  }

  private void refresh(PrefConst.CEType type) {
    // Any type other than net benefit and cost shows the effectiveness page.
    if (type == PrefConst.CEType.CETYPE_NETBENEFIT) {
      stackLayout.topControl = nmbComposite;
    } else if (type == PrefConst.CEType.CETYPE_COST) {
      stackLayout.topControl = costComposite;
    } else {
      stackLayout.topControl = effComposite;
    }
    // StackLayout applies a new topControl only on layout, so this call is needed for the switch
    // to appear.
    stackComposite.layout();
  }

  /**
   * Adds the graph, ICER and rankings buttons at the bottom.
   */
  @Override
  protected void addButtons(Composite parent, final ReportHelper reportHelper) {
    // The WTP is formatted when the buttons are made and reused by each click.
    final String wtp = reportHelper.formatWTP(output.getWillingnessToPay());
    ReportDashboardUtil.createButton(parent, "Open Graph...").addSelectionListener((SimpleSelectionListener) () -> {
      // Opens the full-size chart for whichever stack page is visible; if none matches, the click
      // does nothing.
      if (stackLayout.topControl == nmbComposite) {
        getNMBAction(wtp, reportHelper).run();
      } else if (stackLayout.topControl == costComposite) {
        getCostAction(reportHelper).run();
      } else if (stackLayout.topControl == effComposite) {
        getEffAction(reportHelper).run();
      }
    });
    ReportDashboardUtil.addButton(parent, "ICER for 2 Strategies...", getICERAction(wtp, reportHelper));
    // With one strategy the label reads "Text Report", and the same rankings action is used either
    // way.
    ReportDashboardUtil.addButton(parent, output.getStrategyCt() <= 1 ? "Text Report" : "Rankings Text Report", getRankingsAction(reportHelper));
  }
}
