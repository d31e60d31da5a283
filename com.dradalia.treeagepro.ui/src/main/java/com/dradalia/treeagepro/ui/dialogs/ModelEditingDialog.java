/*
 * Base dialog for editors that change a TreeDocument. Subclasses supply the document and the edit
 * in updateModel(), and pressing OK runs that edit as an AbstractEMFOperation on the document's
 * editing domain through the workbench operation history. The dialog closes only when the
 * operation reports an OK status. Any other status is shown in an error box and the dialog stays
 * open. When lock is true, the OK button is disabled so no edit can be applied.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class ModelEditingDialog extends Dialog {
    protected final boolean lock;

    public ModelEditingDialog(Shell parentShell, boolean lock) {
        super(parentShell);
        this.lock = lock;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        // The OK button exists only after the superclass has built the button bar, so it can be
        // disabled here but not earlier.
        super.getButton(IDialogConstants.OK_ID).setEnabled(!lock);
        return buttonBar;
    }

    protected abstract void updateModel();

    protected abstract TreeDocument getTreeDocument();

    private IStatus updateWithTransaction() {
        // The editing domain is looked up from the subclass's document, so getTreeDocument() must
        // return an element attached to a transactional editing domain before OK is pressed.
        AbstractEMFOperation mergeOp = new AbstractEMFOperation(TransactionUtil.getEditingDomain(getTreeDocument()), "update model") {
            protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                try {
                    // Exceptions thrown by the subclass edit become an ERROR status carrying their
                    // localized message, so they end up in the error box instead of escaping the
                    // dialog.
                    updateModel();
                } catch (Exception e) {
                    return new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e);
                }
                return Status.OK_STATUS;
            }
        };

        IStatus status;
        try {
            // Running through the operation history registers the change there, with no progress
            // monitor and no UI info.
            status = OperationHistoryFactory.getOperationHistory().execute(mergeOp, null, null);
        } catch (ExecutionException e) {
            LoggingUtil.getLog().error("", e);
            // An ExecutionException is logged and wrapped the same way as an update failure, so
            // okPressed handles both cases alike.
            status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e);
        }
        return status;
    }

    @Override
    protected void okPressed() {
        IStatus status;
        status = this.updateWithTransaction();
        // isOK() is true only for OK severity, so any other status keeps the dialog open with the
        // user's input still in place.
        if (status.isOK()) {
            super.okPressed();
        } else {
            MessageDialog.openError(getShell(), Messages.dlg_BaseTerminalDialog_error, status.getMessage());
        }
    }
}
