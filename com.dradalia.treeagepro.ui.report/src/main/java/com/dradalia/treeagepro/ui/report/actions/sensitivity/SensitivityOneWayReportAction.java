/*
 * Runs a one-way sensitivity analysis report from the tree editor, and is the base that the two-
 * and three-way actions extend by overriding the variable count, the report ids and the setup
 * dialog. Both enablement and getReportDataContext find a start node, either from a stored
 * analysis or from the current selection, and reject nodes inside a Markov subtree. doRun gathers
 * parameters through getAnalysisParameters, which either reuses a stored analysis's saved
 * parameters or asks the user through setup dialogs. It then checks the license and schedules a
 * SensitivityAnalysisJob. A listener on that job stores the results and opens the report, or shows
 * calculation errors, on the UI thread.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.google.common.collect.Maps;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityFullUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.OIReportHelper;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.AnalysisJob;
import com.dradalia.treeagepro.report.job.SensitivityAnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.report.dialogs.OneWayDialog;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloSamplingSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * This action runs the one way sensitivity analysis report.
 * 
 */
public class SensitivityOneWayReportAction extends AbstractReportAction
{

    /**
     * Report id used when the tree is not set to the cost-effectiveness calculation method;
     * getSimpleReport returns it.
     */
    private static final String ONE_WAY_REPORT_NAME = "sensitivity-1way-dashboard";
    /**
     * Report id for the cost-effectiveness case; getCeReport returns it.
     */
    private static final String ONE_WAY_REPORT_NAME_CE = "sensitivity-1way-ce-dashboard";

    public SensitivityOneWayReportAction(IWorkbenchPage workbenchPage)
    {
        super(workbenchPage);
    }

    public SensitivityOneWayReportAction(IWorkbenchPart workbenchPart)
    {
        super(workbenchPart);
    }

    /**
     * Decides whether the action is enabled. With a stored analysis it is enabled as soon as the
     * document has an active root, and the variable count and selection checks are skipped.
     * Otherwise the tree must define at least getVariablesNum() variables, and the selection must
     * resolve to one start node that is not inside a Markov subtree.
     */
    @Override
    protected boolean canGetReportDataContext()
    {
        final TreeDocument treeDoc = getTreeDocument();
        if (treeDoc == null || treeDoc.getActiveRootNode() == null)
        {
            return false;
        }

        if (getStoredAnalysis() != null)
        {
            return true;
        }

        // Example: a three-way subclass on a tree with two variables returns false here.
        if (treeDoc.getVariables().size() < getVariablesNum())
        {
            return false;
        }

        TreeNode parent = null;
        final IStructuredSelection selection = getStructuredSelection();
        // Only the first element decides the kind of launch. When it is the document edit part,
        // the rest of the selection is not inspected.
        final Object object = selection.getFirstElement();

        if (object instanceof TreeDocumentEditPart)
        {
            // Launch analysis from Tree level.
            parent = ((TreeDocumentEditPart) object).getTreeDocument().getActiveRootNode();
        }
        else if (object instanceof TreeNodeEditPart)
        {

            // When the first element is a node, every selected element must be a node edit part
            // and there must be only one of them. A mixed selection or a multiple one disables the
            // action.
            int countOnlyNes = 0;
            for (Object o : selection.toArray()) 
            {
                if (o instanceof TreeNodeEditPart) 
                {
                    countOnlyNes++;
                }
                else
                {
                    return false;
                }
            }
            
            if (countOnlyNes > 1) 
                return false;
            
            
            // Launch analysis from specific node level.
            parent = (TreeNode) ((TreeNodeEditPart) object).getNotationView().getElement();

        }

        // disable if the node is in a Markov subtree
        if (parent != null)
        {
            return !MarkovStructuralUtil.isOnMarkovSubtree(parent);
        }
        // Any other first element, or an empty selection, leaves parent null and disables the
        // action.
        return false;
    }

