/*
 * Adds a subtree under a lone, childless label node by sending an "add_subtree" request through
 * the inherited load-subtree machinery. Before the command is built, doRun asks getNewPath for a
 * path on the display thread and stores it under the "path" key of the request's extended data.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class AddSubtreeAction extends LoadSubtreeAction {

    public static final String ID = "addSubtree";

    public AddSubtreeAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.cmd_AddSubtreeAction_title);
        setToolTipText(Messages.cmd_AddSubtreeAction_tooltip);
        setRequestType("add_subtree");
    }

    public AddSubtreeAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.cmd_AddSubtreeAction_title);
        setToolTipText(Messages.cmd_AddSubtreeAction_tooltip);
        setRequestType("add_subtree");
    }

    @Override
    protected boolean calculateEnabled() {
        Object o = getStructuredSelection().getFirstElement();

        // Enabled only when exactly one element is selected, it is a TreeNodeEditPart, its
        // semantic node type is LABEL_NODE and it has no children; for example, a label node with
        // one child, or two selected nodes, leaves the action disabled.
        if (getStructuredSelection().size() == 1 && o instanceof TreeNodeEditPart && ((TreeNodeEditPart) o).getSemanticNode().getNodeType().equals(NodeType.LABEL_NODE)
                && ((TreeNodeEditPart) o).getSemanticNode().getChildren().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {

        final Request request = getTargetRequest();
        Map extParams = request.getExtendedData();
        // Dropping the previous "path" first means that when getNewPath returns null, the request
        // carries no path rather than one left over from an earlier run.
        extParams.remove("path");

        Display display = PlatformUI.getWorkbench().getDisplay();

        // syncExec blocks until the runnable has finished on the display thread, so the path is
        // already in the request when getCommand reads it below.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                String path = getNewPath();
                if (path != null) {
                    request.getExtendedData().put("path", path);
                }
            }

        });
        // The command is built and executed even when no path was stored.
        Command cmd = getCommand(request);
        execute(cmd, progressMonitor);
    }

}
