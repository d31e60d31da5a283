/*
 * Opens the p2 install wizard once the base handler has checked privileges and started the
 * repository preload.
 */
package com.dradalia.treeagepro.app.p2;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;

public class InstallHandler extends PreloadingRepositoryHandler {

    /**
     * Runs the base reachability check, which may show a warning, and then opens the install
     * wizard with the preload job, or with null when the preload is not waited for.
     */
    protected void doExecute(LoadMetadataRepositoryJob preloadJob) {
        serversAvailable();
        getProvisioningUI().openInstallWizard(null, null, preloadJob);
    }

    /**
     * Waits for the preload only when the policy hides repositories.
     */
    protected boolean waitForPreload() {
        return !getProvisioningUI().getPolicy().getRepositoriesVisible();
    }

    /**
     * When the preload is not waited for, authentication prompts and repository events are
     * suppressed.
     */
    protected void setLoadJobProperties(Job loadJob) {
        super.setLoadJobProperties(loadJob);
        if (!waitForPreload()) {
            loadJob.setProperty(LoadMetadataRepositoryJob.SUPPRESS_AUTHENTICATION_JOB_MARKER, Boolean.toString(true));
            loadJob.setProperty(LoadMetadataRepositoryJob.SUPPRESS_REPOSITORY_EVENTS, Boolean.toString(true));

        }
    }

}
