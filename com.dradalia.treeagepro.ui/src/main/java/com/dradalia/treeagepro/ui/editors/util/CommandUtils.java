/*
 * Static helpers for running commands from the UI. executeCommandWithBadStatusHandle runs a
 * transactional command through the global operation history. It converts an ExecutionException
 * into an ERROR status and shows an error dialog for any status that is not OK. executeCommandById
 * runs a workbench command through the IHandlerService. It logs every checked failure and never
 * passes it to the caller. getCategoryEmptyStatus builds the ERROR status used in the first case.
 */
package com.dradalia.treeagepro.ui.editors.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Utilities for command works.
 *
 */
public final class CommandUtils {

    private CommandUtils() {
    }

    /**
     * @return error status when category was empty.
     */
    public static Status getCategoryEmptyStatus(Exception exception) {
        // The status has severity ERROR, uses the UI plugin id and carries the given exception as
        // its cause.
        return new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", Messages.dlg_CommandUtils_emptyCategory, exception);
    }

    public static void executeCommandWithBadStatusHandle(IWorkbenchPart part, AbstractTransactionalCommand transactinalCommand) {
        IStatus status;
        try {
            // Runs with a null monitor and null adapter info. Going through the operation history
            // lets a successful command be undone.
            status = OperationHistoryFactory.getOperationHistory().execute(transactinalCommand, null, null);
        } catch (ExecutionException e) {
            // The exception becomes a non-OK status, so it reaches the same dialog below.
            status = getCategoryEmptyStatus(e);
        }
        if (!status.isOK()) {
            // A null part gives the dialog a null parent shell.
            MessageDialog.openError(part == null ? null : part.getSite().getShell(), Messages.dlg_CommandUtils_badStatus,
                    Messages.dlg_CommandUtils_badStatus);
        }
    }

    public static void executeCommandById(String id) {
        IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
        try {
            // Runs with no triggering event. Each of the four checked exceptions is logged with an
            // empty message.
            handlerService.executeCommand(id, null);
        } catch (ExecutionException e) {
            LoggingUtil.getLog().error("", e);
        } catch (NotDefinedException e) {
            LoggingUtil.getLog().error("", e);
        } catch (NotEnabledException e) {
            LoggingUtil.getLog().error("", e);
        } catch (NotHandledException e) {
            LoggingUtil.getLog().error("", e);
        }
    }

}
