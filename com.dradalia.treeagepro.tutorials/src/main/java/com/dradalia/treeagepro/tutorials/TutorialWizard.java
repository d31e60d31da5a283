/*
 * Asks the user where the example models should go. On OK, it schedules a job that force-copies
 * the tutorials into either the default examples project or a newly named one. The dialog's path
 * picks the target through an overridden getExampleModelsProject, and a listener opens that
 * project once the job is done. The method returns null and disposes its temporary shell.
 */
package com.dradalia.treeagepro.tutorials;

import java.io.InputStream;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class TutorialWizard {
    public TutorialWizard() {
    }

    public InputStream getFileContents() {
        // A shell with no parent hosts the dialog; the finally block disposes it.
        Shell shell = new Shell();
        TutorialsPathDialog dialog = new TutorialsPathDialog(shell);
        try {
            if (dialog.open() == Window.OK) {
                Optional<String> path = dialog.getPath();
                TutorialsManageJob job = new TutorialsManageJob(false, true) {

                    @Override
                    protected IProject getExampleModelsProject() {
                        // An empty path means the user chose to replace the existing models, so
                        // the default examples project is the target.
                        return path.isEmpty() ? super.getExampleModelsProject() //
                                : ResourcesPlugin.getWorkspace().getRoot().getProject(path.get());
                    }

                };
                job.schedule();
                job.addJobChangeListener(new JobChangeAdapter() {
                    @Override
                    public void done(IJobChangeEvent event) {
                        try {
                            // Passing a null monitor opens the project without reporting progress.
                            job.getExampleModelsProject().open(null);
                        } catch (CoreException e) {
                            // nothing to do
                        }
                    }
                });
            }
        } catch (Exception e) {
            // nothing to do
        } finally {
            shell.dispose();
        }
        return null;
    }

}
