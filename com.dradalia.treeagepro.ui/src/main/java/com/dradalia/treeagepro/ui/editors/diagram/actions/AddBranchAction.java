/*
 * Adds child nodes, called branches, under the selected diagram node, or a first node to an empty
 * tree, through a GEF create request. calculateEnabled limits which node types may receive
 * branches, and it falls back to an empty-diagram check when no tree node is selected. The node
 * type created depends on the parent, and updateTargetRequest rebuilds the cached request before
 * each use. That request carries the parent and the insertion index in its extended data.
 * getTargetEditParts repeats the target once per branch, limited by the node's maximum child
 * count. After the creation runs, doRun selects the parent again and returns focus to the viewer.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adds new branches to the selected node of the diagram.
 */
public class AddBranchAction extends TreeDiagramAction
{
    /** The Constant ID. */
    public static final String ID = "addBranch"; //$NON-NLS-1$

    /** The command id. */
    public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.diagram.command.addBranch"; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param page the workbench page
     */
    public AddBranchAction(IWorkbenchPage page)
    {
        super(page);
        initData();
    }

    /**
     * Constructor.
     *
     * @param part the part
     */
    public AddBranchAction(IWorkbenchPart part)
    {
        super(part);
        initData();
    }

    /**
     * Inits the data.
     */
    private void initData()
    {
        // The definition id ties this action to COMMAND_ID, so key bindings and handlers for that
        // command reach it.
        setId(ID);
        setActionDefinitionId(COMMAND_ID);

        setText(Messages.cmd_AddBranchAction_text);
        setToolTipText(Messages.cmd_AddBranchAction_desc);
    }

    @Override
    protected boolean isSelectionListener()
    {
        return true;
    }

    private Optional<TreeNode> getTreeNode()
    {
        final Object obj = getStructuredSelection().getFirstElement();
        if (obj instanceof TreeNodeEditPart)
        {
            // An edit part without a semantic node counts as no selection, which sends
            // calculateEnabled into the empty-diagram check.
            return Optional.ofNullable(((TreeNodeEditPart)obj).getSemanticNode());
        }
        return Optional.empty();
    }

    @Override
    protected boolean calculateEnabled()
    {
        boolean isEnabled = super.calculateEnabled();
        if (isEnabled)
        {
            final Optional<TreeNode> optTreeNode = getTreeNode();
            if (optTreeNode.isPresent())
            {
                final TreeNode treeNode = optTreeNode.get();

                // end node
                if (treeNode.getNodeType() == NodeType.LABEL_NODE)
                {
                    // A label node accepts a branch only while it has no children, and
                    // getTargetEditParts then adds exactly one.
                    if (!treeNode.getChildren().isEmpty())
                    {
                        isEnabled = false;
                    }
                }
                // Time nodes and DES nodes need a licensed feature
                else if ((treeNode.getNodeType() == NodeType.TIME_NODE
                        || treeNode.getNodeSubtype() == NodeSubtype.DES_NODE)
                        && !((Boolean)LicenseManager.get(77347073, new Object[0])))
                {
                    isEnabled = false;
                }
            }
            else
            {
                // When no tree node is selected, the action is enabled only for an empty diagram,
                // so a tree can get its first node.
                isEnabled = emptyDiagram();
            }
        }
        return isEnabled;

    }

    private boolean emptyDiagram()
    {
        boolean isEnabled = false;
        // Enabled only when the document itself is selected, or nothing is selected, and the
        // document edit part has no children. A document with one existing node therefore gives
        // false.
        if (getStructuredSelection().getFirstElement() instanceof TreeDocumentEditPart
                || getStructuredSelection().size() == 0)
        {
            final IWorkbenchPart part = getWorkbenchPart();
            if (part instanceof TreeDiagramEditor)
            {
                final TreeDocumentEditPart treeDocument = (TreeDocumentEditPart)((TreeDiagramEditor)part).getDiagramEditPart();
                if (treeDocument != null)
                {
                    if (treeDocument.getTreeDocumentEditPart().getChildren().size() == 0)
                    {
                        isEnabled = true;
                    }
                }
            }
        }
        return isEnabled;
    }

    @Override
    public void refresh()
    {
        // The super refresh runs first; its tooltip is then replaced by one of the two texts
        // below.
        super.refresh();
        if (isEnabled())
        {
            setToolTipText(Messages.cmd_AddBranchAction_desc);
        }
        else
        {
            setToolTipText("Please select a node first before adding a branch"); //$NON-NLS-1$
        }
    }

    @Override
    protected Request createTargetRequest()
    {
        // The default child is a chance node. A DES-subtype parent gets a time node and a PART_SA
        // parent gets a terminal node; every other parent type gets a chance node.
        NodeType nodeType = NodeType.CHANCE_NODE;

        final Optional<TreeNode> optTreeNode = getTreeNode();
        if (optTreeNode.isPresent())
        {
            final TreeNode treeNode = optTreeNode.get();
            if (treeNode.getNodeSubtype() == NodeSubtype.DES_NODE)
            {
                nodeType = NodeType.TIME_NODE;
            }
            else if (treeNode.getNodeType() == NodeType.PART_SA_NODE)
            {
                nodeType = NodeType.TERMINAL_NODE;
            }
        }

        final CreateRequest req = CreateViewRequestFactory.getCreateShapeRequest(
                DradaLiaElementTypes.getTreeNodeElementType(nodeType), getPreferencesHint());
        // The location is left null, so placement is given by the index stored in the extended
        // data rather than by coordinates.
        req.setLocation(null);
        return req;
    }

