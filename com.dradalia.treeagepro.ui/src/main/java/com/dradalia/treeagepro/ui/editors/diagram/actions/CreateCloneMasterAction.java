/*
 * Subtree action that issues a "create_clone_master" request for the selected tree nodes and
 * listens to selection and operation history changes. It narrows the inherited operation set so
 * that a root node selected alone yields no targets.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class CreateCloneMasterAction extends SubtreeAction {
    public static final String ID = "createCloneMaster";               //$NON-NLS-1$

    /**
     * Constructor
     *
     * @param page
     *            workbench page
     */
    public CreateCloneMasterAction(IWorkbenchPage page) {
        super(page);

        setId(ID);
        setText(Messages.cmd_CreateCloneMasterAction_label);
        setDescription(Messages.cmd_CreateCloneMasterAction_desc);
        // This is the request type the edit parts receive when the action runs; both constructors
        // set the same id, text, description and type.
        setRequestType("create_clone_master");
    }

    public CreateCloneMasterAction(IWorkbenchPart part) {
        super(part);

        setId(ID);
        setText(Messages.cmd_CreateCloneMasterAction_label);
        setDescription(Messages.cmd_CreateCloneMasterAction_desc);
        setRequestType("create_clone_master");
    }

    @Override
    protected boolean isOperationHistoryListener() {
        return true;
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    protected List createOperationSet() {
        List list = super.createOperationSet();
        // Only a selection of exactly one edit part is checked: that element is cast to
        // TreeNodeEditPart, its semantic node is inspected, and an empty list is returned when the
        // node has no parent.
        if (list.size() == 1) {
            TreeNodeEditPart editPart = (TreeNodeEditPart)list.get(0);
            TreeNode treeNode = editPart.getSemanticNode();

            // the root node cannot become a clone master
            if (treeNode.getParent() == null) {
                return Collections.emptyList();
            }
        }
        return list;
    }
}
