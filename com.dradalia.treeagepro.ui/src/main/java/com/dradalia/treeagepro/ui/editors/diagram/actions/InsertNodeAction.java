/*
 * Inserts a new tree node beside the single selected tree node: to its left, to its right, above
 * it or below it, with the direction taken from the suffix of the action id. calculateEnabled
 * rules out placements the tree structure forbids, and createTargetRequest picks the new node's
 * type from the selection. updateTargetRequest rebuilds the request and fills its extended data
 * with the parent, index and children. The request goes to the selected node's parent part, and
 * doRun then puts the selection back on the original node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Insert node action.
 * 
 */
public class InsertNodeAction extends TreeDiagramAction {

    /** Prefix of an action. */
    public static final String PREFIX = "insertNode";

    /**
     * These are the id suffixes that follow PREFIX; updateInsertType stores one in type, and every
     * branch below compares type against them.
     */
    public static final String TYPE_LEFT = "Left";
    public static final String TYPE_RIGHT = "Right";
    public static final String TYPE_ABOVE = "Above";
    public static final String TYPE_BELOW = "Below";

    /**
     * type is null when the action is built by a one-argument constructor. In that case no
     * direction rule or extended data applies and a chance node is requested.
     */
    private String type;

    private Request targetRequest;

    public InsertNodeAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
    }

    public InsertNodeAction(IWorkbenchPart part) {
        super(part);
    }

    /**
     *
     * @param part workbench page
     * @param id action id, the prefix followed by the insertion type
     */
    public InsertNodeAction(IWorkbenchPage part, String id) {
        super(part);
        setId(id);
        // The command id is the fixed command prefix plus the action id; for example, id
        // insertNodeLeft gives the command id ending in insertNodeLeft.
        setActionDefinitionId("com.dradalia.treeagepro.ui.diagram.command." + id); //$NON-NLS-1$
        // For example, id insertNodeBelow gives type Below and the Below label.
        type = updateInsertType(this);
    }

    /**
     * Set type of node insertion.
     *
     * @param action
     * @return the insertion type taken from the action id
     */
    public static String updateInsertType(IAction action) {
        // get type
        String actionType = action.getId().substring(PREFIX.length());
        // text
        if (actionType.equals(TYPE_LEFT)) {
            action.setText(Messages.cmd_InsertNodeAction_ToLeft);
        } else if (actionType.equals(TYPE_RIGHT)) {
            action.setText(Messages.cmd_InsertNodeAction_ToRight);
        } else if (actionType.equals(TYPE_ABOVE)) {
            action.setText(Messages.cmd_InsertNodeAction_Above);
        } else if (actionType.equals(TYPE_BELOW)) {
            action.setText(Messages.cmd_InsertNodeAction_Below);
        }
        // A suffix matching none of the four constants sets no text but is still returned. An id
        // shorter than PREFIX throws StringIndexOutOfBoundsException.
        return actionType;
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    protected boolean calculateEnabled() {
        // Requires exactly one selected element. From here on, a selection that is not a tree node
        // part is enabled, and so are the Above and Below directions.
        if (super.calculateEnabled() && getStructuredSelection().size() == 1) {
            // part node
            if (getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart) {
                TreeNode selTreeNode = ((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode();
                // left  < -----
                if (TYPE_LEFT.equalsIgnoreCase(type)) {
                    // a non-root part tree node or entry node cannot get a node inserted to its left
                    if ((selTreeNode.getNodeType() == NodeType.PART_SA_NODE ||
                            selTreeNode.getNodeSubtype() == NodeSubtype.ENTRY_NODE)
                            && selTreeNode.getParent() != null) {
                        // A root node of either kind passes this check, because its parent is
                        // null.
                        return false;
                    }
                    // nor can a child of a part tree node
                    if (selTreeNode.getParent() != null
                            && selTreeNode.getParent().getNodeType() == NodeType.PART_SA_NODE) {
                        return false;
                    }
                    return true;
                }
                // right  ----- >
                if (TYPE_RIGHT.equalsIgnoreCase(type)) {
                    // selected is part node and has children
                    if (selTreeNode.getNodeType() == NodeType.PART_SA_NODE && !selTreeNode.getChildren().isEmpty()) {
                        // A part node with no children can still get a node to its right;
                        // createTargetRequest makes that new node a terminal node.
                        return false;
                    }
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Create target request.
     *
     * @return the request creating a node of the type fitting the selection
     */
    @Override
    protected Request createTargetRequest() {
        // A chance node is the default whenever no rule below applies, including an empty
        // selection or one that is not a tree node part.
        NodeType nodeType = NodeType.CHANCE_NODE;
        if (!getStructuredSelection().isEmpty()
                && getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart) {
            TreeNode selTreeNode = ((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode();
            //  ----- >
            if (TYPE_RIGHT.equals(type)) {
                // selected is part tree
                if (selTreeNode.getNodeType() == NodeType.PART_SA_NODE) {
                    // set terminal node type
                    nodeType = NodeType.TERMINAL_NODE;
                }
            } else
            // < -----
            if (TYPE_LEFT.equals(type)) {
                // selected is entry node
                if (selTreeNode.getNodeSubtype() == NodeSubtype.ENTRY_NODE) {
                    // parent in Markov
                    nodeType = NodeType.MARKOV_NODE;
                } else
                // selected is Markov node
                if (selTreeNode.getNodeType() == NodeType.MARKOV_NODE) {
                    // selected Markov node is root
                    if (selTreeNode.getParent() == null) {
                        // parent in decision
                        nodeType = NodeType.DECISION_NODE;
                    } else {
                        // enter in label node
                        nodeType = NodeType.LABEL_NODE;
                    }
                } else
                // selected is part tree
                if (selTreeNode.getNodeType() == NodeType.PART_SA_NODE) {
                    nodeType = NodeType.DECISION_NODE;
                }
            } else
            // above ^ > below v
            if (TYPE_BELOW.equals(type) || TYPE_ABOVE.equals(type)) {
                // selected node has parent
                if (selTreeNode.getParent() != null) {
                    // parent is part tree
                    if (selTreeNode.getParent().getNodeType() == NodeType.PART_SA_NODE) {
                        // set terminal node type
                        nodeType = NodeType.TERMINAL_NODE;
                    }
                }
            }
        }

        // The element type follows the chosen NodeType. For example, Below a child of a part node
        // requests TERMINAL_NODE, and Right of a decision node requests CHANCE_NODE.
        CreateViewRequest request = CreateViewRequestFactory
                .getCreateShapeRequest(DradaLiaElementTypes.getTreeNodeElementType(nodeType), getPreferencesHint());
        // reset location
        request.setLocation(null);
        return request;
    }

    @Override
    protected Request getTargetRequest() {
        // Built lazily. updateTargetRequest nulls the field before calling this, so each selection
        // change gets a new request with a freshly chosen node type.
        if (targetRequest == null) {
            targetRequest = createTargetRequest();
        }
        return targetRequest;
    }

    @Override
    protected void updateTargetRequest() {
        // check for tree node edit part
        if (getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart) {
            TreeNodeEditPart part = (TreeNodeEditPart) getStructuredSelection().getFirstElement();
            // Clearing the field makes getTargetRequest build a new request, so the keys written
            // below go into that request's extended data and not the previous one's.
            targetRequest = null;
            // get extended data
            Map<String, Object> map = getTargetRequest().getExtendedData();
            if (TYPE_LEFT.equals(type)) {
                // Left passes the selected node's parent and index, with the selected part as the
                // only entry in nodeChildren.
                map.put("treeagepro.param.nodeParent", part.getSemantic().getParent());
                map.put("treeagepro.param.nodeChildren", Collections.singletonList(part));
                map.put("treeagepro.param.nodeIndex", part.getSemantic().getPreciseIndex());
            } else if (TYPE_RIGHT.equals(type)) {
                // Right passes the selected part itself as the parent, index 0, and all of the
                // node's current children.
                map.put("treeagepro.param.nodeParent", part);
                map.put("treeagepro.param.nodeIndex", 0);
                map.put("treeagepro.param.nodeChildren", part.getSemantic().getChildren());
            } else if (TYPE_ABOVE.equals(type)) {
                // Above reuses the selected node's index and Below adds one; for example, a node
                // at index 2 gives 2 for Above and 3 for Below. Neither direction passes children.
                map.put("treeagepro.param.nodeParent", part.getSemantic().getParent());
                map.put("treeagepro.param.nodeIndex", part.getSemantic().getPreciseIndex());
            } else if (TYPE_BELOW.equals(type)) {
                map.put("treeagepro.param.nodeParent", part.getSemantic().getParent());
                map.put("treeagepro.param.nodeIndex", part.getSemantic().getPreciseIndex() + 1);
            }
        } else if (targetRequest != null) {
            // Without a tree node selection the previous request is kept, but its extended data is
            // emptied.
            targetRequest.getExtendedData().clear();
        }
    }

    /**
     * Returns {@link EditPart EditParts} for the target of the request.
     *
     * @param diagramPart diagram part
     * @return the list of target edit parts
     */
    @Override
    protected List getTargetEditParts(EditPart diagramPart) {
        // The creation request is sent to the selected node's parent part, not to the node itself;
        // any other part gives an empty list.
        if (!(diagramPart instanceof TreeNodeEditPart)) {
            return Collections.EMPTY_LIST;
        }
        return Collections.singletonList(diagramPart.getParent());
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        // super.doRun carries out the request first; the selection is restored afterwards.
        super.doRun(progressMonitor);
        // selection stays null when type matches no direction, and the viewer is then given an
        // empty selection.
        Object selection = null;
        // For every direction the object reselected is the part that was selected before: directly
        // for Above and Below, as the single nodeChildren entry for Left, and as nodeParent for
        // Right.
        if (TYPE_ABOVE.equals(type) || TYPE_BELOW.equals(type)) {
            selection = getStructuredSelection().getFirstElement();
        } else if (TYPE_LEFT.equals(type)) {
            @SuppressWarnings("unchecked")
            List<Object> children = (List<Object>) getTargetRequest().getExtendedData().get(
                    "treeagepro.param.nodeChildren");
            selection = children.get(0);
        } else if (TYPE_RIGHT.equals(type)) {
            selection = getTargetRequest().getExtendedData().get("treeagepro.param.nodeParent");
        }
        // get diagram viewer
        EditPartViewer viewer = getDiagramGraphicalViewer();
        // deselect all
        viewer.deselectAll();
        // select
        viewer.setSelection(selection != null ? new StructuredSelection(selection) : StructuredSelection.EMPTY);
        // set focus
        viewer.getControl().setFocus();
    }
}
