/*
 * Toggle action that sets the probability coherency (flex) type of the selected tree nodes to the
 * FlexType encoded in its action id. refresh recomputes both enablement and the checked state.
 * getCommand sends each selected edit part its own request carrying the target type, and combines
 * the returned commands into one CompoundCommand so they execute and undo together.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public final class ChangeFlexAction extends SimpleDiagramAction {

    public static final String PREFIX = "changeFlexTo";

    /**
     * Only the action-id constructor sets this; the other constructors leave it null.
     */
    private FlexType type;

    public ChangeFlexAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
    }

    public ChangeFlexAction(IWorkbenchPage workbenchPage, String actionId) {
        super(workbenchPage);
        // Strips PREFIX from the id and looks up the rest as a FlexType name.
        type = FlexType.getByName(actionId.substring(PREFIX.length()));
        setId(actionId);
        setText(SemanticUtil.getFlexTypeDisplayName(type));
        setRequestType("change_prob_type");
    }

    public ChangeFlexAction(IWorkbenchPart part) {
        super(part);
    }

    @Override
    public void refresh() {
        super.refresh();
        calculateChecked();
    }

    @Override
    protected boolean calculateEnabled() {
        if(!LicenseModeUtil.canEdit() || isRolledBack()) return false;

        // An empty selection skips the loop and leaves the action enabled; any item that is not a
        // tree node edit part disables it.
        for(Object selection : getStructuredSelection().toArray()) {
            if(!(selection instanceof TreeNodeEditPart)) {
                return false;
            }

            TreeNodeEditPart part = (TreeNodeEditPart)selection;
            TreeNode semantic = part.getSemanticNode();
            // Disables the action when the node exists but its flex type cannot change, or when
            // the part is a clone. A part with no semantic node only fails the clone test.
            if(semantic != null && !SemanticUtil.canChangeFlexType(semantic) || part.isClone()) {
                return false;
            }
        }
        return true;
    }

    private void calculateChecked() {
        Object[] selection = getStructuredSelection().toArray();
        // Checked only when exactly one tree node is selected and its current coherency equals
        // this action's type.
        if(selection.length != 1) {
            setChecked(false);
            return;
        }
        Object selected = selection[0];
        if(selected instanceof TreeNodeEditPart) {
            TreeNode semantic = ((TreeNodeEditPart)selected).getSemanticNode();
            if(semantic != null && SemanticUtil.canChangeFlexType(semantic)) {
                if(semantic.getProbCoherency() == type) {
                    setChecked(true);
                    return;
                }
            }
        }
        setChecked(false);
    }

    private List getTargetNodes() {
        return getSelectedObjects();
    }

    @Override
    protected Command getCommand(Request request) {
        List targetNodes = getTargetNodes();
		CompoundCommand compoundCmd = new CompoundCommand("Change node prob coherence type");
        for(Object targetNode : targetNodes) {
            // A fresh request is made for each node, so the target type in extended data is never
            // shared between edit parts. Nodes that return no command are skipped.
            Request targetRequest = createTargetRequest();
            targetRequest.getExtendedData().put("treeagepro.param.targetType", type);
            Command command = ((EditPart)targetNode).getCommand(targetRequest);
            if(command != null) {
                compoundCmd.add(command);
            }
        }
        return compoundCmd;
    }
}