    /**
     * Builds the editor input that carries the analysis parameters, the report id and the
     * document's modification stamp. Returns null when there is no start node or the start node is
     * inside a Markov subtree.
     */
    @Override
    protected IReportContextEditorInput<?> getReportDataContext()
    {

        final TreeDocument treeDocument = getTreeDocument();
        final StoredAnalysisPrefs.StoredAnalysis storedAnalysis = getStoredAnalysis();
        TreeNode parent = null;

        final AnalysisParams params;

        if (storedAnalysis != null)
        {
            // Uses the document from this action's context when there is one and falls back to the
            // document held by the stored analysis.
            TreeDocument doc = treeDocument == null ? storedAnalysis.getTreeDocument() : treeDocument;
            TreeDocumentProxy treeDocProxy = TreeDocumentProxy.getAdapter(doc);

            // Monte Carlo sampling parameters are built only for stored analyses whose type is a
            // microsimulation sensitivity; for every other type null is passed.
            MonteCarloStoredAnalysisParams monteCarloSamplingParams = storedAnalysis.getType().isSensMicro() ?
                    new MonteCarloStoredAnalysisParams(storedAnalysis, treeDocProxy) : null;

                    params = SensitivityParams.createFullUserParams(
                            storedAnalysis, 
                            treeDocProxy, 
                            0, 
                            monteCarloSamplingParams);

                    // With no saved selection the analysis starts at the proxy's root analysis
                    // node; otherwise it starts at the first saved node.
                    if (params.getSelection().isEmpty())
                    {
                        parent = treeDocProxy.getRootAnalysisNode().getTreeNodeFacade().getTreeNodeMaster();
                    }
                    else
                    {
                        parent = params.getSelection().get(0).getTreeNodeMaster();
                    }

        }
        else
        {
            // In this branch the tree node comes from the current selection, and too few variables
            // throws an exception instead of just disabling the action.
            parent = getTreeNode();
            if (parent.getDocument().getVariables().size() < getVariablesNum())
            {
                throw new RuntimeException("No variables found.");
            }
            params = new SimpleParams(parent);
        }

        if (parent != null)
        {
            if (MarkovStructuralUtil.isOnMarkovSubtree(parent))
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        // The report id starts as the simple one. It switches to the cost-effectiveness id from
        // the tree preferences on a live run, or from the stored parameters' own flag when a
        // stored analysis is replayed, so a stored CE analysis opens the CE report whatever the
        // tree's current method.
        String report = getSimpleReport(parent);
        if (storedAnalysis == null) {
            boolean bCostEffectivenessCalcMethod = getTreePreferences(treeDocument).isCostEffectivenessCalcMethod();
            if (bCostEffectivenessCalcMethod)
            {
                report = getCeReport();
            }
        } else {
            // In the stored branch params came from createFullUserParams and are read here as
            // SensitivityFullUserParams.
            if (((SensitivityFullUserParams) params).isCE())
                report = getCeReport();
        }

        return new AnalysisReportEditorInput(params, report, getModificationStamp());
    }

    /**
     * @return report ID
     */
    protected String getCeReport()
    {
        // The two- and three-way actions override this to name their own CE report.
        return ONE_WAY_REPORT_NAME_CE;
    }

    /**
     * Report id for the non-CE case. The node argument is not used here, but subclasses receive
     * it.
     */
    protected String getSimpleReport(TreeNode parent)
    {
        return ONE_WAY_REPORT_NAME;
    }

    /**
     * Collects the final report parameters in one of two ways and returns the editor input.
     * Returns null when the context cannot be built or the user cancels any dialog.
     */
    protected AnalysisReportEditorInput getAnalysisParameters()
    {

        // get parameters
        AnalysisReportEditorInput reportDataContext = (AnalysisReportEditorInput)getReportDataContext();
        if (reportDataContext == null)
        {
            return null;
        }
        final AnalysisParams params = reportDataContext.getContextObject();

        // A stored analysis built from an abstract definition already carries its report
        // parameters, so no setup dialog is shown. The stored analysis itself is added to the data
        // provider parameters under the key StoredAnalysis.
        if (params.isFromAbstract())
        {
            ReportParameters reportParameters = ((SensitivityFullUserParams) params).getAbstractReportParameters();
            reportParameters.getDataProviderParameters().put("StoredAnalysis", getStoredAnalysis());

            OIReportHelper.setWTP(reportDataContext, params);

            // The saved parameters replace the context's parameters; they are not merged with
            // them.
            reportDataContext.setReportParameters(reportParameters);

            evaluateIdentifyingVars(reportDataContext);

            return reportDataContext;
        }
        else
        {

            // Interactive path. The setup dialog is primed with the tree preferences and the first
            // selected node, so the selection must not be empty here.
            final SensitivityAnalysisSetupDialog dialog = getDialog();
            dialog.setContext(
                    reportDataContext.getTreePreferences(), 
                    params.getSelection().get(0).getTreeNodeMaster());

            if (dialog.open() != Window.OK)
            {
                return null;
            }

            ReportParameters reportParameters = reportDataContext.getReportParameters();
            ReportParameters inputReportParameters = dialog.getReportParameters();

            // The dialog's choices are appended to the report design parameters of the input built
            // by getReportDataContext.
            reportParameters.appendReportDesignParameters(inputReportParameters);

            OIReportHelper.setWTP(reportDataContext, params);

            evaluateIdentifyingVars(reportDataContext);

            // sets the document path in params
            FileDialogs.setDocumentPath(reportParameters);

            //if microsim, run the microsim dialog and get the parameters
            if (reportParameters.getBooleanParam("runMicrosimulation"))
            {
                // The Monte Carlo trials dialog appears only when the setup dialog turned on
                // runMicrosimulation, and cancelling it aborts the whole run. Its data provider
                // parameters are merged except monteIdentifyingVrs, so any value already held
                // under that key is kept. Its design parameters are merged in full and overwrite
                // equal keys.
                final ReportParameters microsimParameters = showMicrosimDialog(reportDataContext);
                if (microsimParameters == null)
                {
                    return null;
                }

                //copy over everything except for the monteIdentifyingVrs param
                reportParameters.getDataProviderParameters().putAll(Maps.filterKeys(microsimParameters.getDataProviderParameters(),
                        key -> !key.equals("monteIdentifyingVrs")));

                reportParameters.getReportDesignParameters().putAll(microsimParameters.getReportDesignParameters());
            }

            return reportDataContext;
        }

    }

    /**
     * Opens the Monte Carlo sampling dialog limited to the number of trials, with fresh sampling
     * parameters and the first selected analysis node. Returns the dialog's report parameters, or
     * null on cancel.
     */
    @SuppressWarnings("boxing")
    protected ReportParameters showMicrosimDialog(final AnalysisReportEditorInput reportDataContext)
    {
        final AnalysisParams params = reportDataContext.getContextObject();
        AnalysisNode analysisNode = params.getSelection().get(0);
        MonteCarloSamplingSetupDialog dialog1 = new MonteCarloSamplingSetupDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                MonteCarloBaseAction.MonteCarloSetupType.MONTE_TRIALS_ONLY,
                true,
                null,
                new MCSamplingParameters(),
                analysisNode
                );
        // IDialogConstants.OK_ID has the same value as Window.OK, so this is the usual OK check.
        if (dialog1.open() != IDialogConstants.OK_ID)
        {
            return null;
        }

        return dialog1.getReportParameters();
    }

