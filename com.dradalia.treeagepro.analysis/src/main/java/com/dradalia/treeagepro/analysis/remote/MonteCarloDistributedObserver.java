/*
 * Reports a distributed Monte Carlo run's progress to an IProgressMonitor and shuts the remote
 * analysis down when the run ends. go creates a fresh inner observer for the iteration count and
 * passes it to the inherited go, which calls its update. Cancel or an analysis error finalizes the
 * remote analysis once, through the job, and then throws on every later update. A null progress
 * marks completion and also finalizes it.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.rmi.RemoteException;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class MonteCarloDistributedObserver extends MonteCarloObserver {
    private Observer internal_observer;
    private MonteCarloDistributedJob job;

	public MonteCarloDistributedObserver(MonteCarloDistributedJob job, MonteCarlo analysis, AnalysisParams aparams, AnalysisParams param) {
		super((MonteCarlo)analysis, aparams, param);
		this.job = job;
    }
	
	public void go(IProgressMonitor monitor, int iterations) {		
        // A new observer per call resets the counters, the interval and the shutdown flag.
        internal_observer = new DistributedObserver(monitor, iterations);
        super.go(monitor, internal_observer);		
    }
    
    private class DistributedObserver implements Observer {
        int countDown = 0;
        int updates = 0;
        int feedbackInterval = 1;  //how often the observer will update in relation to the iterations (at 1, it will update for each iteration)  
        private boolean shuttingDown = false;
        private IProgressMonitor monitor;
        private int units;
        private String update;
 
        public DistributedObserver(IProgressMonitor monitor, int units) {
            this.monitor = monitor;
            this.units = units;
            // Only {0} appears in the pattern, so the later NLS.bind arguments do not show in the
            // text.
            update = "Iteration {0} of " + units + ": \n";    
        }
 
        @Override
        public void update(Observable observable, Object progress) {
            // are we canceling?
            if (monitor.isCanceled()) {
                // Limits stopProcessors and finalizeAnalysis to one call, while the exception
                // below still fires on each update after cancel.
                if (!shuttingDown) {  // minimize repeat attempts to shutdown
                    shuttingDown = true;
                    getAnalysis().getAnalysisMaster().stopProcessors();
    				monitor.subTask("Messages.AnalysisJob_subtask_cancelling");
    				try {
						job.getDistributedAnalysis().finalizeAnalysis();
					} catch (RemoteException e) {
						LoggingUtil.getLog().error("", e); //$NON-NLS-1$
					}
                }
                throw new RuntimeException("Messages.cmd_MonteCarloAnalysisJob_UserCancelledOperation");
            }
 
            // is error?
            else if (getAnalysis().isError()) {
                if (!shuttingDown) {  // minimize repeat attempts to shutdown
                    shuttingDown = true;
                    monitor.subTask("Messages.AnalysisJob_subtask_errorHandling");
    				try {
						job.getDistributedAnalysis().finalizeAnalysis();
					} catch (RemoteException e) {
						LoggingUtil.getLog().error("", e); //$NON-NLS-1$
					}
                }
                throw new RuntimeException("Messages.cmd_MonteCarloAnalysisJob_ErrorInAnalysis");
            }
 
            // update monitor
            double durationMS = getDurationMS();
            double delta = storeDurationMS()-durationMS;
            if (progress!=null) {
                int granularity = ((Number)progress).intValue();
                
                // At least one unit is reported even for a zero or negative granularity, though
                // updates adds the raw value.
                monitor.worked(Math.max(granularity,1));
                countDown++;
                updates+=granularity;
                if (countDown==feedbackInterval) {  // how often to write to screen
                    // Each quick report doubles the interval, so text appears after 1, 2, 4, 8
                    // notifications and so on; it never shrinks again.
                    if (delta<500) {  // updates are arriving quickly, so report less often
                        feedbackInterval*=2;
                    }
                    countDown = 0;
                    int totalUpdates = Math.min(units, updates);
                    // With units 1000 and 250 done this is 750/2500 = 0.3; the divisor is a
                    // double, so zero done units gives an infinite or NaN ratio rather than an
                    // exception.
                    double ratioIncomplete = (units - totalUpdates)/(double)(totalUpdates*10);
                    // Truncating to int and dividing by 100 leaves two decimal places; a
                    // non-positive estimate shows as ?.?? instead.
                    double guessRemainingDuration = (int)(getDurationMS()*ratioIncomplete)/100.0;
                    monitor.subTask(NLS.bind(update, (Object[])(new Object[]{ totalUpdates, getDurationSec(),
                        ((guessRemainingDuration>0?guessRemainingDuration:"?.??"))  //$NON-NLS-1$
                        })));
                }
            } else {
                monitor.subTask(NLS.bind(update,(Object[])(new Object[]{ units, getDurationSec(), 0 })));
				try {
					job.getDistributedAnalysis().finalizeAnalysis();
				} catch (RemoteException e) {
					LoggingUtil.getLog().error("", e); //$NON-NLS-1$
					// Here, unlike the cancel and error paths, a failed finalize is rethrown as a
					// storage error.
					throw new RuntimeException("Messages.cmd_MonteCarloAnalysisJob_ErrorInStorage");
				}
            }
        }

        private Object getDurationSec() {
            return 0;
        }

        private double storeDurationMS() {
            return 0.0;
        }

        private double getDurationMS() {
            return 0.0;
        }
    }
}
