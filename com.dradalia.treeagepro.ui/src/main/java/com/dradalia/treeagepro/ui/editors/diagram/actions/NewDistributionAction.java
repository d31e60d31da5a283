package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.dialogs.DistributionsDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create a new {@link Distribution}.
 *
 */
public final class NewDistributionAction extends TreeDiagramAction { 
    /**
     * The short id of the action.
     */
    public static final String ID="newDistribution";
    /**
     * The full id of the action.
     */
    public static final String FULL_ID="com.dradalia.treeagepro.ui.diagram.command."+ID;

    /**
     * Create the instance of this action.
     * @param page the current page.
     */
    public NewDistributionAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
    }

    /**
     * Create the instance of this action.
     * @param part the current part.
     */
    public NewDistributionAction(IWorkbenchPart part) {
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
        // The dialog opens later on the UI thread, so doRun returns before it appears. The edit
        // part is fetched again inside the runnable and its type re-checked, because the editor
        // may have changed by then.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			DiagramEditPart part = getDiagramEditPart();
			if (part instanceof TreeDocumentEditPart) {
				TreeDocumentEditPart doc=(TreeDocumentEditPart)part;			    
				new DistributionsDialog(doc.getTreeDocument(), null).open();
			}
		});
    }
}
