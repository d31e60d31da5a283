/*
 * Toggles whether one table is shown in the tree diagram. The table is fixed at construction. The
 * action targets the diagram's TreeTables edit part with a request built from the table's current
 * visibility. It is enabled only when the resulting command exists and can execute.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeTablesEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

/** An action for setting a table display in the tree */
public class DisplayTreeTableAction extends TreeDiagramAction {
    /** The id used by the global UI action registry */
    public static final String ID = "displayTableTree";
    
    /**
     * Table whose visibility this action flips; its current isShowInTree value picks the request
     * type.
     */
    private final Table treeTable;
    
    /** Create this action */
    public DisplayTreeTableAction(IWorkbenchPart part, Table treeTable) {
        super(part);
        this.treeTable = treeTable;
        setId(ID);
        setText(Messages.action_DisplayTreeTableAction_text);
        // Evaluates enablement once here, since the action does not follow selection changes.
        refresh();
    }
    
    @Override
    protected boolean calculateEnabled() {
        // A null command or one that cannot execute both leave the action disabled.
        Command cmnd = getCommand();
        if (cmnd == null || !cmnd.canExecute())
            return false;
        return true;
    }
    
    protected List createOperationSet() {
        TreeDiagramEditor editor = (TreeDiagramEditor) getWorkbenchPart();
        TreeDocumentEditPart rootPart = (TreeDocumentEditPart) editor.getDiagramEditPart();
        TreeTablesEditPart tablesPart = (TreeTablesEditPart) rootPart
                .getChildBySemanticHint("TreeTables");
        // A diagram with no TreeTables child fails with a localized RuntimeException instead of
        // returning an empty list.
        if (tablesPart == null)
            throw new RuntimeException(Messages.action_DisplayTreeTableAction_modelError);
        return Collections.singletonList(tablesPart);
    }
    
    protected Request createTargetRequest() {
        String reqType;
        // A table shown now gets "hide_table"; a hidden one gets "display_table".
        if (treeTable.isShowInTree()) {
            reqType = "hide_table";
        } else {
            reqType = "display_table";
        }
        Request req = new Request(reqType);
        // The table travels in the request's extended data under this key.
        req.getExtendedData().put("treeagepro.param.table", treeTable);
        return req;
    }
    
    protected boolean isSelectionListener() {
        return false;
    }
}