    @Override
    protected void updateTargetRequest()
    {
        // The tree preferences decide whether the new branch goes to the top or the bottom
        targetRequest = null;
        final Map < Object, Object > extData = getTargetRequest().getExtendedData();
        Optional<TreeNode> optTreeNode = getTreeNode();

        if (emptyDiagram())
        {
            final IWorkbenchPart part = getWorkbenchPart();
            // emptyDiagram returns true only when the part is a TreeDiagramEditor, so this cast
            // holds.
            final TreeDocumentEditPart treeDocument = (TreeDocumentEditPart)((TreeDiagramEditor)part).getDiagramEditPart();
            if (treeDocument != null)
            {
                // In an empty diagram no parent node is used, so the index stays 0.
                optTreeNode = Optional.empty();
            }
        }

        // doRun reads this selected element back from the request after the creation has run.
        extData.put("treeagepro.param.nodeParent", getStructuredSelection().getFirstElement()); //$NON-NLS-1$
        extData.put("treeagepro.param.nodeIndex", 0); //$NON-NLS-1$
        optTreeNode.ifPresent(node ->
        {
            final TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(node.getDocument());
            // The index stays 0, at the top, when there are no preferences or the preference
            // equals V_TOP. Any other value appends after the existing children, so a node with 3
            // children gets index 3.
            if (prefs != null && !PrefConst.V_TOP.equals(prefs.get("addBranchesAt"))) //$NON-NLS-1$
            {
                extData.put("treeagepro.param.nodeIndex", node.getChildren().size()); //$NON-NLS-1$
            }
        });
    }

    /**
     * A request cached by getTargetRequest and reset on every updateTargetRequest.
     */
    private Request targetRequest;

    @Override
    protected Request getTargetRequest()
    {
        if (targetRequest == null)
        {
            targetRequest = createTargetRequest();
        }
        return targetRequest;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List getTargetEditParts(final EditPart selected)
    {
        final List targets = new LinkedList();

        if (selected instanceof TreeNodeEditPart)
        {
            final TreeNodeEditPart nodeEP = (TreeNodeEditPart)selected;
            // Every list entry is this same edit part, so the number of entries is the number of
            // branches requested.
            final EditPart target = nodeEP.getParent();
            final int originalChildrenCount = nodeEP.getSemanticNode() == null ? 0 : TreeEditUtil.getChildrenCount(nodeEP);

            // One branch by default. A childless node other than a label node takes
            // defaultBranchesPerNode, at least 1. Label nodes, nodes with children, or trees
            // without preferences get 1.
            int addCount = 1;

            final TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(nodeEP.getSemanticNode().getDocument());
            if (prefs != null)
            {
                if (nodeEP.getSemanticNode().getNodeType().equals(NodeType.LABEL_NODE))
                {
                    //regardless of preference, end nodes get one branch added!!
                    addCount = 1;
                }
                else if (originalChildrenCount == 0)
                {
                    addCount = prefs.getInt("defaultBranchesPerNode"); //$NON-NLS-1$
                    addCount = Math.max(1, addCount);
                }
            }

            final int maxChildren = TreeEditUtil.getMaxChildrenCount(nodeEP);
            //don't add more children than allowed!
            int addedCount = 0;
            // Stops at addCount or at the maximum child count. For example, 0 children, a default
            // of 4 and a maximum of 2 give two entries, while 5 children with a maximum of 5 give
            // none.
            for (int i = originalChildrenCount; addedCount < addCount && i < maxChildren; i++, addedCount++)
            {
                targets.add(target);
            }
        }
        else if (selected instanceof TreeDocumentEditPart)
        {
            // For a selected document, its document edit part is the single target.
            targets.add(((TreeDocumentEditPart)selected).getTreeDocumentEditPart());
        }

        return targets;
    }

    @Override
    protected boolean isOperationHistoryListener()
    {
        return true;
    }

    @Override
    protected void doRun(final IProgressMonitor progressMonitor)
    {
        // The creation runs first, and the parent is then read from the same cached request it
        // used.
        super.doRun(progressMonitor);

        final Object nodeParent = getTargetRequest().getExtendedData().get("treeagepro.param.nodeParent"); //$NON-NLS-1$
        if (nodeParent instanceof TreeNodeEditPart
                && ((TreeNodeEditPart)nodeParent).getSemanticNode().getNodeSubtype() == NodeSubtype.DES_NODE)
        {
            // Usage is recorded only when the branch was added under a DES-subtype node.
            UsageHelper.setUsage(0, 3);
        }

        final EditPartViewer viewer = getDiagramGraphicalViewer();
        // The viewer is left with only the parent selected, or with nothing selected if there was
        // no parent, and with keyboard focus.
        viewer.deselectAll();
        if (nodeParent != null)
        {
            viewer.setSelection(new StructuredSelection(nodeParent));
        }
        viewer.getControl().setFocus();
    }
}
