/*
 * Display action that issues a collapse_subtree request. Both constructors apply the same id,
 * command id, labels, accelerator and request type, and differ only in whether a part or a page is
 * passed to the superclass.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class CollapseSubtreeAction extends TreeDiagramDisplayAction {
    public static final String ID = "collapseSubtree";

    public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.diagram.collapseSubtree";

    public CollapseSubtreeAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
		setActionDefinitionId(COMMAND_ID);
        setText(Messages.CollapseSubtreeAction_label);
        setToolTipText(Messages.CollapseSubtreeAction_desc);
        // SWT.MOD1 is Ctrl on most platforms and Command on macOS, so the shortcut is Ctrl+J or
        // Cmd+J.
        setAccelerator(SWT.MOD1 | 'J');
        setRequestType("collapse_subtree");
    }

    /**
     * This constructor repeats the part constructor's setup, so a change to the id, text or
     * shortcut must be made in both.
     */
    public CollapseSubtreeAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
		setActionDefinitionId(COMMAND_ID);
        setText(Messages.CollapseSubtreeAction_label);
        setToolTipText(Messages.CollapseSubtreeAction_desc);
        setAccelerator(SWT.MOD1 | 'J');
        setRequestType("collapse_subtree");
    }

    /**
     * Overrides the superclass hook to report this action as an operation-history listener.
     */
    protected boolean isOperationHistoryListener() {
        return true;
    }
}
