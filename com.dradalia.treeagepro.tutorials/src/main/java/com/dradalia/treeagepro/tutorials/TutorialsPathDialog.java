/*
 * Dialog that lets the user either replace the existing example models or create a new project
 * with a given name. checkInput runs on each radio selection and text edit. It checks the project
 * name, shows or hides an error label, enables or disables OK, and stores the accepted name.
 * getPath returns that name after the dialog closes, or an empty value when the replace option is
 * chosen.
 */
package com.dradalia.treeagepro.tutorials;

import com.dradalia.treeagepro.tutorials.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class TutorialsPathDialog extends Dialog {

    /**
     * The replace-existing radio; while it is selected the name field is ignored and disabled.
     */
    private Button keepButton;
    private Text pathText;
    private Label errorMessage;

    /**
     * Set by checkInput, which first runs from createButtonBar, so it has a value once the dialog
     * is built.
     */
    private Optional<String> path;

    protected TutorialsPathDialog(Shell parentShell) {

        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.TutorialWizard_copyTutorialExamples);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite content = (Composite) super.createDialogArea(parent);

        keepButton = new Button(content, SWT.RADIO);
        keepButton.setText("Replace existing example models");
        // Replace is the default choice, so the name field starts disabled.
        keepButton.setSelection(true);

        Button newProjectButton = new Button(content, SWT.RADIO);
        newProjectButton.setText("Create a new project with example models");

        Composite newProjectComposite = new Composite(content, SWT.NONE);
        // The width hint scales with monitor zoom: 400 at 100% and 600 at 150%.
        newProjectComposite.setLayoutData(GridDataFactory.fillDefaults().indent(10, 0)
                .hint(400 * parent.getMonitor().getZoom() / 100, SWT.DEFAULT)
                .create());
        newProjectComposite.setLayout(new GridLayout(1, false));

        pathText = DialogUtilities.createTextBoxAndLabel(newProjectComposite,
                Messages.TutorialWizard_enterPrjName);
        pathText.setText(Messages.TutorialWizard_newProject);
        // Checks the name again on each edit.
        pathText.addModifyListener(e -> checkInput());
        pathText.setEnabled(false);

        errorMessage = new Label(content, SWT.NONE);
        errorMessage.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));

        // Both radios run checkInput again when their selection changes.
        SimpleSelectionListener listener = this::checkInput;
        keepButton.addSelectionListener(listener);
        newProjectButton.addSelectionListener(listener);

        return content;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);

        // Called here rather than in createDialogArea because the OK button exists only after the
        // button bar is built.
        checkInput();

        return buttonBar;
    }

    private void checkInput() {

        boolean pathEnabled = !keepButton.getSelection();
        pathText.setEnabled(pathEnabled);

        IStatus status;
        if (pathEnabled) {
            String path = pathText.getText().trim();
            // The name is trimmed before checking: "  Demo " is checked and stored as Demo.
            status = ResourcesPlugin.getWorkspace().validateName(path, IResource.PROJECT);
            // A valid name that belongs to an existing project is rejected, so the new-project
            // choice never targets an existing project.
            if (status.isOK() && ResourcesPlugin.getWorkspace().getRoot().getProject(path).exists()) {
                status = new Status(IStatus.ERROR, status.getPlugin(),
                        Messages.TutorialWizard_ProjectAlreadyExist);
            }
            // The message stays hidden unless the status is an error, as set further down.
            errorMessage.setText(status.getMessage());
            this.path = status.isOK() ? Optional.of(path) : Optional.empty();
        } else {
            status = Status.OK_STATUS;
            this.path = Optional.empty();
        }

        getButton(IDialogConstants.OK_ID).setEnabled(status.isOK());
        errorMessage.setVisible(!status.isOK());
        // Lays out the parent again so the label resizes to fit the new message.
        errorMessage.getParent().layout();
    }

    public Optional<String> getPath() {
        return path;
    }

}
