package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.report.l10n.Messages;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * AnalysisJobMonitorObserver provides a class to abstract some common functionality used by analysis jobs.
 * <p/>
 * Implementations supply the common update-to-monitor code: time checking
 * to avoid feedback overload, unit update notifications, iteration update notifications, subtask text construction.
 */
abstract class AnalysisJobMonitorObserver implements Observer {
	private final AnalysisJob analysisJob;
	private final int units;
	private final String update;
	/**
	 * countDown counts calls since the last text refresh. feedbackInterval is how many calls apart
	 * the refreshes are.
	 */
	private int countDown = 0;
	private int updates = 0;
	private int feedbackInterval = 1;
	protected final IProgressMonitor monitor;
	protected boolean shuttingDown = false;

    protected abstract void preUpdate();

	AnalysisJobMonitorObserver(AnalysisJob analysisJob, int units, IProgressMonitor monitor) {
		this.analysisJob = analysisJob;
		this.units = units;
		this.monitor = monitor;
		// {0} is the completed units, {1} the elapsed seconds and {2} the estimated remaining
		// seconds. The total is fixed at construction.
		this.update =  "Iteration {0} of " + units + ": \n" + Messages.AnalysisJob_subtask_timer + " {1} sec \t\t" + Messages.AnalysisJob_subtask_timerRemain + " {2} sec";
	}

    /**
     * updates the monitor for progress, makes use of the below as well:
     * preUpdate, method implemented by a subclass with a sub-task indicator or error handling capability.
     *         preUpdate will be called every iteration.
     * work done supplied by simulation after each iteration
     * totalUnitsDone maintained, and used to calculate per unit processing time.
     * feedback interval used to prevent excessive interupting of the simulation for update to monitors.
     */
    @Override
	public void update(Observable o, Object arg) {
		preUpdate();
		if (arg != null) {
			int wd = ((Number) arg).intValue();
			monitor.worked(wd);
			updates = updates + wd;
			countDown++;
			// Work is passed to the monitor on every call, but the text is refreshed only every
			// feedbackInterval calls.
			if (countDown != feedbackInterval) {
				return;
			}
			countDown = 0;
			double lastTime = analysisJob.getDurationMS();
			double runtime = analysisJob.storeDurationMS() - lastTime;
			// Refreshes less than 500 ms apart double the interval (1, 2, 4, ...). The interval
			// never shrinks.
			if (runtime < 500.0) {
				feedbackInterval *= 2;
			}
			int iterationsCompleted = updates;
			// Example: 4000 ms for 20 of 100 units gives 4000 * 80 / 20 / 1000 = 16.00 sec. A
			// non-positive estimate shows "?.??".
			final double remainTime = 1.0 * analysisJob.getDurationMS() * (units - iterationsCompleted) / iterationsCompleted
					/ 1000.0;
			final String remainTimeStr = remainTime > 0.0 ? String.format("%.2f", remainTime) : "?.??";					
			monitor.subTask(NLS.bind(update, new Object[] { iterationsCompleted, analysisJob.getDurationSec(),  remainTimeStr}));
		} else {
			// A null argument reports all units done with zero seconds remaining.
			monitor.subTask(NLS.bind(update, new Object[] { units, analysisJob.getDurationSec(), 0 }));
		}
	}

}
