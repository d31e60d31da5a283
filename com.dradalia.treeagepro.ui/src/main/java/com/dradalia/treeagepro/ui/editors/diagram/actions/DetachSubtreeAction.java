/*
 * Moves the subtree below a label node into a separate file that the user chooses. The action is
 * enabled for exactly one TreeNodeEditPart whose semantic node is a label node, is not an external
 * subtree node and has exactly one child, provided the superclass also allows it. doRun removes
 * any earlier "file" entry from the target request and asks for the target file on the UI thread.
 * When a file is chosen, it is stored in the request's extended data, and the command built from
 * the request is then executed. The chosen file passes from the UI runnable to doRun through the
 * file field.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.ui.action.IActionWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class DetachSubtreeAction extends SimpleDiagramAction {

    public static final String ID = "detachSubtree";

    /**
     * The field is written inside syncExec and read after that call returns. It is null when no
     * file was chosen or the dialog failed.
     */
    private Object file;

    public DetachSubtreeAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.cmd_DetachSubtreeAction_text);
        setToolTipText(Messages.cmd_DetachSubtreeAction_toolTip);
        setRequestType("detach_subtree");
    }

    public DetachSubtreeAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.cmd_DetachSubtreeAction_text);
        setToolTipText(Messages.cmd_DetachSubtreeAction_toolTip);
        setRequestType("detach_subtree");
    }

    @Override
    protected boolean isOperationHistoryListener() {
        // Enablement is also re-evaluated when the operation history changes.
        return true;
    }

    @Override
    protected boolean calculateEnabled() {
        Object selectedElement = getStructuredSelection().getFirstElement();

        if (getStructuredSelection().size() == 1 //
                && selectedElement instanceof TreeNodeEditPart //
                && ((TreeNodeEditPart) selectedElement).getSemanticNode().getNodeType().equals(NodeType.LABEL_NODE) //
                && !SemanticUtil.isExternalSubtreeNode(((TreeNodeEditPart) selectedElement).getSemanticNode()) //
                && ((TreeNodeEditPart) selectedElement).getSemanticNode().getChildren().size() == 1 //
                && super.calculateEnabled()) {
            return true;
        }

        return false;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {

        Request request = getTargetRequest();

        // The target request object can be reused across runs, so an earlier file entry is dropped
        // first. Otherwise a cancelled run would carry a stale file.
        request.getExtendedData().remove("file");

        Resource resource = ((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode().eResource();

        // syncExec blocks until the file dialog returns, so the field is set before it is checked
        // below.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                file = getFileToDetach(resource);
            }
        });
        if (file != null) {
            request.getExtendedData().put("file", file);
        }
        Command command = getCommand(request);
        execute(command, progressMonitor);
    }

    private IFile getFileToDetach(Resource resource) {
        Object location = null;
        try {
            // A platform URI is turned directly into a workspace path string. Other URIs are made
            // relative to their two-segments-shorter parent and given a "platform:/" prefix.
            if (!resource.getURI().isPlatform()) {
                location = "platform:/" + resource.getURI().deresolve(resource.getURI().trimSegments(2)); //$NON-NLS-1$
            } else {
                location = resource.getURI().toPlatformString(true);
            }

            IResource container = null;
            Object cont = ResourcesPlugin.getWorkspace().getRoot().findMember((String) location);
            // If no workspace member is found at that location, the dialog starts at the workspace
            // root.
            if (cont != null) {
                container = (IResource) cont;
            } else {
                container = ResourcesPlugin.getWorkspace().getRoot();
            }

            // Only the "com.dradalia.subtree" file type is offered.
            Shell shell = new Shell();
            // The temporary shell is disposed even if the dialog throws.
            try {
                return FileDialogs.saveAsFile(shell, Messages.dlg_MarkovExternalSubtreeEditPolicy_saveSubtree, container, null, new String[] { "com.dradalia.subtree" }); //$NON-NLS-1$
            } finally {
                shell.dispose();
            }
// CPD-OFF
        } catch (Exception e) {
            // Any failure goes to ErrorHandler.wrap, and null is returned, so doRun adds no file
            // to the request.
            ErrorHandler.wrap(e);
        }
// CPD-ON
        return null;
    }

    @Override
    public IActionWithProgress.WorkIndicatorType getWorkIndicatorType() {
        // This action reports its work through a progress monitor.
        return IActionWithProgress.WorkIndicatorType.PROGRESS_MONITOR;
    }
}
