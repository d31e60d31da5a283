/*
 * Prompts for the password of the named file, showing the file name as the window title. On OK,
 * only the hex hash of the typed text is kept, through PasswordSaveDialog.toHexHash, and callers
 * read it back with getPassword(). A caller retrying after a failed attempt calls setError()
 * before open(), because the error message is applied only when the dialog area is built.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordLoadDialog extends TitleAreaDialog {
    private String password;
    private String errorMessage;
    private final String fileName;
    private Text passwordField;

    public PasswordLoadDialog(Shell parentShell,String fileName) {
        super(parentShell);
        this.fileName = fileName;
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(fileName);
        super.configureShell(newShell);
        // The fixed 400x200 size is set after the superclass configures the shell; isResizable
        // lets the user enlarge it.
        newShell.setSize(400, 200);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(Messages.dlg_PasswordSaveDialog_EnterPassword);
        // The message is applied here because errorMessage is only read while the area is created,
        // so calling setError() after open() has no effect.
        if (errorMessage != null) {
            this.setErrorMessage(null);
            this.setErrorMessage(errorMessage);
        }

        Composite dialogComposite = (Composite) super.createDialogArea(parent);
        final Composite container = new Composite(dialogComposite, SWT.NONE);
        {
            final GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.verticalSpacing = 10;
            gridLayout.horizontalSpacing = 10;
            container.setLayout(gridLayout);
            container.setLayoutData(new GridData(GridData.FILL_BOTH));
        }

        passwordField = new Text(container, SWT.BORDER | SWT.PASSWORD);
        final GridData gd_passwordField = new GridData(GridData.FILL_HORIZONTAL);
        passwordField.setLayoutData(gd_passwordField);
        return container;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        // The text is read before super.okPressed() closes the dialog and disposes the field; the
        // plain text is never stored.
        this.password = PasswordSaveDialog.toHexHash(passwordField.getText());
        super.okPressed();
    }

    public void setError() {
        this.errorMessage = Messages.dlg_PasswordLoadDialog_WrongPassword;
    }

    /**
     * Stays null if the dialog was cancelled or OK was never pressed.
     */
    public String getPassword() {
        return password;
    }
}