    /**
     * The order matters. The node exclusion check runs first, then parameter collection, which may
     * show dialogs and return null to stop without an error. Next comes the license check on the
     * analysed document, then job creation. The listener is attached before scheduling so the
     * job's completion cannot be missed.
     */
    @Override
    protected void doRun(IProgressMonitor pm)
    {
        AnalysisPreconditions.checkNodeExclusion(getTreeNode());
        final AnalysisReportEditorInput reportDataContext = getAnalysisParameters();

        if (reportDataContext == null)
        {
            return;
        }

        AnalysisUtilities.checkLicense(reportDataContext.getContextObject().getTree().getTreeDocument());

        setReportParameters(reportDataContext);

        final SensitivityAnalysisJob job = createJob(reportDataContext);

        addJobChangeListener(reportDataContext, job);

        job.schedule();
    }

    /**
     * The stored analysis link is read now, on the calling thread. Job change notifications may
     * arrive on a worker thread, so all follow-up work is posted as UI jobs.
     */
    protected void addJobChangeListener(
            final AnalysisReportEditorInput reportDataContext, 
            final AnalysisJob job)
    {
        final IStoredAnalysisRunner.IStoredAnalysisLink stored = getStoredAnalysisLink();

        job.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event)
            {
                // A non-OK status and an error flag on the job both count as failure. The UI job
                // then shows the job's calculation error data and ends with a cancel status.
                if (!event.getResult().isOK() || job.isError())
                {

                    UIJob openEditorJob = new UIJob(Messages.cmd_ReportAction_errorCancelled)
                    {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor)
                        {

                            SensitivityOneWayReportAction.this.checkCalculationErrors(job.getErrorData());
                            return Status.CANCEL_STATUS;
                        }
                    };
                    openEditorJob.schedule();

                }
                else
                {

                    // The report opens unless a linked stored analysis asks not to; with no link,
                    // or a link with no stored analysis, it opens.
                    final boolean openReport = stored == null 
                            || stored.getStoredAnalysis() == null
                            || stored.getStoredAnalysis().isOpenReport();

                    UIJob openEditorJob = new UIJob(Messages.cmd_ReportAction_openEditorJob_name)
                    {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor)
                        {

                            // Results are stored and the stored analysis link is updated even when
                            // the report is not opened.
                            job.storeData(monitor, reportDataContext.getReportParameters());

                            if (stored != null)
                            {
                                stored.update(null, reportDataContext);
                            }

                            if (!openReport)
                                return Status.OK_STATUS;

                            SensitivityOneWayReportAction.this.openReport(reportDataContext);

                            return Status.OK_STATUS;
                        }
                    };

