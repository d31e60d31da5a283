/*
 * Command handler that creates a new project in a folder the user picks. It starts the folder
 * dialog in the workspace location, or in a subfolder named by the "project_name" context
 * variable, which it creates first if needed. It rejects that starting folder and any folder that
 * already holds a ".project" file, and asks before using a non-empty one. It hands the folder to
 * ResourcesManager.createProject and records the new project's name in the event's parameter map.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateProjectHandler extends AbstractProjectHandler {

    public static final String PARAM_PROJECT_NAME = "project_name";
    public static final String STATUS_PROJECT = "project";

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        DirectoryDialog dialog = new DirectoryDialog(window.getShell());
        dialog.setText(Messages.cmd_CreateProjectHandler_CreateProject);
        dialog.setMessage(Messages.cmd_CreateProjectHandler_ChooseDirectory);

        IPath defaultPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        // Optional; when present the start folder becomes workspace/name and is created with
        // mkdir, one level only.
        String projectName = (String) HandlerUtil.getVariable(event, PARAM_PROJECT_NAME);
        if (projectName != null) {
            defaultPath = defaultPath.append(projectName);
            if (!defaultPath.toFile().exists()) {
                defaultPath.toFile().mkdir();
            }
        }
        dialog.setFilterPath(defaultPath.toFile().getAbsolutePath());
        File fullPath = null;
        String projectDir = null;
        // Reopens the dialog each time the user picks exactly the start folder; Cancel returns
        // null and ends the loop, which the check below turns into a quiet return.
        while ((projectDir = dialog.open()) != null) {
            fullPath = new File(projectDir);
            if (!fullPath.equals(defaultPath.toFile())) {
                break;
            }
            MessageDialog.openError(window.getShell(), Messages.cmd_CreateProjectHandler_CreateProject, Messages.cmd_CreateProjectHandler_YouShouldSelectDirectoryDiffThanWorkspace);
        }
        if (projectDir == null) {
            return null;
        }

        // A ".project" file means the folder is already a project, so nothing is created.
        if (new File(fullPath, ".project").exists()) {
            MessageDialog.openError(window.getShell(), Messages.cmd_CreateProjectHandler_CreateProject, Messages.cmd_CreateProjectHandler_ProjectAlreadyExists);
            return null;
        }
        // A folder with any entries needs an explicit Yes, with the chosen path shown in the
        // question.
        if (fullPath.list().length > 0) {
            if (!MessageDialog.openQuestion(window.getShell(), Messages.cmd_CreateProjectHandler_CreateProject, NLS.bind(Messages.cmd_CreateProjectHandler_confirmNonEmptyProjectFolder,
                    projectDir))) {
                return null;
            }
        }

        try {
            IProject project = ResourcesManager.getInstance().createProject(projectDir, null);
            if (project != null) {
                // The created project's name is put into the event's own parameter map under
                // "project", the only output this handler gives besides a null return.
                event.getParameters().put(STATUS_PROJECT, project.getName());
            }
        } catch (CoreException e) {
            throw ErrorHandler.wrap(e);
        } catch (UnsupportedOperationException e) {
            // ignore
        }
        return null;
    }

    /**
     * This handler attaches no condition to being enabled.
     */
    @Override
    protected boolean getEnableCondition() {
        return true;
    }
}
