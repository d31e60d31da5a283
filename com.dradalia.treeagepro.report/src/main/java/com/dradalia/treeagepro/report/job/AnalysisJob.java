/*
 * Runs an analysis as an Eclipse background job. It times the subclass's runAnalysis, prints the
 * duration to the calculation console and maps each failure to an IStatus. Later, storeData saves
 * the results to a temporary database and records that database's path in the report parameters.
 * Subclasses plug in through getAnalysisObserver, which supplies error data and the database, and
 * through hooks such as prepareGC and postStoreData. The stopwatch is created only by startTimer,
 * so storeDurationMS, stopTimer and getDurationString need startTimer to run first.
 */
package com.dradalia.treeagepro.report.job;

import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.dradalia.treeagepro.analysis.AnalysisObserver;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.report.util.AnalysisErrorHandler;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public abstract class AnalysisJob extends Job implements AnalysisErrorHandler{
    private final IReportContextInput<?> reportDataContext;
    private long durationMS;
    private Stopwatch stopwatch;

    public AnalysisJob(IReportContextInput<?> reportDataContext, String name) {
        super(name);
        this.reportDataContext = reportDataContext;
        // A LONG-priority user job runs behind short jobs and is shown to the user with progress
        // feedback.
        setPriority(LONG);
        setUser(true);
    }

    public IReportContextInput<?> getReportDataContext() {
        return reportDataContext;
    }

    protected void setDatabasePath(String path) {
        // Does nothing when the context or its parameters are null, so a context-free job can
        // still call this.
        if (reportDataContext != null) {
            if (reportDataContext.getReportParameters() != null) {
                reportDataContext.getReportParameters().putDataProviderParameter("databasePath", path);
            }
        }
    }

    /**
     * startTimer and stopTimer bracket only runAnalysis. When runAnalysis throws, the duration is
     * not printed, and durationMS keeps whatever storeDurationMS last stored.
     */
    public IStatus run(IProgressMonitor monitor) {

        IStatus status = null;
        try {
            startTimer();
            runAnalysis(monitor);
            stopTimer();
            String timeStr = NLS.bind(Messages.cmd_AnalysisJob_analysisJobDuration, getDurationString());
            ConsoleManager.getInstance().getCalcConsole().write(timeStr, true, new Object[]{null});
            LoggingUtil.getLog().info(timeStr);
        } catch (WrappedException.WrappedNodeException e) {
            // Caught before the general WrappedException so that node errors go straight to the
            // shared error reporting.
            status = this.checkCalculationErrors(e.getErrorData());
        } catch (WrappedException e) {
            ConsoleManager.getInstance().getCalcConsole()
                    .write(Messages.cmd_AnalysisJob_analysisError + e.getCause().getMessage(), true);
            LoggingUtil.getLog().error("", e.getCause());
            status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.report", e.getCause().getMessage());
            // When the observer holds calculation error data, the status built from it replaces
            // the generic cause-message status.
            if (getErrorData() != null) {
                status = checkCalculationErrors(getErrorData());
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            ConsoleManager.getInstance().getCalcConsole()
                    .write(Messages.cmd_AnalysisJob_analysisError + e.getMessage(), true);
            status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.report", e.getMessage());

        } finally {
            // prepareGC has its own try so that a failure there is only logged and monitor.done()
            // still runs.
            try {
                prepareGC(true);
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
            monitor.done();
        }
        // Any error status wins. Without one, a monitor cancelled during the run gives
        // CANCEL_STATUS, and otherwise OK_STATUS.
        if (status != null) {
            return status;
        }
        return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
    }

    /* check for calculation errors */
    @Override
    public IStatus checkCalculationErrors(CalculationErrorData errorData) {
        ConsoleManager.getInstance().getCalcConsole()
            .write(Messages.cmd_AnalysisJob_analysisError + errorData.getErrorDetails(),true);
        // The details go to the console on every call, but the ERROR status is returned only once
        // for each errorData. Later calls get CANCEL, so the same error is not raised to the user
        // twice.
        if (errorData.errorShown()) {
            return new Status(IStatus.CANCEL, "com.dradalia.treeagepro.report", "No details available");
        } else {
            errorData.setErrorShown(true);
            return new Status(IStatus.ERROR, "com.dradalia.treeagepro.report", errorData.getErrorDetails());
        }
    }

    public abstract void runAnalysis(IProgressMonitor monitor) throws Exception;

    /*
     * Sub Class overrides this if it has an AnalysisObserver
     */
    public boolean isError() {
        // With no observer or no analysis this reports an error, so the base class and subclasses
        // without an observer always count as failed here.
        AnalysisObserver observer = getAnalysisObserver();
        return observer == null || observer.getAnalysis() == null || observer.getAnalysis().isError();
    }

    public CalculationErrorData getErrorData() {
        AnalysisObserver observer = getAnalysisObserver();
        return observer == null ? null : observer.getErrorData();
    }

    public double getDurationMS() {
        return durationMS;
    }

    public synchronized long storeDurationMS() {
        // Reads the elapsed time without stopping the watch. AnalysisJobMonitorObserver calls it
        // during the run to measure the time between progress updates.
        durationMS = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        return durationMS;
    }

    public synchronized void startTimer() {
        stopwatch = Stopwatch.createStarted();

    }

    public synchronized void stopTimer() {
        storeDurationMS();
        stopwatch.stop();

    }

    public synchronized double getDurationSec() {
        // Truncates to hundredths. For example 12345 ms becomes 1234, then 12.34 seconds, and
        // 12349 ms also gives 12.34.
        return ( (int)(durationMS / 10)) / 100.0;
    }

    public synchronized String getDurationString() {
        return stopwatch.toString();
    }

    public void storeData(IProgressMonitor monitor, ReportParameters parameters) {
        // An error is only logged here, and saving still goes ahead.
        if( isError() ) {
            LoggingUtil.getLog().error("Analysis error - data not created");
        }
        try {
            /* make sure timer info in comment is the latest */
            final String addCom = (String) parameters.getDataProviderParameters().get("analysisComment");
            if (addCom != null) {
                final String com;
                // "None" clears the user's text, and any other text follows a blank line. With
                // 12.34 s and "Base case" the result is the timer label, " 12.34 sec", two
                // newlines and "Base case".
                if (addCom.equals("None"))
                    com = "";
                else
                    com = "\n\n" + addCom;

                final String timer = Messages.AnalysisJob_subtask_timer + " " + getDurationSec() + " sec";
                parameters.getDataProviderParameters().put("analysisComment", timer + com);
            }
            monitor.subTask(Messages.cmd_AnalysisJob_SavinfAnalisysResult);
            Stopwatch dbCreateWatch = Stopwatch.createStarted();
            // create database
            DatabaseManager mgr = getTempDatabase(parameters, monitor);
            final String time = NLS.bind(Messages.cmd_AnalysisJob_analysisSavingDuration, dbCreateWatch.stop());
            ConsoleManager.getInstance().getCalcConsole().write(time, true, new Object[]{null});
            // A null manager skips recording a path. postStoreData is still called, with null.
            if (mgr != null) {
                final String databasePath = mgr.getDatabasePath();
                setDatabasePath(databasePath);
                monitor.subTask(Messages.cmd_AnalysisJob_TemporaryFile + databasePath);
                LoggingUtil.getLog().info("Database path: {}", databasePath);
            }
            postStoreData(mgr);
        } catch (Exception e) {
            LoggingUtil.getLog().error("Failed to create database", e);
            // Rethrows checked exceptions wrapped as unchecked ones, so callers see the failure
            // after it has been logged.
            throw Throwables.propagate(e);
        } finally {
            // Called with false, which is distinct from the true passed at the end of run, so
            // subclasses can keep data needed later.
            prepareGC(false);
        }
    }

    /*
     * after store data is called, this will be called, Sub-classes can override.
     */
    protected void postStoreData(DatabaseManager mgr) throws Exception {
    }

    /*
     * override in subclasses that use textconsole
     */
    protected void setupCalcConsole(int numthreads) {
    }

    /*
     * override in subclasses with variables
     */
    protected void setupVariables() {
    }

    /*
     * this will be called at the end of a calculation to prepare for garbage collection.
     * subclasses can over-ride this to nullify structures
     */
    protected void prepareGC(boolean endOfCalcs) {
    }

    protected AnalysisObserver getAnalysisObserver() {
        // The default of null makes isError return true, makes getErrorData and getTempDatabase
        // return null, and skips the error-data step in run.
        return null;
    }

    /*
     * get TempDatabase from observer. If there is no observer, return null.
     */
    protected DatabaseManager getTempDatabase(ReportParameters parameters, IProgressMonitor monitor) throws Exception {
        AnalysisObserver observer = getAnalysisObserver();
        return observer == null ? null : observer.getTempDatabase(parameters, monitor);
    }

    /*
     * Clears the report input when the job is finished.
     */
    public void clear() {
        // Only an AnalysisReportInput context is cleared, and other context types are left alone.
        if (reportDataContext instanceof AnalysisReportInput) {
            ((AnalysisReportInput) reportDataContext).clear();
        }
    }

}
