/*
 * Toggles the "showNodeID" preference of the active tree diagram as an undoable transactional
 * command. refresh copies the stored preference into the action's checked state. getCommand reads
 * the same preference once and builds a command: execute writes the opposite value, and undo
 * writes the read value back. The action does not follow the selection and is always enabled.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to toggle the display of node IDs.
 */
public class ShowNodeIDAction extends TreeDiagramAction
{

    public static final String ID = "showNodeID"; //$NON-NLS-1$

    /**
     * @param page
     */
    public ShowNodeIDAction(IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText("Show Node ID");
    }

    @Override
    protected Request createTargetRequest()
    {
        // No target request, because the action changes the editor's preferences rather than any
        // selected edit part.
        return null;
    }

    @Override
    protected boolean isSelectionListener()
    {
        return false;
    }

    @Override
    protected boolean calculateEnabled()
    {
        return true;
    }

    @Override
    public void refresh()
    {

        IWorkbenchPart activePart = getWorkbenchPart();
        if (activePart instanceof TreeDiagramEditor)
        {
            // The checked state mirrors the stored preference. If the part is not a
            // TreeDiagramEditor, the checked state is left as it was.
            setChecked(((TreeDiagramEditor) activePart).getTreePreferences().getBoolean("showNodeID"));
        }
    }

    @Override
    protected Command getCommand()
    {
        // Cast without a type check, so the bound part must be a TreeDiagramEditor.
        final TreeDiagramEditor activeEditor = (TreeDiagramEditor) getWorkbenchPart();
        final TreeDocument treeDocument = (TreeDocument) activeEditor.getDiagram().getElement();
        final TreePreferences treePrefs = activeEditor.getTreePreferences();
        // Captured when the command is built. If it is true now, execute writes false and undo
        // writes true. A later run builds a new command from the value current at that time.
        final boolean showNodeID = treePrefs.getBoolean("showNodeID");
        // Runs in the editing domain of the diagram's TreeDocument, with an empty label and no
        // affected files.
        AbstractTransactionalCommand abstractTransactionalCommand = new AbstractTransactionalCommand(
                                                                                                     TransactionUtil.getEditingDomain(treeDocument),
                                                                                                     "",
                                                                                                     List.of()) { //$NON-NLS-1$

            @Override
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
            {
                // The value is written into the document's active preferences set; treePrefs,
                // which the value was read from, is then committed.
                TreePreferencesUtils.setPrefBoolean(treeDocument.getActivePreferencesSet(), "showNodeID",
                                                    !showNodeID);
                treePrefs.commit();
                return CommandResult.newOKCommandResult();
            }

            @Override
            protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
            {
                TreePreferencesUtils.setPrefBoolean(treeDocument.getActivePreferencesSet(), "showNodeID",
                                                    showNodeID);
                treePrefs.commit();
                return Status.OK_STATUS;
            }

        };
        return new ICommandProxy(abstractTransactionalCommand);
    }

}
