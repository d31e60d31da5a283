package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create a new {@link Variable}.
 *
 */
public final class NewVariableAction extends TreeDiagramAction { 
    /**
     * The short id of the action.
     */
    public static final String ID="defineNewVariable";
    /**
     * The full id of the action.
     */
    public static final String FULL_ID="com.dradalia.treeagepro.ui.diagram.command."+ID;

    /**
     * Create the instance of this action.
     * @param page the current page.
     */
    public NewVariableAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
    }

    /**
     * Create the instance of this action.
     * @param part the current part.
     */
    public NewVariableAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
    }

    /**
     * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#createTargetRequest()
     */
    @Override
    protected Request createTargetRequest() {
        return null;
    }

    /**
     * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#isSelectionListener()
     */
    @Override
    protected boolean isSelectionListener() {
        // Listens to the selection because both enablement and the node passed to the dialog
        // depend on it.
        return true;
    }

    /**
     * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#calculateEnabled()
     */
    @Override
    protected boolean calculateEnabled() {
    	if (!(getDiagramEditPart() instanceof TreeDocumentEditPart))
    		return false;
    	// Zero or one selected node is allowed; more than one disables the action.
    	if (getSelectedNodeEditParts().size()>1)
    		return false;
    	if (isRolledBack())
    		return false;
        return true;
    }

	/**
	 * @see org.eclipse.jface.action.Action#refresh()
	 */
	@Override
	public void refresh() {
		super.refresh();
		// The disabled tooltip always asks for one or zero nodes, even when the cause is rollback
		// or a non-tree diagram.
		setToolTipText(isEnabled() ? "Add Variable" : "Select one or zero nodes");
	}
	
    /**
     * {@inheritDoc}
     * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#doRun(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
	protected void doRun(IProgressMonitor progressMonitor) {
        // The dialog opens later on the UI thread, and the selected node is read when the runnable
        // runs, not when the action fired.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			DiagramEditPart part = getDiagramEditPart();
			if (part instanceof TreeDocumentEditPart) {
				TreeDocumentEditPart doc=(TreeDocumentEditPart)part;			    
				new AddChangeVariableDialog(doc.getTreeDocument(), getSelectedNode(), false).open();
			}
		});		
    }
}
