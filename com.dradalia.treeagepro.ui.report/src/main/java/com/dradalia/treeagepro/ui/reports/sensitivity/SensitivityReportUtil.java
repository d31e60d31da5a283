/*
 * Static helpers that build and contribute menu actions for sensitivity charts. getChartAction and
 * getIncrChartAction wrap an ImmutableReportAction whose getReportParameters may open a
 * SelectStrategiesDialog. The dialog choice is turned into report parameters by a caller-supplied
 * function, or by helpers such as getParameters and getExtraPayoffParameters. Both factories read
 * the sensitivity output once, when the action is created, and the action keeps using that same
 * object on every run.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.SelectStrategiesDialog;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;

import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.window.Window;

public final class SensitivityReportUtil {

  private SensitivityReportUtil() { }

  ///////////////////////////////////////////////////
  // STATIC

  public static final String GRAPHS = "Graphs\\?";

  /**
   * Null actions are skipped, so the null that getIncrChartAction returns for at most one strategy
   * can be passed straight in.
   */
  public static void addAction(IContributionManager menuManager, IAction action) {
    if (action != null) {
      ContributionsHelper.contributeAction(menuManager, GRAPHS, action);
    }
  }

  public static ImmutableReportAction getChartAction(ReportHelper reportHelper,
      String description,
      String chartName,
      String wtp,
      Function<SelectStrategiesDialog, ImmutableMap<String, Object>> fGetParams) {
    // Defaults singleStrategyOnly to true.
    return getChartAction(reportHelper, description, chartName, wtp, true, fGetParams);
  }

  public static ImmutableReportAction getChartAction(ReportHelper reportHelper,
      String description,
      String chartName,
      String wtp,
      boolean singleStrategyOnly,
      Function<SelectStrategiesDialog, ImmutableMap<String, Object>> fGetParams) {

    SensitivityOutput sensOutput = TornadoReport.getSensitivityOutput(reportHelper);

    // Settings are needed with more than one strategy or with a WTP value, and only then do the
    // trailing dots go on the name and the dialog open. The output must not be null here.
    boolean needSettings = sensOutput.getStrategyCt() > 1 || wtp != null;
    String reportName = chartName + (needSettings ? "..." : "");

    return new ImmutableReportAction(reportName, description, reportHelper) {
      @Override
      protected ImmutableMap<String, Object> getReportParameters() {
        List<String> strategyNames = List.copyOf(sensOutput.getStrategyInfo().getNodeLabels());
        SelectStrategiesDialog selectDlg = null;
        int[] strategies = null;
        if (needSettings) {
          String dlgTitle = singleStrategyOnly ? chartName + " Settings" : "Select Strategy";

          selectDlg = new SelectStrategiesDialog(dlgTitle,
              strategyNames,
              StrategiesSelectionComposite.StrategySelectionMode.SINGLE,
              singleStrategyOnly,
              false,
              wtp,
              reportHelper.getTreePreferences().getNumericFormattingHelper());
          // A cancelled dialog yields null instead of a parameter map.
          if (selectDlg.open() != Window.OK) {
            return null;
          }
          strategies = selectDlg.getSelectedStrategies();
        }

        ImmutableMap.Builder<String, Object> b = ImmutableMap.builder();
        // Without a dialog the index is -1 and no strategy entries are put; fGetParams then
        // receives a null dialog.
        int strategy = strategies == null ? -1 : strategies[0];
        if (strategy >= 0) {
          b.put("strategyIndex", strategy);
          b.put("strategy", strategyNames.get(strategy));
        }
        if (fGetParams != null) {
          // Guava's builder fails on build if fGetParams returns a strategyIndex or strategy key
          // already put above.
          b.putAll(fGetParams.apply(selectDlg));
        }
        return b.build();
      }

      @Override
      protected void postRunHook(AnalysisReportEditorInput analysisReportEditorInput) {
        // Only when a WTP was given: the WTP chosen for this run is stored on the shared output,
        // and a net-benefit threshold row is inserted into its temporary database. Any failure is
        // logged, not rethrown.
        if (wtp != null) {
          try {
            Double wtp = (Double) analysisReportEditorInput.getReportParameters().getDataProviderParameters().get("willingnessToPay");
            sensOutput.setWillingnessToPay(wtp);
            sensOutput.getTemporaryDatabase().insertOneThresholdRow(sensOutput, new PrefConst.CEType[] { PrefConst.CEType.CETYPE_NETBENEFIT }, null);
          } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
          }
        }
      }
    };
  }

  public static IAction getIncrChartAction(ReportHelper reportHelper, String description, String chartName, StrategiesSelectionComposite.StrategySelectionMode selectionMode, boolean allowNoComparator, String wtp, Function<SelectStrategiesDialog, ImmutableMap<String, Object>> fGetParams) {
    SensitivityOutput sensOutput = TornadoReport.getSensitivityOutput(reportHelper);
    // Returns null with one strategy or none, which addAction ignores; otherwise the dialog is
    // always shown.
    if (sensOutput.getStrategyCt() <= 1) {
      return null;
    }
    return new ImmutableReportAction(chartName + "...", description, reportHelper) {
      @Override
      protected ImmutableMap<String, Object> getReportParameters() {
        List<String> strategies = List.copyOf(sensOutput.getStrategyInfo().getNodeLabels());
        SelectStrategiesDialog selectDlg = new SelectStrategiesDialog(chartName + " Settings",
            strategies,
            selectionMode,
            allowNoComparator,
            false,
            wtp,
            reportHelper.getTreePreferences().getNumericFormattingHelper());
        // fGetParams runs only after OK and, unlike in getChartAction, never receives a null
        // dialog here.
        return selectDlg.open() == Window.OK ? fGetParams.apply(selectDlg) : null;
      }

    };
  }

  /**
   * A null dialog passes null strategies and a null WTP through to SensitivityReportsUtil.
   */
  public static ImmutableMap<String, Object> getParameters(PrefConst.Attributes a, SelectStrategiesDialog dlg, ReportHelper reportHelper) {
    return SensitivityReportsUtil.getParameters(a,
        reportHelper,
        dlg == null ? null : dlg.getSelectedStrategies(),
        dlg == null ? null : dlg.getWTP());
  }

  public static ImmutableMap<String, Object> getExtraPayoffParameters(ReportHelper reportHelper,
      SelectStrategiesDialog dlg,
      int extraPayoffIndex) {

    // No dialog means strategy -1. The baseline key carries the 1-based strategy number, so
    // strategy index 2 gives baselineEV3 and no strategy gives baselineEV. The baseline entry is
    // left out when none is found, while the payoff index is always put.
    int strategy = dlg == null ? -1 : dlg.getSelectedStrategies()[0];
    Double baseline = SensitivityReportsUtil.getBaselineExtraPayoff(reportHelper, strategy, extraPayoffIndex);

    ImmutableMap.Builder<String, Object> b = ImmutableMap.builder();
    if (baseline != null) {
      b.put("baselineEV" + (strategy < 0 ? "" : (strategy+1)), baseline);
    }
    b.put("SensitivityChartPayoff", extraPayoffIndex);
    return b.build();
  }
}
