/*
 * Runs a Monte Carlo simulation on the selected node, which is first looked up again by its tree
 * path. A MonteCarlo analysis is wrapped in a MonteCarloObserver, and the base class uses that
 * observer for error data, the temporary database and error checks. Progress goes through an
 * anonymous AnalysisJobMonitorObserver, whose preUpdate stops the processors on cancel and notes
 * an error state once. Whether the run succeeds or fails, the tree document proxy is unfrozen, and
 * any error state left at the end becomes a WrappedException, which the base run() turns into a
 * status.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisObserver;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorInfo;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

public class MonteCarloAnalysisJob extends TreeNodeAnalysisJob {
    protected AnalysisObserver monteCarloObserver;

    public MonteCarloAnalysisJob(AnalysisReportInput input) {
        super(input, Messages.MonteCarloAnalysisJob_name);
    }

    protected void title() {
        ConsoleManager.getInstance().getCalcConsole().write(Messages.cmd_MonteCarloAnalysisJob_MonteCarloAnalysis, true);
    }

    @Override
    public void runAnalysis(IProgressMonitor monitor) throws Exception {
        AnalysisNode selectedNode = getAnalysisParams().getSelection().get(0);
        // look up the node again by its tree path
        AnalysisNode selectedNodeClone = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(selectedNode.getTreeDocumentProxy(), TreeNodeProxyUtilities.getTreePath(selectedNode));

        try {
            setup(selectedNodeClone);
            // The same total drives both the monitor and the remaining-time estimate in the
            // progress observer.
            final int totalUnits = monteCarloObserver.getTotalWorkUnits();
            monitor.beginTask(Messages.MonteCarloAnalysisJob_mainTask, totalUnits);
            monitor.subTask(Messages.AnalysisJob_subtask_calculate);
            monteCarloObserver.go(monitor, new AnalysisJobMonitorObserver(this, totalUnits, monitor) {

                @Override
                protected void preUpdate() {
                    // Every update while cancelled throws. shuttingDown makes sure stopProcessors
                    // and the cancelling message happen only on the first of them.
                    if (monitor.isCanceled()) {
                        if( !shuttingDown ) {
                            shuttingDown = true;
                            final MonteCarlo monteCarlo = (MonteCarlo) monteCarloObserver.getAnalysis();
                            monteCarlo.stopProcessors();
                            monitor.subTask(Messages.AnalysisJob_subtask_cancelling);
                        }
                        throw new RuntimeException(Messages.cmd_MonteCarloAnalysisJob_UserCancelledOperation);
                    }
                    // An error only changes the subtask text, once, and does not throw, so the
                    // simulation itself decides how to stop.
                    if( isError() && !shuttingDown ) {
                    	shuttingDown = true;
                        monitor.subTask(Messages.AnalysisJob_subtask_errorHandling);
                    }
                }
            });
        } catch (WrappedException e) {
            // Passed on unchanged so that the base run() handles it with its own error data logic.
            throw e;
        } catch (Exception e) {
            // With no analysis, for example when setupMonteCarloObserver threw on bad parameters,
            // the failure is wrapped with its message.
            if( monteCarloObserver == null || monteCarloObserver.getAnalysis() == null ) {
                throw new WrappedException(Messages.cmd_MonteCarloAnalysisJob_SimulationError + e.getMessage(), e);
            } else {
                // An error that is already recorded keeps its message. Otherwise the exception
                // message is stored and the monitor is cancelled, and the check after finally then
                // raises it.
                if (!isError()) {
                    getErrorData().setErrorMessage(e.getMessage());
                    monitor.setCanceled(true);
                }
                LoggingUtil.getLog().error("", e);
            }
        } finally {
            // Runs even on failure, passing the analysis or null when no observer was created.
            selectedNodeClone.getTreeDocumentProxy().unfreeze(monteCarloObserver == null ? null : monteCarloObserver.getAnalysis() );
        }
        // After finally, any recorded error is raised again as a WrappedException carrying the
        // error details.
        if (isError() || (getErrorData() != null && getErrorData().isError())) {
            monitor.setCanceled(true);
            throw new WrappedException( Messages.cmd_MonteCarloAnalysisJob_SimulationError + getErrorData().getErrorDetails(), new RuntimeException());
        }
    }

    protected void setup(AnalysisNode selectedNode) {
        setupMonteCarloObserver(selectedNode);

        // An error found during setup is only written to the console, without throwing. The error
        // check at the end of runAnalysis is what stops the job.
        if( monteCarloObserver == null || monteCarloObserver.getErrorData() != null && monteCarloObserver.getErrorData().isError() ) {
            final String errorString;
            if( monteCarloObserver.getErrorData().isError()) {
                errorString = monteCarloObserver.getErrorData().getErrorSummary();
            } else {
                errorString = Messages.cmd_MonteCarloAnalysisJob_ErrorRunningAnalysis;
            }
            ConsoleManager.getInstance().getCalcConsole().write(errorString, true);
        }
    }

    /*
     * this method sets up a MonteCarlo object and wraps it in the observer used by the job.
     * if an error occurs the analysis is cleaned up and a runtime exception is thrown.
     */
    protected void setupMonteCarloObserver(AnalysisNode selectedNode) {
        ReportParameters requestParams = getReportDataContext().getReportParameters();
        // Markov nodes add partition sensitivity information to the request parameters before the
        // simulation is built.
        if( selectedNode.getType() == NodeType.MARKOV_NODE ) {
            MarkovStructuralUtil.addMarkovPartSAInfo(requestParams, selectedNode.getTreeNodeMaster());
        }
        final MonteCarlo monteCarlo = new MonteCarlo(selectedNode, requestParams, null, true);
        // Console and variable setup are passed as deferred callbacks, so the thread count is read
        // from the analysis master only when the simulation calls them.
        monteCarlo.setConsoleSetup(Optional.of(() -> setupCalcConsole(monteCarlo.getAnalysisMaster().getNumThreads())));
        monteCarlo.setVariablesSetup(Optional.of(() -> setupVariables()));
        // The observer is not assigned on this path, so runAnalysis sees a null observer and wraps
        // the failure.
        if( monteCarlo.isError() ) {
            monteCarlo.cleanUp();
            throw new RuntimeException( ErrorInfo.ActiveErrors.ACTIVE_BADPARAM.name());
        }
        this.monteCarloObserver = new MonteCarloObserver(monteCarlo);
    }

    @Override
    public AnalysisObserver getAnalysisObserver() {
        return monteCarloObserver;
    }

    /* prepares the simulation for garbage collection */
    @Override
    protected void prepareGC(boolean endOfCalcs) {
        // The base hook runs only at the end of the calculation, while the simulation's own
        // cleanup gets both the true and the false call.
        if( endOfCalcs ) {
            super.prepareGC(endOfCalcs);
        }
        final MonteCarlo monteCarlo = (MonteCarlo) monteCarloObserver.getAnalysis();
        monteCarlo.prepareGC(endOfCalcs);
    }
}
