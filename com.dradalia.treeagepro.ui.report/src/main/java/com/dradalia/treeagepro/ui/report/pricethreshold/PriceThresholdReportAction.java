/*
 * Runs a price-threshold analysis from a selected decision node and opens its report. The action
 * is enabled only for a cost-effectiveness tree with exactly one decision node selected. doRun
 * checks the license and shows the parameters dialog. For microsimulation it also asks for
 * sampling settings, then schedules a background job. The job looks up the analysis node again by
 * its tree path and runs the analysis with an ICER function chosen by analysis type. It stores the
 * results on a report editor input and opens the editor on the UI thread.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SeedingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.report.actions.AnalysisDiagramEditorAwareAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloSamplingSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class PriceThresholdReportAction
  extends AnalysisDiagramEditorAwareAction
{
  public PriceThresholdReportAction(IWorkbenchPage page)
  {
    super(page);
  }

  @Override
  public void refresh()
  {
    // Enablement is recomputed on every refresh, before the superclass refresh runs.
    setEnabled(getCEDecisionNode() != null);
    super.refresh();
  }

  private TreeNode getCEDecisionNode()
  {
    TreeDocument document = getTreeDocument();

    // A missing document, a missing active preference set, or a method that is not
    // cost-effectiveness all disable the action.
    if (document == null || document.getActivePreferencesSet() == null
      || !TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(document.getActivePreferencesSet()))
    {
      return null;
    }

    // An empty selection or a multiple selection also disables it.
    if (getStructuredSelection().size() != 1)
    {
      return null;
    }

    TreeNode node = getTreeNode();

    return node != null && SemanticUtil.isDecisionNode(node)
      ? node
      : null;
  }

  /**
   * The cast relies on enablement, which requires a decision node. The license check runs before
   * any dialog is shown.
   */
  protected void doRun(IProgressMonitor monitor)
  {
    DecisionAnalysisNode node =
      (DecisionAnalysisNode) getAnalysisNode();
    AnalysisUtilities.checkLicense(
      node.getTreeDocumentProxy().getTreeDocument());

    PriceThresholdParametersDialog dlg =
      new PriceThresholdParametersDialog(node);

    // Cancelling the parameters dialog ends the run and schedules no job.
    if (dlg.open() != Window.OK)
    {
      return;
    }

    // This stays null for analysis types other than 1; only the microsimulation ICER function
    // receives it.
    ReportParameters reportParameters = null;
    // The preferences are read after the parameters dialog has closed.
    PriceThresholdPreferences ptPrefs =
      node.getTreeNodeMaster()
        .getDocument()
        .getPriceThresholdPreferences();

    // analysis type 1 is microsimulation, which needs sampling parameters
    if (ptPrefs.getAnalysisType() == 1)
    {
      reportParameters = showMicrosimDialog(node);

      // Cancelling the sampling dialog also ends the run without a job.
      if (reportParameters == null)
      {
        return;
      }
    }

    createAndRunJob(node, reportParameters);
  }

  private ReportParameters showMicrosimDialog(DecisionAnalysisNode node)
  {
    // The dialog starts from fresh default sampling parameters each time.
    MonteCarloSamplingSetupDialog msDialog =
      new MonteCarloSamplingSetupDialog(
        PlatformUI
          .getWorkbench()
          .getActiveWorkbenchWindow()
          .getShell(),
        MonteCarloBaseAction.MonteCarloSetupType.MONTE_TRIALS_ONLY,
        true,
        "Price Threshold",
        new MCSamplingParameters(),
        node);

    if (msDialog.open() != Window.OK)
    {
      return null;
    }

    ReportParameters reportParameters = msDialog.getReportParameters();
    reportParameters.putDataProviderParameter(
      "timeReportingDisabled",
      true);

    // If stabilizing sensitivity is asked for but seeding is off, seeding is switched on with a
    // new random seed. A seed the user already chose is kept.
    if (reportParameters.getBooleanParam(
      "seedStabilizeSensitivity")
      && !reportParameters.getBooleanParam(
        "seedRandomNumberGenerator"))
    {
      reportParameters.putDataProviderParameter(
        "seedRandomNumberGenerator",
        true);
      reportParameters.putDataProviderParameter(
        "generatorSeed",
        SeedingUtil.randomSeed());
    }

    return reportParameters;
  }

  private void createAndRunJob(
    DecisionAnalysisNode node,
    ReportParameters reportParameters)
  {
    // The cast selects the IJobFunction overload of Job.create. A user job is shown to the user
    // with its progress.
    Job job = Job.create("Price Threshold Analysis Job",
      (IJobFunction) monitor -> runJob(node, reportParameters, monitor));
    job.setUser(true);
    job.schedule();
  }

  private IStatus runJob(
    DecisionAnalysisNode node,
    ReportParameters reportParameters,
    IProgressMonitor monitor)
  {
    try
    {
      ConsoleCustomizer.setupCalcConsole(Optional.of(1));
      // The analysis runs on the node found by this tree-path lookup in the same document proxy,
      // not on the node passed in.
      DecisionAnalysisNode dupAnalysisNode =
        (DecisionAnalysisNode)
          TreeNodeProxyUtilities.getAnalysisNodeByTreePath(
            node.getTreeDocumentProxy(),
            TreeNodeProxyUtilities.getTreePath(node));
      // The preferences come from the looked-up node's document.
      PriceThresholdPreferences priceThresholdPrefs =
        dupAnalysisNode
          .getTreeNodeMaster()
          .getDocument()
          .getPriceThresholdPreferences();

      PriceThresholdAnalysis.PriceThresholdAnalysisResults results =
        PriceThresholdAnalysis.run(
          dupAnalysisNode,
          priceThresholdPrefs,
          getPriceThresholdICERFunction(
            dupAnalysisNode,
            priceThresholdPrefs,
            reportParameters),
          monitor);

      // A null result is treated as cancellation, and no editor is opened.
      if (results == null)
      {
        return Status.CANCEL_STATUS;
      }

      // The results reach the report only through this data provider parameter key.
      AnalysisReportEditorInput sensInput =
        new AnalysisReportEditorInput(
          dupAnalysisNode.getTreeNodeMaster(),
          "price-threshold");
      sensInput
        .getReportParameters()
        .putDataProviderParameter("PriceThresholdResults", results);

      // The job runs off the UI thread, so the editor is opened with asyncExec. A
      // PartInitException is rethrown there on the UI thread, outside this method's catch.
      PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
        try
        {
          ReportEditorFactory.openReportEditor(
            getWorkbenchPage(),
            sensInput);
        }
        catch (PartInitException e)
        {
          throw new RuntimeException(e);
        }
      });
    }
    catch (RuntimeException e)
    {
      // Only RuntimeExceptions are caught. A WrappedNodeException supplies its own error data; any
      // other exception has only its message wrapped.
      LoggingUtil.getLog().error("", e);
      checkCalculationErrors(
        e instanceof WrappedException.WrappedNodeException
          ? ((WrappedException.WrappedNodeException) e).getErrorData()
          : new CalculationErrorData(e.getMessage()));
      // A failure returns CANCEL_STATUS, so the job ends as cancelled once the error has been
      // passed to checkCalculationErrors.
      return Status.CANCEL_STATUS;
    }

    return Status.OK_STATUS;
  }

  private static PriceThresholdAnalysis.PriceThresholdICERFunction
    getPriceThresholdICERFunction(
      DecisionAnalysisNode decisionNode,
      PriceThresholdPreferences preferences,
      ReportParameters reportParameters)
  {
    // Type 1 (microsimulation) uses the sampling parameters; every other type uses the
    // expected-value ICER function, which takes none.
    return preferences.getAnalysisType() == 1
      ? new PriceThresholdMicrosimICERFunction(
        decisionNode,
        preferences,
        reportParameters)
      : new PriceThresholdAnalysis.PriceThresholdEVICERFunction(decisionNode, preferences);
  }

  @Override
  protected String getEnabledTooltip()
  {
    return "Run Price Threshold Analysis";
  }

  @Override
  protected Optional<String> getDisabledTooltip()
  {
    // The superclass's disabled tooltip wins if present; this text is only the fallback.
    return super.getDisabledTooltip().or(() -> Optional.of("Enabled for C/E models when Decision node is selected"));
  }
}
