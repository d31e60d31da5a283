/*
 * Single-node action that flips a decision node between DECISION_NODE and NADIR_NODE through the
 * inherited change_node_type request. updateTargetRequest stores the opposite of the current type
 * in the request. getCommand chains a refresh so the action's state is recomputed after the change
 * runs.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;

public class ChangeOptimalPathAction extends SimpleDiagramAction {

    public static final String ID = "changeOptimalPath";

    public ChangeOptimalPathAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
        setId(ID);
		setText(Messages.cmd_ChangeOptimalPathAction_label);
		setToolTipText(Messages.cmd_ChangeOptimalPathAction_desc);
        setRequestType("change_node_type");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Pushes the computed state into the stored enabled flag.
        setEnabled(isEnabled());
    }

    @Override
    public boolean isEnabled() {
        IStructuredSelection selection = getStructuredSelection();
        // Enabled only for exactly one selected tree node edit part whose semantic node
        // SemanticUtil counts as a decision node.
        if(selection == null || selection.size() != 1) {
            return false;
        }

        Object selectionObject = selection.getFirstElement();
        if(!(selectionObject instanceof TreeNodeEditPart)) return false;

        TreeNodeEditPart inTree = (TreeNodeEditPart)selectionObject;
        if(inTree.getSemanticNode() == null) return false;
        return SemanticUtil.isDecisionNode(inTree.getSemanticNode());
    }

    @Override
    protected void updateTargetRequest() {
        super.updateTargetRequest();
        IStructuredSelection selection = getStructuredSelection();
        if(selection == null || selection.size() < 1) {
            return;
        }

        // Reads only the first element, which matches the single-selection rule in isEnabled.
        Object selectionObject = selection.getFirstElement();
        if(!(selectionObject instanceof TreeNodeEditPart)) return;
        TreeNodeEditPart inTree = (TreeNodeEditPart)selectionObject;

        Request request = getTargetRequest();
        if(inTree.getSemanticNode() == null) return;
        NodeType newType = inTree.getSemanticNode().getNodeType();
        // DECISION_NODE becomes NADIR_NODE and NADIR_NODE becomes DECISION_NODE; any other type
        // leaves the request without a target type.
        if(NodeType.DECISION_NODE.equals(newType)) {
            request.getExtendedData().put("treeagepro.param.targetType", NodeType.NADIR_NODE);
        } else if(NodeType.NADIR_NODE.equals(newType)) {
            request.getExtendedData().put("treeagepro.param.targetType", NodeType.DECISION_NODE);
        }
    }

    @Override
    protected Command getCommand() {
        Command command = super.getCommand();
        // The chained command calls refresh when it executes, so the action reflects the node's
        // new type.
        return command.chain(new Command() {
            @Override
            public void execute() {
                refresh();
            }
        });
    }

}
