/*
 * Runs at workbench start-up and, unless tests are running, queues a tutorial job on the UI
 * thread.
 */
package com.dradalia.treeagepro.tutorials;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class Startup implements IStartup {

    @Override
    public void earlyStartup() {
        if (PlatformUI.getTestableObject().getTestHarness() != null) {
            // Executing tests
            return;
        }

        Display.getDefault().asyncExec(() -> {
            // Copies read-me pages into a new project only if the workspace is empty, and copies
            // tutorials only if the examples project is missing.
            final TutorialsManageJob job = new TutorialsManageJob(true, false);
            job.schedule();
        });
    }
}
