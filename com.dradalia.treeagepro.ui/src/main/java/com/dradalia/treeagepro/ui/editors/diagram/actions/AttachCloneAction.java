/*
 * Attaches the selected tree nodes as clones of a chosen clone master. prepareRun gathers the
 * selected edit parts and picks the master: the only one if there is a single master, otherwise
 * the one chosen in a SelectCloneMasterDialog. It then rejects the run on a clone-restriction
 * violation and asks for confirmation on each node-type mismatch. If all checks pass, it stores
 * the master under "treeagepro.param.masterRootNode" in the target request's extended data. doRun
 * passes control to the superclass only when prepareRun returns true, and updateTargetRequest
 * empties that extended data again.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.SelectCloneMasterDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class AttachCloneAction extends SimpleDiagramAction {
    public static final String ID = "attachClone";

    public AttachCloneAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.cmd_AttachCloneAction_label);
        setDescription(Messages.cmd_AttachCloneAction_desc);
        setRequestType("attach_clone");
    }

    public AttachCloneAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.cmd_AttachCloneAction_label);
        setDescription(Messages.cmd_AttachCloneAction_desc);
        setRequestType("attach_clone");
    }

    /**
     * Returns false to abort with no command run. Needs a non-empty selection made entirely of
     * TreeNodeEditPart objects, because each element is cast and parts[0] is read.
     */
    protected boolean prepareRun(IProgressMonitor progressMonitor) {

        int selSize = getSelectedObjects().size();
        TreeNodeEditPart[] parts = new TreeNodeEditPart[selSize];
        TreeNode[] nodes = new TreeNode[selSize];
        for (int i = 0; i < selSize; i++) {
            parts[i] = (TreeNodeEditPart) getSelectedObjects().get(i);
            nodes[i] = parts[i].getSemanticNode();
        }

        // Clone masters are taken from the clones graph of the first selected part's document;
        // with none, the run stops without any message.
        List<TreeNodeEditPart> cloneMasters = parts[0].getSemantic().getDocument().getClonesGraph().getAllCloneMasters();
        if (cloneMasters.isEmpty())
            return false;

        Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        TreeNodeEditPart masterRootNodePart = (TreeNodeEditPart)getTargetRequest().getExtendedData().get("treeagepro.param.masterRootNode");
        // With exactly one master no dialog is shown; with two or more, the user must confirm a
        // choice.
        if(cloneMasters.size() == 1) {
            masterRootNodePart = cloneMasters.get(0);
        } else {
            SelectCloneMasterDialog dlg = new SelectCloneMasterDialog(parentShell, cloneMasters);
            selectElement(dlg, cloneMasters);

            // Cancelling the dialog or confirming with nothing selected aborts the run.
            if (dlg.open() != Window.OK || dlg.getResult().length == 0)
                return false;

            masterRootNodePart = (TreeNodeEditPart)dlg.getResult()[0];
        }

        // Every selected part is checked against the master's clone-master index, and the first
        // violation shows an error and stops the run.
        for(int i = 0; i < parts.length; i++)
            if(DiagramUtil.isClonesRestrictionViolated(parts[i], masterRootNodePart.getSemanticNode().getCloneMasterIndex())){
                MessageDialog.openError(parentShell, Messages.dlg_Clone_attach_confirm_title, Messages.dlg_Clone_attach_no_recursion_text);
                return false;
            }

        // Types are compared on the notation Node models. Each mismatching part raises its own
        // confirmation, and one refusal aborts the whole run; for example, three parts with two
        // mismatches give up to two prompts.
        String masterNodeType = ((Node) (masterRootNodePart.getModel())).getType();
        for(TreeNodeEditPart part : parts) {
            String itemNodeType = ((Node) (part.getModel())).getType();
            if(!masterNodeType.equals(itemNodeType))
                if(!MessageDialog.openConfirm(parentShell , Messages.dlg_Clone_attach_confirm_title ,
                        NLS.bind(Messages.dlg_Clone_attach_confirm_bad_text, itemNodeType, masterNodeType)))
                    return false;
        }


        // The stored master stays in the request for the superclass run until updateTargetRequest
        // clears the extended data.
        getTargetRequest().getExtendedData().put("treeagepro.param.masterRootNode", masterRootNodePart);
        return true;
    }

    /**
     * Overridable hook that sets the dialog's initial selection before it opens.
     */
    protected void selectElement(SelectCloneMasterDialog dlg, List<TreeNodeEditPart> cloneMasters) {
        // by default - select the first one
        dlg.setInitialElementSelections(Collections.singletonList(cloneMasters.get(0)));
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        if(prepareRun(progressMonitor)) {
            super.doRun(progressMonitor);
        }
    }

    @Override
    protected void updateTargetRequest() {
        super.updateTargetRequest();
        // Runs after the superclass update, so the request starts each time with no extended data,
        // including no stored master.
        getTargetRequest().getExtendedData().clear();
    }


    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    protected boolean isOperationHistoryListener() {
        return true;
    }
}
