/*
 * Builds a three-column row of label, editable name field and fixed extension label, with the
 * field prefilled by the suggested name. The page counts as complete only while the field is
 * non-empty, and the owning wizard reads the typed name through getFileName.
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for a "New..." type wizard that prompts for a file name.
 * 
 */
final class FileNameWizardPage extends WizardPage {
    
    private Text fileNameText;
    private final String fileName;
    private final String extension;

    FileNameWizardPage(String node, String title, String fileName, String extension) {
        super(node, title, null);
        this.fileName = fileName;
        this.extension = extension;
    }

    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        control.setLayout(new GridLayout(3, false));
                
        Label fileNameLabel = new Label(control, SWT.NONE);
        fileNameLabel.setText("File name:");
        
        // Right alignment keeps the typed name next to the extension label that follows it.
        fileNameText = DialogUtilities.createText(control, SWT.RIGHT | SWT.BORDER);
        fileNameText.setText(fileName);
        fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        Label extensionLabel = new Label(control, SWT.NONE);
        extensionLabel.setText(extension);
        extensionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        setControl(control);
        // Registered after setText, so the prefilled name does not fire it; completeness is
        // updated only on edits.
        fileNameText.addModifyListener(e -> setPageComplete(!fileNameText.getText().isEmpty()));
    }
    
    /**
     * Valid only after createControl has run; before that the field is null.
     */
    String getFileName() {
        return fileNameText.getText();
    }

}
