/*
 * Abstract base for report parameter dialogs: a validated, resizable dialog that persists its
 * bounds through the reports plugin's activator. The no-argument constructor parents it to the
 * active workbench window's shell.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class ReportParametersDialog extends ValidatedDialog implements IParametersDialog, IPersistableDialog {

    public ReportParametersDialog() {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }

    public ReportParametersDialog(Shell parent) {
        super(parent);
    }

    @Override
    public Plugin getPlugin() {
        return Activator.getDefault();
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public IDialogSettings getDialogBoundsSettings() {
        // Chooses the IPersistableDialog default over the implementation inherited from the dialog
        // superclass, so bounds are stored in that interface's settings.
        return IPersistableDialog.super.getDialogBoundsSettings();
    }

}
