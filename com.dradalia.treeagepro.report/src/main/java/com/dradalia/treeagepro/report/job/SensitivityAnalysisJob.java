/*
 * Runs a sensitivity analysis on the first selected node, optionally with a microsimulation. The
 * createSensitivityObserver(monitor) method resolves the node, builds the analysis, stores its
 * observer in a field, sizes the progress task from that analysis and runs it. runAnalysis wraps
 * this: it turns failures into a WrappedException or recorded error data, and always unfreezes the
 * tree. Protected factory methods let subclasses swap the analysis, MonteCarlo, observer, progress
 * monitor and console name. getWorkUnits, the progress checks, getAnalysisObserver and prepareGC
 * all read the stored observer.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorInfo;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.Observer;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

public class SensitivityAnalysisJob extends TreeNodeAnalysisJob {

    /**
     * Stays null until createSensitivityObserver(monitor) reaches its assignment, and remains null
     * if building the analysis fails first.
     */
    protected SensitivityObserver sensitivityObserver;

    public SensitivityAnalysisJob(AnalysisReportInput reportDataContext) {
        this(reportDataContext, "Sensitivity Analysis Job");
    }

    protected SensitivityAnalysisJob(AnalysisReportInput reportDataContext, String jobName) {
        super(reportDataContext, jobName);
    }

    @Override
    public void runAnalysis(final IProgressMonitor monitor) throws Exception {
        try {
            createSensitivityObserver(monitor);
        }
        catch (WrappedException e) {
            // Rethrown unchanged, so it is not wrapped a second time by the branch below.
            throw e;
        }
        catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            //
            // Make sure caught exception propagates in a nice way
            //
            if(sensitivityObserver == null || sensitivityObserver.getAnalysis() == null) {
                throw new WrappedException(
                    "Analysis error: " + e.getMessage(), e
                );
            }
            else if(!isError()) {
                this.getErrorData().setErrorMessage(e.getMessage());
                monitor.setCanceled(true);
            }
        }
        finally {
            // Make sure TreeDocument can be unfrozen if need be in case of a problem
            this.getAnalysisParams().getTree().unfreeze(
                (sensitivityObserver == null) ? null : sensitivityObserver.getAnalysis()
            );
        }
        // An error recorded by the job also writes a console message, while error data set
        // elsewhere only cancels the monitor.
        if(this.isError()) {
            monitor.setCanceled(true);
            ConsoleManager.getInstance().getCalcConsole().write(
                Messages.cmd_SensitivityAnalysisJob_ErrorInSensitivityAnalysis,
                true /*newLine*/
            );
        }
        else if(this.getErrorData() != null && this.getErrorData().isError()) {
            monitor.setCanceled(true);
        }
    }

    protected void createSensitivityObserver(IProgressMonitor monitor) {
        // Look up the AnalysisNode for the tree path of the first selected node
        AnalysisNode selection = this.getAnalysisParams().getSelection().get(0);
        // The node is found again from its tree path through the selection's document proxy.
        AnalysisNode selectionNode = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(
            selection.getTreeDocumentProxy(), 
            TreeNodeProxyUtilities.getTreePath(selection)
        );

        final SensitivityAnalysis analysis = createAnalysis(selectionNode);
        // The console setup is handed to the analysis to run later, so it can size the console
        // from the analysis master's thread count.
        analysis.setConsoleSetup(Optional.of(() -> {
            this.setupCalcConsole(analysis.getAnalysisMaster().getNumThreads());
            ConsoleManager.getInstance().getCalcConsole().write(getAnalysisName(), true /*newLine*/);
        }));
        // Bad parameters clean up the analysis, then throw with the ACTIVE_BADPARAM name.
        // runAnalysis catches this, and while the field is still null it wraps the exception.
        if(analysis.isError()) {
            // Clean up analysis instance
            analysis.cleanUp();
            throw new RuntimeException(ErrorInfo.ActiveErrors.ACTIVE_BADPARAM.name());
        }

        this.sensitivityObserver = createSensitivityObserver(analysis);

        // Must come after the observer is stored, because getWorkUnits reads the analysis through
        // it.
        int nTotalCalcs = this.getWorkUnits();

        monitor.beginTask(Messages.cmd_SensitivityAnalysisJob_SensitivityAnalysis, nTotalCalcs);
        monitor.subTask(Messages.cmd_SensitivityAnalysisJob_PerformingAnalysis);
        // JobMonitorObserver uses the monitor to check for user cancellation
        Observer analysisMonitor = createJobMonitorObserver(monitor, nTotalCalcs);
        // Run the analysis
        this.sensitivityObserver.go(monitor, analysisMonitor);
    }

    /**
     * Name written to the calculation console (override by subclasses)
     */
    protected String getAnalysisName() {
        return Messages.cmd_SensitivityAnalysisJob_SensitivityAnalysis;
    }

    /**
     * Create the sensitivity analysis instance using the given analysis node
     * @param analysisNode the AnalysisNode on which the analysis should be run
     */
    protected SensitivityAnalysis createAnalysis(AnalysisNode analysisNode) {
        return new SensitivityAnalysis(
            analysisNode,
            this.getReportDataContext().getReportParameters(),
            true,
            createMonteCarlo(analysisNode)
        );
    }

    /**
     * Create a MonteCarlo simulation if the report parameters request it, otherwise null
     */
    protected MonteCarlo createMonteCarlo(AnalysisNode analysisNode) {
        ReportParameters reportParams = this.getReportDataContext().getReportParameters();
        // Builds a MonteCarlo only when runMicrosimulation is set; otherwise null is passed to the
        // analysis.
        return (reportParams.getBooleanParam("runMicrosimulation"))
            ? new MonteCarlo(analysisNode, reportParams, null, false)
            : null
        ;
    }

    protected Observer createJobMonitorObserver(final IProgressMonitor monitor, int nTotalCalcs) {
        return new AnalysisJobMonitorObserver(this, nTotalCalcs, monitor) {
            @Override
            protected void preUpdate() {
                // Both checks throw from inside the progress update, which stops the running
                // analysis on a user cancel or an analysis error.
                if (monitor.isCanceled()) {
                    if(!shuttingDown) shuttingDown = true;
                    throw new RuntimeException("User cancelled operation");
                }
                if (sensitivityObserver.getAnalysis().isError()) {
                    if(!shuttingDown) shuttingDown = true;
                    throw new RuntimeException("Error in analysis");
                }
            }
        };
    }

    /**
     * The 1-way count is always included, and the 2-way and 3-way counts multiply in only when
     * enabled. For example, 10 one-way calculations with 2-way on at 5 gives 50, and with 3-way
     * also on at 4 it gives 200.
     */
    private int getWorkUnits() {
        SensitivityBasicUserParams sbup = sensitivityObserver.getAnalysis().getUserParams().getBasic();
        int nTotalCalcs = 1;
        if (sbup.isDo2Way()) nTotalCalcs *= sbup.getNumCalcs2Dim();
        if (sbup.isDo3Way()) nTotalCalcs *= sbup.getNumCalcs3Dim();
        nTotalCalcs *= sbup.getNumCalcs1Dim();
        return nTotalCalcs;
    }

    protected SensitivityObserver createSensitivityObserver(SensitivityAnalysis analysis) {
        return new SensitivityObserver(analysis);
    }


    @Override
    protected SensitivityObserver getAnalysisObserver() {
        return this.sensitivityObserver;
    }

    @Override
    protected void prepareGC(boolean deep) {
        // The analysis is asked to release resources only when an observer was ever created.
        super.prepareGC(deep);
        if (this.sensitivityObserver != null) {
            this.sensitivityObserver.getAnalysis().prepareGC(deep);
        }
    }

}
