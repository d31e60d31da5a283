package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.dialogs.tables.TableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to launch a Tables dialog.
 *
 */
public final class NewTableAction extends TreeDiagramAction {
	/**
	 * The short id of the action.
	 */
	public static final String ID = "newTable";
	/**
	 * The full id of the action.
	 */
	public static final String FULL_ID = "com.dradalia.treeagepro.ui.diagram.command." + ID;

    /**
     * Create the instance of this action.
     * @param page the current page.
     */
    public NewTableAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
    }

    /**
     * Create the instance of this action.
     * @param part the current part.
     */
    public NewTableAction(IWorkbenchPart part) {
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
		// Enablement depends only on the diagram type and rollback state, not on the selection.
		return false;
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#calculateEnabled()
	 */
	@Override
	protected boolean calculateEnabled() {
    	// Enabled only on a tree document diagram, and only while rollback is off.
    	if (!(getDiagramEditPart() instanceof TreeDocumentEditPart))
    		return false;
    	if (isRolledBack())
    		return false;
		return true;
	}

	/**
     * {@inheritDoc}
     * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#doRun(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
	protected void doRun(IProgressMonitor progressMonitor) {
        // The dialog opens later on the UI thread. The edit part is fetched again and its type
        // re-checked when the runnable executes.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			DiagramEditPart part = getDiagramEditPart();
			if (part instanceof TreeDocumentEditPart) {
				TreeDocumentEditPart doc = (TreeDocumentEditPart) part;
				// The dialog's parent is whatever shell is active when the runnable runs, which
				// SWT may report as null.
				new TableDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), doc.getTreeDocument()).open();
			}
		});		
	}

}