                    openEditorJob.schedule();

                }

            }
        });
    }

    /**
     * Builds the one-way setup dialog on the active workbench window's shell. The two- and
     * three-way actions override this to supply a dialog for their number of variables.
     */
    protected SensitivityAnalysisSetupDialog getDialog()
    {
        final SensitivityAnalysisSetupDialog dialog = new OneWayDialog(
    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        dialog.setTitle(Messages.SensitivityOneWayReportAction_oneWaySensitivityAnalysis);
        return dialog;
    }

    /**
     * Minimum number of tree variables needed; both canGetReportDataContext and
     * getReportDataContext use it.
     */
    protected int getVariablesNum()
    {
        return 1;
    }

    @Override
    protected String getEnabledTooltip()
    {
        return "Run 1-way Sensitivity Analysis";
    }

    /**
     * Keeps any reason the base class gives and falls back to the no-variables message only when
     * the base class gives none.
     */
    @Override
    protected Optional<String> getDisabledTooltip()
    {
        return super.getDisabledTooltip().or(
                () -> Optional.of("Disabled because no variables are defined in the tree"));
    }

    /**
     * Creates the job as an anonymous subclass that routes calculation error checks back to this
     * action and sets up the calculation console with the job's assertion count.
     */
    protected SensitivityAnalysisJob createJob(final AnalysisReportEditorInput reportDataContext)
    {
        return new SensitivityAnalysisJob(reportDataContext)
        {
            @Override
            public IStatus checkCalculationErrors(CalculationErrorData errorData) {
                return SensitivityOneWayReportAction.this.checkCalculationErrors(errorData);
            }

            @Override
            protected void setupCalcConsole(int assertionsCount) {
                ConsoleCustomizer.setupCalcConsole(Optional.of(assertionsCount));
            }
        };
    }
}
