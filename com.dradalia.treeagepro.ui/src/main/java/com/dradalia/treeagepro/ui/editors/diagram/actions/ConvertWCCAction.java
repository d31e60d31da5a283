/*
 * Base for actions that switch a tree document's WCC setting. The subclass supplies the target
 * value through isWCCEnabled. getCommand wraps a transactional command that writes this value as
 * the "wccEnabled" boolean of the document's active preferences set and then commits that
 * document's preferences. The document is read from the element of the active diagram view, both
 * when the editing domain is looked up and again when the command executes. convertFailed gives
 * subclasses a shared warning dialog for a failed conversion.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class ConvertWCCAction extends TreeDiagramAction {

    /**
     * @param page
     */
    public ConvertWCCAction(IWorkbenchPage page) {
        super(page);
    }


    @Override
    protected Request createTargetRequest() {
        // No GEF request is built; getCommand constructs the command itself instead of asking edit
        // parts for one.
        return null;
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    public TreeDocument getTreeDocument() {
        Diagram diagram = getDiagramEditPart().getDiagramView();
        // Returns null when there is no diagram view or when its element is not a TreeDocument.
        if ((diagram == null) || !(diagram.getElement() instanceof TreeDocument) ) {
            return null;
        }

        return (TreeDocument)diagram.getElement();
    }

    @Override
    protected Command getCommand() {
        // The command runs in the editing domain that owns the document's model, with an empty
        // list of affected files.
        TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain( getTreeDocument() );
        AbstractTransactionalCommand abstractTransactionalCommand = new AbstractTransactionalCommand(editingDomain, "Conversion to/from WCC", Collections.emptyList()) {
            @Override
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                TreePreferencesUtils.setPrefBoolean(getTreeDocument().getActivePreferencesSet(),
                                                    "wccEnabled", isWCCEnabled());
                // The value is written first and the document's preferences from the registry are
                // committed afterwards, so the commit includes the changed flag.
                TreePreferencesRegistry.getTreePreferences(getTreeDocument()).commit();

                return CommandResult.newOKCommandResult();
            }
        };

        return new ICommandProxy( abstractTransactionalCommand );
    }

    protected abstract boolean isWCCEnabled();

    protected static void convertFailed() {
        MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                  "Warning", "Conversion of the model failed");
    }

}
