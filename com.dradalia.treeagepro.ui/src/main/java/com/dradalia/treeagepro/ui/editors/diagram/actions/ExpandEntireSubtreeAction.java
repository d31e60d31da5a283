/*
 * Defines the diagram display action that expands an entire subtree, with its own ID, command ID,
 * label, tooltip and keyboard shortcut. The base class receives a request type string and is told
 * to listen to the operation history.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class ExpandEntireSubtreeAction extends TreeDiagramDisplayAction {

    /** The action ID */
    public static final String ID = "expandEntireSubtree";

    public static final String COMMAND_ID =
        "com.dradalia.treeagepro.ui.diagram.expandEntireSubtree";

    public ExpandEntireSubtreeAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
        setId(ID);
        setActionDefinitionId(COMMAND_ID);
        setText(Messages.cmd_ExpandEntireSubtreeAction_label);
        setToolTipText(Messages.cmd_ExpandEntireSubtreeAction_desc);
        // MOD1 plus MOD3 gives Ctrl+Alt+J, or Command+Alt+J on macOS; ExpandSubtreeOnceAction uses
        // MOD2 (Shift) instead of MOD3.
        setAccelerator(SWT.MOD1 + SWT.MOD3 + 'J');

        // This request type string is what tells this display action apart from the others; both
        // constructors must set it the same way.
        setRequestType("expand_entire_subtree");
    }

    public ExpandEntireSubtreeAction(IWorkbenchPart workbenchPart) {
        super(workbenchPart);
        setId(ID);
        setActionDefinitionId(COMMAND_ID);
        setText(Messages.cmd_ExpandEntireSubtreeAction_label);
        setToolTipText(Messages.cmd_ExpandEntireSubtreeAction_desc);
        setAccelerator(SWT.MOD1 + SWT.MOD3 + 'J');
          
        setRequestType("expand_entire_subtree");
    }

    @Override
    protected boolean isOperationHistoryListener() {
        return true;
    }
}
