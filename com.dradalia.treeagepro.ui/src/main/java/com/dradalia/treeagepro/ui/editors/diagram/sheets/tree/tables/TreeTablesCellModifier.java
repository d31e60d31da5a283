/*
 * Edits the rows of a tree tables viewer: it decides which columns can be edited, supplies each
 * cell's current value from a Table, and applies edited values back to it. Edits to the "s" column
 * run the show-in-tree action. Edits to other columns run inside a transaction on the table's
 * document, once both the document and an editing domain are found. Name edits must be unique,
 * valid and not a keyword, or a dialog is shown and the name is kept. Keyword lookup tables are
 * built on first need and cached for the modifier's lifetime.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayTreeTableAction;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Optional;

import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Implements ICellModifier for a tree table.
 */
public final class TreeTablesCellModifier implements ICellModifier {

    private final TreeTablesEditor editor;
    /**
     * Filled on the first keyword check made while the document has an active root node, then
     * reused; while it stays empty, every name passes the keyword check.
     */
    private Optional<ParserIdentifierTables> identifierTables = Optional.empty();

    public TreeTablesCellModifier(final TreeTablesEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean canModify(final Object element, final String property) {
        // A read-only editor locks every column, whatever the property.
        if (!editor.canModify) {
            return false;
        }

        if ("n".equals(property) || "editOnWeb".equals(property)) {
            return true;
        } else if ("s".equals(property)) {
            // "s" runs a diagram action, so it is editable only when the workbench part is a
            // TreeDiagramEditor.
            return (editor.getWorkbenchPart() instanceof TreeDiagramEditor);
        } else if ("label".equals(property)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(final Object element, final String property) {
        final var table = (Table) element;
        if ("n".equals(property)) {
            return table.getNameID();
        } else if ("label".equals(property)) {
            return StringUtil.nz(table.getLabel());
        } else if ("s".equals(property)) {
            return table.isShowInTree();
        } else if ("editOnWeb".equals(property)) {
            // Returned as a Boolean so a checkbox cell can show it.
            return SemanticUtil.canEditOnWeb(table) ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }
        return null;
    }

    @Override
    public void modify(final Object element, final String property, final Object value) {
        // Unlike getValue, modify receives the viewer's TableItem, so the Table is read from its
        // data.
        final var table = (Table) ((TableItem) element).getData();
        final var document = table.getDocument();
        // Without a document, the edit is dropped without notice.
        if (document == null) {
            return;
        }

        final var domain = TransactionUtil.getEditingDomain(table);
        // Without an editing domain, the edit is also dropped without notice.
        if (domain == null) {
            return;
        }

        if ("s".equals(property)) {
            /* Call the Action "Show in tree" */
            new DisplayTreeTableAction(editor.getWorkbenchPart(), table).run();
        } else {
            EMFUtil.doInTransaction(table.getDocument(), true, () -> {
                if ("n".equals(property)) {
                    final var newName = value.toString();
                    // Uniqueness is checked before syntax; each failed check shows a dialog and
                    // returns, so the transaction makes no change.
                    if(!SemanticUtil.isUniqueNameVariableTrackerTableDist(document, newName, table)){
                        MessageDialog.openInformation(null,
                                Messages.dlg_TreeElementsCellModifier_NameUniqueness,
                                Messages.dlg_TreeElementsCellModifier_TheNameAlreadyExists);
                        return;
                    }
                    if(!SemanticUtil.isValidNameVariableTrackerTableDist(newName)){
                        MessageDialog.openInformation(
                                null,
                                Messages.dlg_TreeTablesCellModifier_Error,
                                Messages.GeneralTablesPage_EnterTheName);
                        return;
                    }

                    // Keeping the same name skips both the keyword check and the setter.
                    if(!table.getNameID().equals(newName) && checkKeywordNames(newName, document)) {
                        table.setNameID(newName);
                    }
                } else if ("label".equals(property)) {
                    table.setLabel(value.toString());
                } else if ("editOnWeb".equals(property)) {
                    // The value must be a Boolean, matching what getValue supplies.
                    SemanticUtil.setEditOnWeb(table, (Boolean) value);
                }
            });
        }

    }


    /**
     * Check if name is not a keyword
     * @return true if name is not a keyword
     * @param newName the new name
     * @param document the document whose identifiers are checked
     */
    private boolean checkKeywordNames(final String newName, TreeDocument document) {
        // The tables are built from the active root node, so with no active root the keyword check
        // is skipped and later calls try to build them again.
        if(identifierTables.isEmpty() && document.getActiveRootNode() != null){
            identifierTables = Optional.of(TreeNodeProxyUtilities.newIdentifierTables(
                    document.getActiveRootNode()));
        }
        // A non-null keyword lookup means the name is reserved, so a warning is shown and false
        // blocks the rename.
        if ((identifierTables.isPresent()) && identifierTables.get().getKeyword(newName) != null) {
            MessageDialog.openWarning(null,
                    Messages.dlg_TreeElementsCellModifier_NameUniqueness,
                    Messages.dlg_GeneralPage_TheNameAlreadyExists + " as a keyword");
            return false;
        }
        return true;
    }
}
