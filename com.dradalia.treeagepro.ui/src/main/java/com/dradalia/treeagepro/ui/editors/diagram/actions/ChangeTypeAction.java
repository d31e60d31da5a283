/*
 * Changes the type or subtype of the selected tree nodes to the one encoded in the action id, and
 * labels itself from the matching element type. Enablement combines edit rights, per-feature
 * license checks and a per-node test. getTargetNodes picks which edit parts get a request, keeping
 * only the topmost of nested selections for Markov. getCommand builds one change request per
 * target. addCommands appends, for terminal nodes directly under the document edit part, steps
 * that select each node and then send it an open request. Everything goes into one
 * CompoundCommand.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;

public class ChangeTypeAction extends SimpleDiagramAction {

    public static final String PREFIX = "changeTypeTo";

    /**
     * type is never null after construction: a subtype id sets it to the subtype's parent type.
     * subtype is null when the id names a plain NodeType.
     */
    private final NodeType type;
    private final NodeSubtype subtype;

    public ChangeTypeAction(IWorkbenchPage workbenchPage, String actionId) {
        super(workbenchPage);

        // The suffix after PREFIX is tried as a NodeType name first, and only then as a
        // NodeSubtype name.
        NodeType type = NodeType.getByName(actionId.substring(PREFIX.length()));
        IElementType elementType = null;
        if(type == null) {
            subtype = NodeSubtype.getByName(actionId.substring(PREFIX.length()));
            this.type = SemanticUtil.getParentType(subtype);
            elementType = DradaLiaElementTypes.getTreeNodeElementType(subtype);
        } else {
            subtype = null;
            this.type = type;
            elementType = DradaLiaElementTypes.getTreeNodeElementType(this.type);
        }
        // An id that matches no known element type fails here, at construction.
        if(elementType == null) {
			throw new IllegalArgumentException("Unknown type for \"Change Node Type\" action: " + this.type);
        }

        setId(actionId);
        setActionDefinitionId("com.dradalia.treeagepro.ui.diagram.command." + actionId);
        String displayName = elementType.getDisplayName();
        setText(displayName);
        setImageDescriptor(Activator.getImageDescriptor(elementType.getIconURL().toString()));
		setToolTipText(NLS.bind(Messages.cmd_ChangeTypeAction_changeType_desc, displayName));
        setRequestType("change_node_type");
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        // Usage is recorded for time and DES nodes before the inherited run step.
        if(type == NodeType.TIME_NODE || subtype == NodeSubtype.DES_NODE) {
            UsageHelper.setUsage(0, 3);
        }
        super.doRun(progressMonitor);
    }

    @Override
    protected boolean calculateEnabled() {
        // Time or DES nodes, and PART_SA nodes, also need their license feature, looked up in
        // LicenseManager by a numeric key, to report true.
        if(!LicenseModeUtil.canEdit() ||
                ((type == NodeType.TIME_NODE || subtype == NodeSubtype.DES_NODE) && !((Boolean)LicenseManager.get(77347073, new Object[0])).booleanValue()) ||
                (type == NodeType.PART_SA_NODE && !((Boolean)LicenseManager.get(788428287, new Object[0])).booleanValue()) ||
                isRolledBack()) {
            return false;
        }

        boolean treeNodesExists = false;
        boolean enabled = true;
        // Items that are not tree node edit parts are ignored. At least one tree node is needed,
        // and every tree node must be a non-clone with a semantic node that SemanticUtil allows to
        // change to this type or subtype.
        for(Object selection : getStructuredSelection().toArray()) {
            if(selection instanceof TreeNodeEditPart) {
                treeNodesExists = true;
                TreeNodeEditPart nodePart = (TreeNodeEditPart)selection;

                TreeNode semantic = nodePart.getSemanticNode();
                enabled = enabled & (!nodePart.isClone() && semantic != null && SemanticUtil.canChangeNodeType(type, subtype, semantic));
            }
        }
        return treeNodesExists && enabled;
    }

    protected List getTargetNodes() {
        List<TreeNodeEditPart> selectedParts = getSelectedObjects();
        if(type.equals(NodeType.MARKOV_NODE)) {
            // Keep only the topmost selected part of each selected ancestor chain
            List<TreeNodeEditPart> topMarkovParts = new LinkedList();
            for(Object selection : getSelectedObjects()) {
                if(selection instanceof TreeNodeEditPart) {
                    TreeNodeEditPart current = (TreeNodeEditPart)selection;
                    TreeNodeEditPart parent = current;
                    // Walks up through every ancestor and keeps the highest one that is also
                    // selected. Selecting A and its grandchild C maps both to A, so only A is
                    // returned.
                    while((parent = parent.getSemantic().getParent()) != null) {
                        if(selectedParts.contains(parent)) {
                            current = parent;
                        }
                    }

                    // Several selections can map to the same top part; each part is added only
                    // once.
                    if(!topMarkovParts.contains(current)) {
                        topMarkovParts.add(current);
                    }
                }
            }
            return topMarkovParts;
        }
        return selectedParts;
    }

    @Override
    protected Command getCommand(Request request) {
        List targetNodes = getTargetNodes();
		CompoundCommand compoundCmd = new CompoundCommand("Change node type");
        for(Object targetNode : targetNodes) {
            Request targetRequest = createTargetRequest();
            targetRequest.getExtendedData().put("treeagepro.param.targetType", type);
            targetRequest.getExtendedData().put("treeagepro.param.targetSubtype", subtype);
            // branches holds only this node, so each request acts on its own target.
            targetRequest.getExtendedData().put("treeagepro.param.branches", Collections.singletonList(targetNode));
            Command command = ((EditPart)targetNode).getCommand(targetRequest);
            if(command != null) {
                compoundCmd.add(command);
            }
        }
        // addCommands returns null for every type except TERMINAL_NODE; GEF's CompoundCommand
        // ignores a null add.
        compoundCmd.add(addCommands(request, targetNodes));
        return compoundCmd;
    }

    protected Command addCommands(Request request, List targetNodes) {
        if(NodeType.TERMINAL_NODE != type) return null;

        final CompoundCommand compoundCmd = new CompoundCommand("Change node type finish");
        // The viewer is captured when the command is built and used later when it executes.
        final IDiagramGraphicalViewer viewer = EditorsUtil.getActiveTreeDiagramEditor().getDiagramGraphicalViewer();
        SelectionRequest openRequest = new SelectionRequest();
        openRequest.getExtendedData().put("treeagepro.param.targetType", type);
        openRequest.getExtendedData().put("treeagepro.param.targetSubtype", subtype);
        // Unlike the per-node requests, branches here holds the whole selection.
        openRequest.getExtendedData().put("treeagepro.param.branches", getSelectedObjects());
        openRequest.setType("open");

        for(Object selection : targetNodes) {
            if(!(selection instanceof TreeNodeEditPart)) continue;

            final TreeNodeEditPart ep = (TreeNodeEditPart)selection;
            // Only targets whose parent is the document tree edit part get these steps, and the
            // select step is added before the open command, so it runs first.
            if(ep.getParent() instanceof TreeDocumentTreeEditPart) {
                compoundCmd.add(new Command() {
                    @Override
                    public void execute() {
                        DiagramUtil.selectTreeNodes(viewer, Collections.singleton(ep), false);
                    }
                });
                Command openCommand = ((TreeDocumentTreeEditPart)ep.getParent()).getExpectedValue(ep).getCommand(openRequest);
                compoundCmd.add(openCommand);
            }
        }
        return compoundCmd;
    }

}
