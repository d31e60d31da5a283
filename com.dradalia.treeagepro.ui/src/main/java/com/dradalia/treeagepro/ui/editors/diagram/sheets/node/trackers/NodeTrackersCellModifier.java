/*
 * Backs the cells of a tree-viewer sheet that lists trackers and a node's tracker modifications.
 * Call setNode first: it stores the fallback node and captures the active diagram editor, and
 * canModify reads both to decide whether any edit is allowed. getValue feeds the cell editors from
 * a TrackerModification. modify checks the edited text, works out the node and tracker from the
 * tree item, and replaces that node's modification inside one undoable transactional command. It
 * shows an error dialog when that command fails.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.VariablesNodeCellModifier;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Collections;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TreeItem;

public class NodeTrackersCellModifier extends CustomCellModifier {
    /**
     * Holds the editor that was active when setNode ran. When it is null, the instanceof test in
     * canModify is false, so the rollback check is skipped.
     */
    private TreeDiagramEditor treeDiagram;

    public boolean canModify(Object element, String property) {
        if (!LicenseModeUtil.canEdit() || SemanticUtil.isRoot(node)) {
            return false;
        }
        if (treeDiagram instanceof TreeDiagramEditor && treeDiagram.isRollback()) {
            return false;
        }
        if (element instanceof TrackerModification) {
            if (property.equals("value")) {
                return true;
            } else if (!isDisabledDuringTraverse() && property.equals("comment")) {
                return true;
            }
        }
        // A plain Tracker row accepts only a value; typing one creates a modification for the
        // node.
        if (element instanceof Tracker && property.equals("value")) {
            return true;
        }
        // The debug flag is editable for any element
        return property.equals("debug");
    }

    private TreeNode node;

    public Object getValue(Object element, String property) {
        if (element instanceof TrackerModification) {
            TrackerModification modif = (TrackerModification) element;
            switch (property) {
            case "value": {
                return modif.getValue();
            }
            case "debug": {
                // Returns the flag as a boxed Boolean rather than text.
                return modif.isDebug() ? true : false;
            }
            case "comment":
            default: {
                return modif.getComment();
            }
            }
        }
        // Rows that are not modifications, such as a Tracker with no modification yet, show empty
        // text in every column.
        return "";
    }

    public void modify(Object object, String property, Object valueObj) {
        if ((object != null) && (object instanceof TreeItem)) {
            TreeItem item = (TreeItem) object;
            Object elem = item.getData();
            boolean remove = false; // Identifies the value was cleared by user

            boolean valueMod = (property.equals("value"));
            // Non-string input becomes null, and trimming makes "  " count as empty.
            String value = valueObj instanceof String ? ((String) valueObj).trim() : null;

            if (elem instanceof TrackerModification) {
                if (property.equals("debug")) {
                    VariablesNodeCellModifier.changeDebug((Parseable) elem, valueObj);
                    return;
                }
                // If the text is unchanged, the edit ends here, so no command and no undo entry is
                // created.
                if ((valueMod && value.equals(((TrackerModification) elem).getValue()))
                        || (!valueMod && value.equals(((TrackerModification) elem).getComment()))) {
                    return;
                }
                // Clearing the value of an existing modification deletes it. Clearing only the
                // comment keeps the modification with an empty comment.
                if ((value == null || (value.equals(""))) && valueMod) {
                    remove = true;
                }
            } else {
                // For rows with no modification yet, a comment alone cannot create one: a
                // non-empty comment shows an error and an empty one is ignored. An empty value is
                // ignored as well.
                if (!valueMod) {
                    if (value != null && !value.isEmpty()) {
                        MessageDialog.openError(item.getParent().getShell(),
                                Messages.VariablesNodeCellModifier_Error,
                                Messages.TrackersNodeCellModifier_ModificationCannotBeEmpty);
                    }
                    return;
                } else {
                    if (value == null || value.isEmpty()) {
                        return;
                    }
                }
            }

            // The node comes from the parent tree item when that item holds a TreeNode, and
            // otherwise from the node given to setNode.
            Object parentObj = item.getParentItem() != null ? item.getParentItem().getData() : null;
            TreeNode node = (parentObj instanceof TreeNode) ? ((TreeNode) parentObj) : this.node;

            String trackerName = null;
            if (!(elem instanceof Tracker)) {
                // A String row is a tracker name, and a modification row names its tracker.
                trackerName = elem instanceof String ? (String) elem : ((TrackerModification) elem).getTracker();
            }
            Tracker tracker = (elem instanceof Tracker) ? ((Tracker) elem) : node.getDocument().findTracker(trackerName);
            // This is null when the node does not yet modify this tracker.
            TrackerModification modification = node.findTrackerModification(tracker);

            // A comment edit keeps the existing value, and a value edit takes the trimmed text.
            String newValue = valueMod ? value : modification.getValue();
            // The debug flag is carried over so that replacing the modification does not reset it.
            // It is null when no modification exists, so the new one keeps its default.
            Boolean newDebug = modification == null ? null : modification.isDebug();
            String newComment = !valueMod ? value : modification != null ? modification.getComment() : null;

            IStatus status = Status.OK_STATUS;
            // Effectively final copy so that the anonymous command can read it.
            boolean finalRemove = remove;

            try {
                // Running through the operation history, under the node's editing domain, makes
                // the whole change undoable as one step.
                status = OperationHistoryFactory.getOperationHistory()
                        .execute(new AbstractTransactionalCommand(
                                TransactionUtil.getEditingDomain(node),
                                Messages.VariablesNodeCellModifier_AVariableDefinitionModification,
                                Collections.EMPTY_LIST) {
                            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {

                                // The edit is a replace rather than an in-place update: the old
                                // modification is removed first and a new one is defined. With
                                // finalRemove set, it is only a delete.
                                if (modification != null) {
                                    node.getTrackerModificationsOrNull().remove(modification);
                                }

                                if (!finalRemove) {
                                    // Wrapped in an Optional because defineTracker may return
                                    // null, in which case no debug flag is applied.
                                    Optional<TrackerModification> newModif = Optional
                                            .ofNullable(SemanticUtil.defineTracker(node,
                                                    tracker,
                                                    newValue,
                                                    newComment));
                                    if (newDebug != null) {
                                        newModif.ifPresent(modif -> {
                                            modif.setDebug(newDebug);
                                        });
                                    }
                                }
                                return CommandResult.newOKCommandResult();
                            }
                        }, null, null);
            } catch (ExecutionException e) {
                // Turns an execution failure into an error status so the same dialog reports it.
                status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui",
                        Messages.VariablesNodeCellModifier_AVariableDefinitionModification, e);
            }

            // Any status that is not OK is shown to the user with its message.
            if (!status.isOK()) {
                MessageDialog.openError(item.getParent().getShell(),
                        Messages.VariablesNodeCellModifier_Error,
                        status.getMessage());
            }
        }
    }

    public void setNode(TreeNode node) {
        this.node = node;
        // The editor reference is refreshed on every node change because canModify reads its
        // rollback state.
        this.treeDiagram = EditorsUtil.getActiveTreeDiagramEditor();
    }
}
