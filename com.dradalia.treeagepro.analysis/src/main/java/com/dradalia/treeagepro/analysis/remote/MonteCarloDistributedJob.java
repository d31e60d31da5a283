/*
 * Runs one Monte Carlo batch on a remote worker. setup builds a MonteCarloDistributed analysis and
 * an observer, run drives the observer with the progress monitor, and getResults returns the
 * analysis output afterwards. Errors raised after the observer and its analysis exist cancel the
 * monitor and record a message, while earlier errors are rethrown as WrappedException. The tree
 * document proxy is unfrozen on every path through run.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.ErrorInfo;
import com.dradalia.treeagepro.util.WrappedException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Methods for performing remote Monte Carlo analysis.
 */
public class MonteCarloDistributedJob extends DistributedAnalysisJob {

	private MonteCarloDistributedObserver monteCarloObserver;

	private MonteBatchParams batchParams;

	public MonteCarloDistributedJob(String name, DistributedAnalysis distributedAnalysis, AnalysisNode node, ReportParameters reportParameters, MonteBatchParams batchParams) {
		super(name, distributedAnalysis, node, reportParameters);
		this.batchParams = batchParams;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		int startSample = batchParams.getThisBatchStart();
		// Batch start is zero-based and the end is exclusive, so the console shows a one-based
		// inclusive range: start 0 with size 250 prints [1 - 250].
		int endSample = startSample + batchParams.getThisBatchSize();
		ConsoleManager.getInstance().getCalcConsole().write(String.format("Monte Carlo Analysis [%d - %d]", startSample + 1, endSample), true);

		try {
			setup();

			// The observer's total work units size the monitor task, and one unit is marked done
			// for initialisation before the calculation starts.
			int totalWork = monteCarloObserver.getTotalWorkUnits();
			monitor.beginTask("Messages.MonteCarloAnalysisJob_mainTask", totalWork);

			monitor.subTask("Messages.AnalysisJob_subtask_init");
			monitor.worked(1);

			monitor.subTask("Messages.AnalysisJob_subtask_calculate");
			monteCarloObserver.go(monitor, totalWork);
		}
		catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			// Once an analysis exists, the error is recorded instead of thrown, but only if the
			// analysis has not already flagged its own error, so an earlier message is kept.
			if (monteCarloObserver != null && monteCarloObserver.getAnalysis() != null) {
				if (!isError()) {
					getErrorData().setErrorMessage(e.getMessage());
					monitor.setCanceled(true);
				}
			} else {
				// With no analysis the exception leaves run. A WrappedException is passed on
				// unchanged, and anything else is wrapped with its message appended.
				if (e instanceof WrappedException) {
					throw (WrappedException) e;
				} else {
					throw new WrappedException("Messages.cmd_MonteCarloAnalysisJob_SimulationError" + e.getMessage(), e);
				}
			}
		}
		finally {
			// Runs even when an exception propagates, and passes null when setup failed before the
			// observer was created.
			getNode().getTreeDocumentProxy().unfreeze(monteCarloObserver == null ? null : monteCarloObserver.getAnalysis());
		}

		// don't generate output if analysis had an error.
		if (isError()) {
			// Reaching this point means the observer exists, because a failure before its creation
			// is rethrown above. Either the analysis flag or the observer's error data cancels the
			// monitor.
			monitor.setCanceled(true);
		} else if (getErrorData() != null && getErrorData().isError()) {
			monitor.setCanceled(true);
		}

		monitor.isCanceled();

		// Always returns OK; the outcome travels through the cancelled monitor and the error data,
		// not through the status.
		return Status.OK_STATUS;
	}

	private void setup() {
		MonteCarloDistributed monteCarloDistributed = new MonteCarloDistributed(getNode(), getReportParameters(), batchParams);
		// Bad parameters clean up the analysis and abort with the ACTIVE_BADPARAM name as the
		// message. Because no observer exists yet, run wraps and rethrows this.
		if (monteCarloDistributed.isError()) {
			monteCarloDistributed.cleanUp();
			throw new RuntimeException(ErrorInfo.ActiveErrors.ACTIVE_BADPARAM.name());
		}

		monteCarloObserver = new MonteCarloDistributedObserver(this, monteCarloDistributed, null, null);

		// Errors reported by the observer are only written to the calculation console, and setup
		// still returns normally, so run goes on to the calculation.
		if (monteCarloObserver == null || monteCarloObserver.getErrorData() != null && monteCarloObserver.getErrorData().isError()) {
			String msg;
			if (monteCarloObserver.getErrorData().isError()) {
				msg = monteCarloObserver.getErrorData().getErrorSummary();
			} else {
				msg = "Messages.cmd_MonteCarloAnalysisJob_ErrorRunningAnalysis";
			}
			ConsoleManager.getInstance().getCalcConsole().write(msg, true);
		}
	}

	public CalculationErrorData getErrorData() {
		return (monteCarloObserver == null ? null : monteCarloObserver.getErrorData());
	}

	public boolean isError() {
		// Throws NullPointerException if the observer has not been created yet.
		return monteCarloObserver.getAnalysis().isError();
	}

	protected void prepareGC(boolean onCompletion) {
		monteCarloObserver.getAnalysis().prepareGC(onCompletion);
	}

	public MonteCarloDistributedOutput getResults() {
		// The casts assume the observer's analysis is the MonteCarloDistributed built in setup and
		// that its output is a MonteCarloDistributedOutput.
		return (MonteCarloDistributedOutput) ((MonteCarloDistributed)monteCarloObserver.getAnalysis()).getMonteCarloOutput();
	}

}
