/*
 * Base command handler for p2 actions. It checks whether the user is privileged, offers a
 * privileged restart, and then, under a busy cursor, schedules a metadata repository load before
 * calling the subclass's doExecute. The privilege answer is cached per handler instance after the
 * first query. When waitForPreload is true, doExecute runs on the UI thread only after the load
 * finishes with an OK status. Otherwise the load runs as a hidden background job and doExecute is
 * called at once with null.
 */
package com.dradalia.treeagepro.app.p2;

import com.dradalia.treeagepro.p2.P2Util;
import com.dradalia.treeagepro.core.util.PrivilegeUtils;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.net.URI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract handler that can preload repositories before performing its
 * operation.
 */
abstract class PreloadingRepositoryHandler extends AbstractHandler {

    /**
     * Passed to P2Util.getProvisioningUI on every call.
     */
    private boolean readOnly = false;
    /**
     * Null until the first isPrivileged call. An exception from PrivilegeUtils is cached as false,
     * like a normal negative answer.
     */
    private Boolean privileged = null;

    protected boolean isPrivileged() {
        if (privileged == null) {
            try {
                privileged = PrivilegeUtils.isUserPrivileged();
            } catch (Exception ignore) {
                privileged = false;
            }
        }
        return privileged;
    }

    /**
     * Returns true without testing anything for an unprivileged user. For a privileged user it
     * returns true at the first repository that accepts a connection; if none does, or the list is
     * empty, it shows a warning and returns false.
     */
    protected boolean serversAvailable() {
        URI[] repoList = getProvisioningUI().getRepositoryTracker().getKnownRepositories(getProvisioningUI().getSession());
        if (!isPrivileged()) {
            return true;
        }
        boolean connected = false;

        // stop at the first repository that can be reached
        for (URI uri : repoList) {
            try {

                // Any exception, such as an unsupported scheme or an I/O failure, moves on to the
                // next repository.
                uri.toURL().openConnection().connect();
                connected = true;
                break;

            } catch (Exception ignore) {
            }
        }
        if (!connected) {
            MessageDialog.openWarning(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
                    "Connection error", "Error connecting to update servers");
            return false;
        }
        return true;
    }

    public Object execute(final ExecutionEvent event) {

        // The first isPrivileged call has cached its answer, so once a restart is requested the
        // check below stays false and the command ends. If the user declines the restart,
        // execution continues.
        if (!isPrivileged()) {
            boolean restarting = false;
            restarting = askForPrivileged(getShell());

            if (restarting) {
                if (!isPrivileged()) {
                    return null;
                }
            }

        }
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
            public void run() {
                // preloadRepositories is true unless overridden. Unprivileged users who declined
                // the restart reach the else branch, which offers the restart again.
                boolean preload = preloadRepositories();
                if (preload && isPrivileged()) {
                    doExecuteAndLoad("_SELF_", preload);
                } else {
                    // Yes triggers the privileged restart; No ends the command without further
                    // action.
                    if (MessageDialog.openQuestion(getShell(), "Update Site",
                            "Update site address is empty.\n\nPrivileged permissions may be needed to update the application. Click Yes to try restarting the application with elevated/administrator permissions. \n\nOr, you may try manually adding the remote update locations; go to Help > Install New Plugins and click on Available Software Sites.")) {
                        PrivilegeUtils.restartPlatformPrivileged();
                    }
                }
            }
        });
        return null;
    }

    /**
     * Returns true when a privileged restart was requested and false when the first button was not
     * chosen. Any exception is shown in an error dialog and returns false.
     */
    public static boolean askForPrivileged(Shell shell) {
        try {
            // open returns true only for the first button, so No and Cancel both return false.
            boolean result = MessageDialog.open(
                MessageDialog.QUESTION_WITH_CANCEL,
                shell,
                Messages.PreloadingRepositoryHandler_privilegesRequired_Title,
                Messages.PreloadingRepositoryHandler_privilegesRequired_Text, SWT.NONE);
            if (!result) {
                return false;
            }

            PrivilegeUtils.restartPlatformPrivileged();
            return true;
        } catch (Exception eee) {
            MessageDialog.openError(shell, "Restart error", eee.toString());
            return false;
        }
    }

    void doExecuteAndLoad(String location, boolean preload) {

        if (preload) {
            // Cancels load jobs already running in the p2 load family, so only this load goes on
            // to trigger the operation.
            Job.getJobManager().cancel(LoadMetadataRepositoryJob.LOAD_FAMILY);
            final LoadMetadataRepositoryJob job = new CustomLoadMetadataRepositoryJob(getProvisioningUI());
            // Subclasses such as InstallHandler may add or change properties here.
            setLoadJobProperties(job);
            if (waitForPreload()) {
                job.addJobChangeListener(new JobChangeAdapter() {

                    // done runs on the job's thread. asyncExec moves doExecute onto the UI thread,
                    // and it is skipped if the workbench has closed or the result is not OK.
                    public void done(final IJobChangeEvent event) {
                        if (PlatformUI.isWorkbenchRunning()) {
                            if ((event.getResult()).isOK()) {
                                final IWorkbench workbench = PlatformUI.getWorkbench();
                                workbench.getDisplay().asyncExec(new Runnable() {

                                    public void run() {
                                        doExecute(job);
                                    }
                                });
                            }
                        }
                    }
                });
                // A user job shows its progress to the user while the operation waits for it.
                job.setUser(true);
                job.schedule();
            } else {
                // A system job runs hidden, and doExecute is called right away without waiting for
                // the load.
                job.setSystem(true);
                job.setUser(false);
                job.schedule();
                doExecute(null);
            }
        } else {
            doExecute(null);
        }
    }

    /**
     * Perform the operation.
     *
     * @param loadJob
     */
    protected abstract void doExecute(LoadMetadataRepositoryJob loadJob);

    /**
     * Answer whether a background preload job should be run prior to the
     * operation performing.
     *
     * @return <code>true</code> if repositories should be preloaded,
     *         <code>false</code> otherwise.
     */
    protected boolean preloadRepositories() {
        return true;
    }

    /**
     * Set the properties for the repository loading job.
     *
     * @param job
     */
    protected void setLoadJobProperties(Job job) {
        // Load errors are collected instead of being reported as each occurs, and authentication
        // prompts and repository events are suppressed.
        job.setProperty(LoadMetadataRepositoryJob.ACCUMULATE_LOAD_ERRORS, Boolean.toString(true));
        job.setProperty(LoadMetadataRepositoryJob.SUPPRESS_AUTHENTICATION_JOB_MARKER, Boolean.toString(true));
        job.setProperty(LoadMetadataRepositoryJob.SUPPRESS_REPOSITORY_EVENTS, Boolean.toString(true));
    }

    protected boolean waitForPreload() {
        return true;
    }

    /**
     * Get the provisioning UI to use for the operation.
     *
     * @return the provisioning UI
     */
    protected ProvisioningUI getProvisioningUI() {
        return P2Util.getProvisioningUI(readOnly);
    }

    /**
     * The workbench's modal dialog shell is the parent for every dialog this handler opens.
     */
    protected Shell getShell() {
        return PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
    }

}
