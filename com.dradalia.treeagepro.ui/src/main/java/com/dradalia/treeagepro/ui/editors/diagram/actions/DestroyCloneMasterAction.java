/*
 * Subtree action that issues a "destroy_clone_master" request and decides whether the former
 * master's subtree is kept as a detached clone copy. The decision reaches the edit parts as the
 * "treeagepro.param.createDetachedCloneCopy" extended-data flag on the target request. When
 * setKeepDetached supplied a value, createTargetRequest puts it there and run asks nothing.
 * Otherwise run may show a Yes/No/Cancel dialog and stores the answer before delegating to the
 * inherited run.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class DestroyCloneMasterAction extends SubtreeAction {
    public static final String ID = "destroyCloneMaster"; //$NON-NLS-1$

    /**
     * Null means the user decides in run; a non-null value is a preset answer copied into the
     * target request.
     */
    private Boolean keepDetached;

    /**
     * Constructor
     *
     * @param page
     *            workbench page
     */
    public DestroyCloneMasterAction(IWorkbenchPage page) {
        super (page);

        setId (ID);
        setText (Messages.cmd_DestroyCloneMasterAction_label);
        setDescription (Messages.cmd_DestroyCloneMasterAction_desc);
        setRequestType ("destroy_clone_master");
    }

    /**
     * Constructor
     *
     * @param part
     *            workbench part
     */
    public DestroyCloneMasterAction(IWorkbenchPart part) {
        super (part);

        setId (ID);
        setText (Messages.cmd_DestroyCloneMasterAction_label);
        setDescription (Messages.cmd_DestroyCloneMasterAction_desc);
        setRequestType ("destroy_clone_master");
    }

    public void setKeepDetached(Boolean keepDetached) {
        this.keepDetached = keepDetached;
    }

    protected int questionResult(){
        // The button order fixes the returned indices: 0 for Yes, 1 for No and 2 for Cancel, with
        // Yes as the default button.
        String[] names = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};

        Shell shell = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getShell ();
        MessageDialog dialog = new MessageDialog (shell, Messages.dlg_Clone_confirmDestroy_title, null,
                                                     Messages.dlg_Clone_confirmDestroy_text, MessageDialog.QUESTION,
                                                     names, 0);
        return dialog.open ();
    }

    @Override
    public void run(IProgressMonitor progressMonitor)
    {
        if (keepDetached == null) {
            List operationSet = getOperationSet ();
            boolean ask = false;
            // The question is needed only when a selected node has children and the active tree's
            // clones graph lists clones for it; the loop stops at the first such node and skips
            // childless or clone-free nodes.
            for (Iterator iter = operationSet.iterator(); iter.hasNext();) {
                Object editPart = iter.next ();
                if (editPart instanceof TreeNodeEditPart) {
                    TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) editPart;
                    if (!nodeEditPart.getSemanticNode ().getChildren ().isEmpty ()) {
                        if (EditorsUtil.getActiveTreeEditPart ().getClonesGraph ().getNodeClones (nodeEditPart).isEmpty ()) {
                            continue;
                        }
                        ask = true;
                        break;
                    }
                }
            }

            // Without a question the result stays 0, the Yes index, so the flag below becomes
            // true.
            int dlgResult = 0;
            if (ask) {
                dlgResult = questionResult ();
            }

            if (dlgResult == 2) {
                // cancel
                return;
            }
            // Only Yes (index 0) sets the flag to true; No (index 1) sets it to false.
            getTargetRequest ().getExtendedData().put ("treeagepro.param.createDetachedCloneCopy", dlgResult == 0);
        }

        super.run(progressMonitor);
    }

    @Override
    protected Request createTargetRequest() {
        Request request = super.createTargetRequest();
        if (keepDetached != null) {
            request.getExtendedData().put ("treeagepro.param.createDetachedCloneCopy", keepDetached);
        }
        return request;
    }

    @Override
    protected boolean isOperationHistoryListener() {
        return true;
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }
}
