/*
 * Opens the Bayes revision wizard for the selected tree node, after first bringing up the variable
 * definitions view. calculateEnabled adds a license query on top of the base check. refresh,
 * however, sets enablement from the selection alone. doRun relies on the first selected object
 * being a TreeNodeEditPart.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.wizards.bayes.BayesRevisionData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action to bring up the Bayes Revisions Wizard
 */
public class ShowBayesRevisionWizardAction extends SimpleDiagramAction
{
    public static final String ID = "showBayesRevisionWizard"; //$NON-NLS-1$

    /**
     * Creates a new ShowBayesRevisionWizardAction.
     */
    public ShowBayesRevisionWizardAction(IWorkbenchPage page)
    {
        super(page);
        setId(ID);
    }

    /**
     * Creates a new ShowBayesRevisionWizardAction.
     */
    public ShowBayesRevisionWizardAction(IWorkbenchPart part)
    {
        super(part);
        setId(ID);
    }

    @Override
    protected boolean calculateEnabled()
    {
        // The base enablement must pass first; the license query's result is then cast to Boolean
        // and negated.
        if (super.calculateEnabled())
        {
            // only enabled when the license check reports false
            if (!(Boolean) LicenseManager.get(107055336, new Object[0]))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor)
    {
        try
        {
            // The view is opened before the wizard. If it cannot be created, the PartInitException
            // is dropped and the wizard still opens.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("com.dradalia.treeagepro.ui.views.VariableDefinitions");
        }
        catch (PartInitException e)
        {
            // okay to ignore
        }
        // Only the first selected object is used; refresh is what guarantees its type.
        TreeNodeEditPart editPart = (TreeNodeEditPart) getSelectedObjects().get(0);
        BayesRevisionData.openWizard(editPart);
    }

    public void refresh()
    {
        // Enabled for a non-empty selection whose first object is a tree node part; any further
        // selected objects are ignored.
        setEnabled(!getSelection().isEmpty() && getSelectedObjects().get(0) instanceof TreeNodeEditPart);
    }
}
