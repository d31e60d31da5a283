/*
 * Defines the display action that expands a subtree once, the counterpart of
 * ExpandEntireSubtreeAction. Both constructors share initData for the ID, command, label, tooltip,
 * shortcut and request type.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class ExpandSubtreeOnceAction extends TreeDiagramDisplayAction {

    /** The action ID */
    public static final String ID = "expandSubtreeOnce";

    public static final String COMMAND_ID =
        "com.dradalia.treeagepro.ui.diagram.expandSubtreeOnce";
    
    private void initData() {
        setId(ID);
        setActionDefinitionId(COMMAND_ID);
        setText(Messages.cmd_ExpandSubtreeOnceAction_label);
        setToolTipText(Messages.cmd_ExpandSubtreeOnceAction_desc);
        // MOD1 plus MOD2 gives Ctrl+Shift+J, or Command+Shift+J on macOS.
        setAccelerator(SWT.MOD1 + SWT.MOD2 + 'J');
        
        setRequestType("expand_subtree_once");
    }

    public ExpandSubtreeOnceAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
        initData();          
    }

    public ExpandSubtreeOnceAction(IWorkbenchPart workbenchPart) {
        super(workbenchPart);
        initData();       
    }

    /**
     * Returning true asks the base class to treat this action as an operation history listener, as
     * ExpandEntireSubtreeAction also does.
     */
    @Override
    protected boolean isOperationHistoryListener() {
        return true;
    }
}
