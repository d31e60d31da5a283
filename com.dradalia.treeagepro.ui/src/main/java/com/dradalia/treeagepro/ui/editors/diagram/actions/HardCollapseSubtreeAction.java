/*
 * Defines a diagram display action with id hardCollapseSubtree and request type
 * hard_collapse_subtree. Its label and tooltip are the collapse-subtree messages, with a hard
 * prefix on the label and a memory-recovery note on the tooltip. Both constructors set the same
 * values.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class HardCollapseSubtreeAction extends TreeDiagramDisplayAction {

    public static final String ID = "hardCollapseSubtree"; //$NON-NLS-1$

    public HardCollapseSubtreeAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText("Hard " + Messages.CollapseSubtreeAction_label);
        setToolTipText(Messages.CollapseSubtreeAction_desc + " and recover memory");
        setRequestType("hard_collapse_subtree");
    }

    public HardCollapseSubtreeAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText("Hard " + Messages.CollapseSubtreeAction_label);
        setToolTipText(Messages.CollapseSubtreeAction_desc + " and recover memory");
        setRequestType("hard_collapse_subtree");
    }

    /**
     * Returning true makes the action listen to the operation history.
     */
    @Override
    protected boolean isOperationHistoryListener() {
        return true;
    }
}
