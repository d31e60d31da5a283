/*
 * Wizard dialog for printing and exporting that relabels and enables the Finish button according
 * to the current page. On each page change it calls onChange on the new page, which must implement
 * IUpdatablePage, and then reapplies the button rules. updateButtons also reapplies them and
 * resets the shell title.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class PrintExportWizardDialog extends WizardDialog
{
    public PrintExportWizardDialog(Shell parentShell)
    {
        super(parentShell, new PrintExportWizard());
        setMinimumPageSize(400, 300);
        addPageChangedListener(event -> {
            ((IUpdatablePage) getSelectedPage()).onChange();
            updateButtons2();
        });
        setHelpAvailable(true);
    }

    // ------------------------------------------------------------------------

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "PrintExportWizard");
    }

    @Override
    public void updateButtons()
    {
        super.updateButtons();
        updateButtons2();
        // The title is set again on every button update, not only once in configureShell.
        getShell().setText("Print/Export Wizard");
    }

    public void updateButtons2()
    {
        WizardPage page = (WizardPage) getSelectedPage();
        String finishText = IDialogConstants.FINISH_LABEL;
        Button finishButton = getButton(IDialogConstants.FINISH_ID);
        // The print page gets a "Print" button enabled by page completeness. The output page keeps
        // the Finish label but enables it only for image output. Any other page disables it. The
        // label is reset on every call, so leaving the print page restores "Finish".
        if (page instanceof PrintExportWizard.PrintPage)
        {
            finishText = "Print";
            getButton(IDialogConstants.FINISH_ID).setEnabled(page.isPageComplete());
        }
        else if (page instanceof PrintExportWizard.OutputSelectionPage)
        {
            getButton(IDialogConstants.FINISH_ID).setEnabled(
                    ((PrintExportWizard) getWizard()).getWizardPreferences().getType() == PrintWizardPreferences.OutputType.IMAGES);
        }
        else
            finishButton.setEnabled(false);
        finishButton.setText(finishText);
    }
}
