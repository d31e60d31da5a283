/*
 * Arc creation dialog for influence diagrams that labels the node choices by their model names and
 * adds a check against self-loops.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.diagram.editor.dialogs.AddArcDialog;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public final class AddInfluenceArcDialog extends AddArcDialog {

    public AddInfluenceArcDialog(Shell parentShell, ContainerView container) {
        super(parentShell, container);
    }

    protected String getElementText(NodeView n) {
        return n.getNode().getName();
    }

    protected String getStartingText() {
        return "Starting node:";
    }

    protected String getEndingText() {
        return "Ending node:";
    }

    @Override
    protected IStatus verify(NodeView source, NodeView target) {
        // A failing verdict from the parent is returned unchanged. Only when it passes is the
        // source compared with the target, and choosing the same node on both sides yields an
        // error status.
        IStatus st = super.verify(source, target);
        if(st.getCode() != IStatus.OK)
            return st;
        if(source == target)
            return new Status(IStatus.ERROR, "com.dradalia.treeagepro.indx.editor", "Source and target node is the same.");
        return Status.OK_STATUS;
    }
}
