/*
 * Attaches a subtree through an "attach_subtree" request, reusing the inherited load-subtree
 * behaviour. The action is enabled only when the single selected element is a tree node that
 * SemanticUtil reports as an external subtree node, and the inherited enablement check also
 * passes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class AttachSubtreeAction extends LoadSubtreeAction {

    public static final String ID = "attachSubtree";

    public AttachSubtreeAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.cmd_AttachSubtreeAction_text);
        setToolTipText(Messages.cmd_AttachSubtreeAction_tooltip);
        setRequestType("attach_subtree");
    }

    public AttachSubtreeAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.cmd_AttachSubtreeAction_text);
        setToolTipText(Messages.cmd_AttachSubtreeAction_tooltip);
        setRequestType("attach_subtree");
    }

    @Override
    protected boolean calculateEnabled() {
        Object o = getStructuredSelection().getFirstElement();
        // Because of short-circuit evaluation, the superclass check runs only after the selection
        // size, type and external-subtree tests have all passed.
        if (getStructuredSelection().size() == 1 && o instanceof TreeNodeEditPart
                && SemanticUtil.isExternalSubtreeNode(((TreeNodeEditPart) o).getSemanticNode()) && super.calculateEnabled()) {
            return true;
        }
        return false;
    }

}
