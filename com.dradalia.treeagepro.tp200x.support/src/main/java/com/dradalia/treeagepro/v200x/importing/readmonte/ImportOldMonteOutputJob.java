/*
 * An Eclipse Job built from an old and a new file path, an extract option and a preference store,
 * which runs itself once on the constructing thread before the constructor returns. The
 * constructor reads two collapse thresholds from the store and builds its own progress monitor
 * whose cancellation also cancels this job. That monitor is passed to run and exposed through a
 * getter, along with both paths. run returns OK_STATUS, or logs the exception and returns
 * CANCEL_STATUS.
 */
package com.dradalia.treeagepro.v200x.importing.readmonte;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

public class ImportOldMonteOutputJob extends Job {

    private String oldFilePath;
    private String newFilePath;
    private NullProgressMonitor nullProgressMonitor;
    private TreeDocumentProxyImporter treeDocumentImporter;
    private boolean hideCloneCopies;
    private int extractOption;
    public static int OPTION_NONE = 0;
    private int dynamicCollapseThreshold;
    private int hardCollapseThreshold;

	/**
	 * store must be non-null, because getInt is called on it before anything else can fail.
	 */
	public ImportOldMonteOutputJob(String oldFilePath, String newFilePath, int extractOption, IPreferenceStore store) throws IOException {
        // Job name, which Eclipse progress views display for this job.
        super("Open old file");
        this.oldFilePath = oldFilePath;
        this.newFilePath = newFilePath;
        this.extractOption = extractOption;

        // getInt gives the store's default for the key, or 0 if no default is registered, so an
        // absent key yields 0 here.
        this.dynamicCollapseThreshold = store.getInt("dynamicCollapseNodeThresh");
        this.hardCollapseThreshold = store.getInt("hardCollapseNodeThresh");

        // Unlike the plain NullProgressMonitor, this one keeps the task name, total work and
        // accumulated work; subTask is still ignored.
        this.nullProgressMonitor = new NullProgressMonitor() {
            // Own flag read by isCanceled, starting false on each new monitor.
            boolean canceled = false;
            private int worked;
            private int totalWork;
            private String name;

            @Override
            public void beginTask(String name, int totalWork) {
                this.name = name;
                this.totalWork = totalWork;
            }

            // cancel() is the enclosing Job's method and is called for any argument, so
            // setCanceled(false) also requests job cancellation.
            @Override
            public void setCanceled(boolean canceled) {
                this.canceled = canceled;
                // Cancelling the monitor also cancels the enclosing job.
                cancel();
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            @Override
            public void subTask(String s) {
            }

            // The cast truncates each call separately, so three calls of 0.5 add 0 to worked.
            @Override
            public void internalWorked(double work) {
                worked += (int) work;
            }

            // Snaps worked to the total from beginTask even if fewer units were reported; before
            // beginTask both are 0.
            @Override
            public void done() {
                worked = totalWork;
            }
        };
        // Calling run directly rather than scheduling the job blocks the constructor until run
        // finishes, and the returned status is dropped.
        run(nullProgressMonitor);

    }

	@Override
	protected IStatus run(IProgressMonitor monitor) {
	        // The monitor is never consulted here, so cancelling it does not interrupt this body.
	        try {
                Runtime.getRuntime().freeMemory();
            }
            catch (Exception e1) {
                LoggingUtil.getLog().error("", e1);
                return Status.CANCEL_STATUS;
            }

            return Status.OK_STATUS;
    }

    /**
     * Returns null in every case, so any caller must cope with a null importer.
     */
    private MonteOutputImporter openFile() throws FileNotFoundException, IOException {
        return null;
    }

    public String getOldFilePath() {
        return oldFilePath;
    }

    /**
     * The same instance given to run, so cancelling through it cancels this job.
     */
    public NullProgressMonitor getNullProgressMonitor() {
        return nullProgressMonitor;
    }

    public String getNewFilePath() {
        return newFilePath;
    }
}
