/*
 * Runs a sampling-only Monte Carlo pass for each distribution sampler given to the constructor,
 * and opens one probability-distribution histogram report per sampler, or one per variate of a
 * multivariate sampler. getAnalysisParameters builds the report input from the tree's primary
 * selection and lets the setup dialog fill in its parameters. doJob then creates one
 * MonteCarloAnalysisJob per sampler, keeps them in the shared jobs list and schedules only the
 * first. Each openReport call marks the current job as handled, points the
 * "monteSampleDistributions" preference at the next sampler and schedules that job, so the jobs
 * run one after another. It then fills in titles and table names for the handled sampler and opens
 * its editor.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.DetachedSimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistHistogramBuilder;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloBaseSetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloDistributionsSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class MonteCarloDistributionAction extends MonteCarloBaseAction {

    /**
     * Passed to MonteCarloDistributionsSetupDialog in getSetupDialog.
     */
    private static final int SAMP_DEFAULT = 1000;
    /**
     * Samplers to run, in order; doJob creates one job per entry, so it must not be empty, or
     * jobs.get(0) throws.
     */
    private final List<DistributionSampler> dists;
    /**
     * Not final, because getReportDataContext replaces it with the document that owns the primary
     * selection's master node.
     */
    private TreeDocument tree;

    public MonteCarloDistributionAction(IWorkbenchPage page, TreeDocument tree, List<DistributionSampler> dists) {
        super(page);
        setText("Monte Carlo Distribution");
        this.dists = dists;
        this.tree = tree;
    }

    @Override
    public String getReportId() {
        return "montecarlo-probdist";
    }

    @Override
    protected boolean canGetReportDataContext() {
        return true;
    }

    @Override
    public TreeDocument getTreeDocument() {
        return tree;
    }

    @Override
    protected void writeStatisticsDynamicLinks(AnalysisReportEditorInput reportInput, TreeDocument treeModel) {

    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        DetachedSimpleParams params = new DetachedSimpleParams(tree);
        params.setName(EMFUtil.getResourceName(tree));
        // The document is taken again from the selection, so later preference writes and
        // distribution lookups go to the document the analysis actually uses.
        tree = params.getPrimarySelection().getTreeNodeMaster().getDocument();

        // With an empty selection there is nothing to analyse, and null tells the caller to stop.
        if (!params.getSelection().isEmpty()) {
            return new AnalysisReportEditorInput(params, getReportId(), getModificationStamp());
        }
        return null;
    }

    @Override
    protected AnalysisReportEditorInput getAnalysisParameters() {
        // A null context, or a cancelled dialog, returns null, and no analysis parameters are
        // produced.
        AnalysisReportEditorInput actionAnalysisReportInput = (AnalysisReportEditorInput)getReportDataContext();
        if ( actionAnalysisReportInput == null ) {
            return null;
        }
        AnalysisParams params = actionAnalysisReportInput.getContextObject();

        MonteCarloBaseSetupDialog dialog = getSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), params.getPrimarySelection());
        if (dialog.open() == Window.OK) {
            System.out.println(actionAnalysisReportInput.getReportParameters());
            // The dialog's parameters replace those on the input, so the jobs built in doJob copy
            // them from here.
            actionAnalysisReportInput.setReportParameters(dialog.getReportParameters());
            return actionAnalysisReportInput;
        } else {
            return null;
        }

    }

    @Override
    protected void evaluateIdentifyingVars( AnalysisReportEditorInput params ) {
        //doing nothing
    }


    @Override
    protected MonteCarloBaseSetupDialog getSetupDialog(Shell shell, AnalysisNode node) {
        return new MonteCarloDistributionsSetupDialog(shell, node.getTreeNodeMaster(), SAMP_DEFAULT, getSamplingParameters());
    }

    @Override
    protected MonteCarloBaseAction.MonteCarloSetupType getMonteCarloSetupType() {
        return MonteCarloBaseAction.MonteCarloSetupType.MONTE_DISTS_ONLY;
    }

    /**
     * Pairs a scheduled analysis job with the tree sampler it samples; remove becomes true once
     * openReport has handled that job's result.
     */
    private static class JobInfo {
        MonteCarloAnalysisJob job;
        TreeDistributionSampler sampler;
        boolean remove;

        public JobInfo(MonteCarloAnalysisJob job, TreeDistributionSampler sampler) {
            this.job = job;
            this.sampler = sampler;
        }
    }

    /**
     * Shared between doJob, which appends one entry per sampler, and openReport, which walks it to
     * find the first job not yet handled.
     */
    private final ArrayList<JobInfo> jobs = new ArrayList<>();

    /**
     * True once openReport has marked the last job as handled; throws if doJob has not yet added
     * any jobs.
     */
    public boolean isDone() {
        return jobs.get(jobs.size() - 1).remove;
    }

    @Override
    protected void doJob(AnalysisReportEditorInput analysisParams) {
        AnalysisNode node = analysisParams.getContextObject().getPrimarySelection();
        ProbDistData probDistData = new ProbDistData(node.getLabelTrimmed());
        ((DetachedSimpleParams)(analysisParams.getContextObject())).setDocumentOverride(false);

        // The calc requirements supply the tree's indexed set of distribution samplers, which maps
        // each sampler index to the tree-side sampler stored in JobInfo.
        AnalysisBase.CalcRequirements calcRequirements = node.setCalcReq(null);
        TreePreferencesSet treePreferences = tree.getActivePreferencesSet();
        Map<?, ?> indexedSet = calcRequirements.getTreeDistributions().getDistributionSamplerIndexedSet();

        for ( DistributionSampler sampler : dists ) {
            // Each sampler gets its own input copied from the shared one, with fresh
            // ReportParameters that keep only the report design parameters, so later edits to one
            // report do not touch the others.
            AnalysisReportEditorInput distAnalysisParams = new AnalysisReportEditorInput(analysisParams, getReportId());

            ReportParameters reportParams = new ReportParameters();
            reportParams.appendReportDesignParameters(distAnalysisParams.getReportParameters());
            distAnalysisParams.setReportParameters(reportParams);

            // The histogram builder takes its parameters from global setters, so they are set
            // before each job is built.
            ProbDistHistogramBuilder.setGlobalDataProviderParameters(reportParams.getDataProviderParameters());
            ProbDistHistogramBuilder.setGlobalReportParameters(analysisParams.getTreePreferences());
            MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(distAnalysisParams);
            addJobChangeListener(distAnalysisParams, job);
            // The lookup is by the sampler's index; the stored TreeDistributionSampler supplies
            // the index and variate count that openReport and fillProbDistDesignParams use.
            jobs.add(new JobInfo(job, (TreeDistributionSampler) indexedSet.get(sampler.getIndex())));
        }

        // The preferences switch the next run to sampling only and restrict it to the first
        // sampler, written as a bracketed index such as "[3]".
        TreePreferencesUtils.setPref(treePreferences, "monteSampleFlag", AnalysisMemoryPrefs.V_SAMPLE_ONLY);
        TreePreferencesUtils.setPref(treePreferences, "monteSampleDistributions", "[" + jobs.get( 0 ).sampler.getIndex() + "]");
        // Only the first job is scheduled here; each later one is scheduled by openReport after
        // the previous result is handled.
        jobs.get(0).job.schedule();
    }

    @Override
    protected void openReport(IReportContextEditorInput<?> iAnalysisReportInput) {

        IReportContextEditorInput<?> analysisReportInput = iAnalysisReportInput;
        try {
            boolean removeResultsTable = false;
            // The walk skips jobs already marked as handled. The first unmarked job becomes
            // lastJob: it is marked, the next job is scheduled, and lastJob's report is opened.
            // Example with jobs A, B and C: the first call handles A and schedules B, the second
            // handles B and schedules C, and the third reaches C with no successor, so it only
            // marks C.
            Iterator<JobInfo> iterator = jobs.iterator();
            JobInfo lastJob = iterator.next();
            while ( true ) {
                if ( !iterator.hasNext() ) {
                    lastJob.remove = true;
                    break;
                }
                JobInfo nextJob = iterator.next();
                // The preference must name the next sampler before its job is scheduled, because
                // that job reads it.
                if ( !lastJob.remove ) {
                    lastJob.remove = true;
                    TreePreferencesUtils.setPref(tree.getActivePreferencesSet(), "monteSampleDistributions", "[" + nextJob.sampler.getIndex() + "]");
                    nextJob.job.schedule();
                    break;
                }
                lastJob = nextJob;
                // True only when the final job had already been marked on an earlier call. A
                // single call that reaches the last job marks it, but leaves removeResultsTable
                // false.
                if ( !iterator.hasNext() && nextJob.remove ) {
                    removeResultsTable = true;
                }
            }

            // A sampler with a multiVar of 0 or 1 still yields one report; a value of 3 yields
            // three reports, one per variate.
            int variateCount = Math.max( 1, lastJob.sampler.getMultiVar() );
            for ( int iVar = 0; iVar < variateCount; iVar++ ) {
                if ( iVar > 0 ) {
                    // The first variate reuses the incoming input. Each later one gets a copy with
                    // fresh report parameters, and its "PROB_DIST_" data provider keys are dropped
                    // before the new variate's values are written.
                    analysisReportInput = new AnalysisReportEditorInput((AnalysisReportEditorInput) analysisReportInput, getReportId());

                    ReportParameters reportParams = new ReportParameters();
                    reportParams.appendReportDesignParameters(analysisReportInput.getReportParameters());
                    analysisReportInput.setReportParameters(reportParams);

                    ProbDistHistogramBuilder.setGlobalDataProviderParameters(reportParams.getDataProviderParameters());
                    reportParams.getDataProviderParameters().keySet().removeIf( s -> s.startsWith( "PROB_DIST_" ) );
                    ProbDistHistogramBuilder.setGlobalReportParameters(analysisReportInput.getTreePreferences());
                }

                try {
                    MonteCarloOutput output = MonteCarloOutput.getFromReportParameters(analysisReportInput.getReportParameters());
                    // The variate index is passed only when there are several variates, so a
                    // single-variate report gets no variate suffix in its titles.
                    fillProbDistDesignParams(analysisReportInput, lastJob, variateCount > 1 ? OptionalInt.of( iVar ) : OptionalInt.empty());

                    var distEVList = MonteCarloStats.getDistributionSamplerEVs(output.getDataManager());
                }
                catch (Exception e) {
                    // Failures while filling parameters are only logged, and the editor below
                    // still opens with whatever parameters were set.
                    LoggingUtil.getLog().error("", e);
                }
                ReportEditorFactory.openReportEditor(getWorkbenchPage(), analysisReportInput);
                // prepareGC is called on the analysis parameters after each variate's editor is
                // opened.
                if (removeResultsTable) {
                    AnalysisParams params = (AnalysisParams)analysisReportInput.getContextObject();
                    params.prepareGC();
                }
            }
        } catch (final PartInitException ex) {
            throw ErrorHandler.wrap(ex);
        } catch (WrappedException.WrappedNodeException e) {
            // Calculation errors are reported from a UI job, because checkCalculationErrors is run
            // on the UI thread; the job returns a cancel status.
            new UIJob(Messages.cmd_ReportAction_errorCancelled) {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    checkCalculationErrors(e.getErrorData());
                    return Status.CANCEL_STATUS;
                }
            }.schedule();
        }
    }

    /**
     * Writes one set of keys into both the design and the data provider parameters of the report,
     * naming the sampler's statistics table, the chart title and the axis title.
     */
    private void fillProbDistDesignParams(IReportContextEditorInput<?> analysisParams, JobInfo lastJob, OptionalInt variate) {
        int index = lastJob.sampler.getIndex();
        // Without a variate, index 0 is used for both the table name and the title.
        String tableName = MonteCarloStatsBlock.getTableName(PrefConst.MonteOutputTypes.DIST, false, null, index, variate.orElse( 0 ), 0);
        String title = MonteCarloStatsBlock.getChartTitle( PrefConst.MonteOutputTypes.DIST, null, index, variate.orElse( 0 ));
        // The tree distribution is matched by index. When none matches, xTitle is empty and
        // fullTitle is just "Samples".
        Optional<DistributionSampler> distOp = tree.getDistributions().stream().filter(dist -> dist.getIndex() == index).findFirst();
        String xTitle = distOp.map(TreeElement::getNameID).orElse("");
        String fullTitle = distOp.map(TreeElement::getNameID).map("Samples from "::concat).orElse("Samples");

        // The variate label comes from the MatrixVariateNames parameter of a MULTI_NORMAL
        // distribution. If the distribution is of another type, the list is empty or too short, or
        // parsing fails, the label falls back to the 1-based number. For example, iv 1 with names
        // [a, b] gives "b", while without names it gives "2". The titles then read "Samples from X
        // (variate b)" and "X (b)".
        if (variate.isPresent()) {
            int iv = variate.getAsInt();
            String s = distOp
                    .filter( d -> d.getType() == DistributionType.MULTI_NORMAL)
                    .map(d -> d.getParams().stream()
                            .filter(p -> p.getName().equals("MatrixVariateNames"))
                            .findFirst()
                            .map(DistSampParameter::getValue)
                            .filter(v -> !v.isEmpty())
                            .map(v -> {
                                try {
                                    var names = MultiNormalAdapter.getVariateNames(v);
                                    return iv < names.size() ? names.get(iv) : "";
                                }
                                catch (IOException e) {
                                    LoggingUtil.getLog().error("", e);
                                    return "";
                                }
                            })
                            .filter(v -> !v.isEmpty())
                            .orElse( null )
                    )
                    .orElse( Integer.toString(iv + 1) );
            fullTitle += " (variate " +  s + ")";
            xTitle += " (" + s + ")";
        }

        // Map.of builds a fixed map of these nine entries, and putAll copies the same values into
        // both parameter maps.
        Map<String, Object> params = Map.of(
                "_monteOutputType", PrefConst.MonteOutputTypes.DIST,
                "_item", index,
                "_SubItem", variate.orElse( 0 ),
                "_tableName", tableName,
                "_statsTableName", MonteCarloBaseDataManager.DIST_STATS_TABLE,
                "_full_title", fullTitle,
                "_title", title,
                "x_title", xTitle,
                "no_keys_legend", true
        );
        analysisParams.getReportParameters().getReportDesignParameters().putAll(params);
        analysisParams.getReportParameters().getDataProviderParameters().putAll(params);
        // Runs after the shared keys are written, so an override can change or add design
        // parameters.
        customizeDesignParams(analysisParams.getReportParameters().getReportDesignParameters());
    }

    /**
     * Hook for subclasses to adjust the report design parameters; it does nothing here.
     */
    protected void customizeDesignParams(Map<String, Object> fParams) {
    }

    @Override
    protected String getEnabledTooltip() {
        return "Run Monte Carlo Distribution";
    }
}
