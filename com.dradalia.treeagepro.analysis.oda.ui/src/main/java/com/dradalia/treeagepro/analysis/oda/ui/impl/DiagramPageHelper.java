/*
 * Builds the data source form shared by the diagram pages: a file URI field with a browse button
 * and a node label field. It maps these fields to and from the DIAGRAM_FILE_URI and
 * CONTEXT_NODE_LABEL properties. Each edit of the URI field tries to load that URI through the
 * helper's own EMF ResourceSet, shows any load failure as the page's error message, and unloads
 * the earlier resource when a different one replaces it. createControls must run before init,
 * collectCustomProperties or the refresh and browse methods, since they all use the text fields.
 */
package com.dradalia.treeagepro.analysis.oda.ui.impl;

import com.dradalia.treeagepro.analysis.oda.ui.l10n.Messages;

import java.util.Properties;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DiagramPageHelper {

    private final DialogPage page;
    /**
     * One set per helper; asking it again for an already loaded URI returns the same Resource
     * object, which the identity check in refreshResource relies on.
     */
    private final ResourceSet resourceSet;
    
    /**
     * The last successfully loaded resource, or null after a failed load.
     */
    private Resource resource;
    
    private Text uriField;
    private Text labelField;
    
    public DiagramPageHelper(DialogPage page) {
        this.page = page;
        this.resourceSet = new ResourceSetImpl();
    }

    public void createControls(Composite parent) {
        final Composite root = new Composite(parent, SWT.NONE);
        // Two columns: the labels span both, the URI field and browse button share a row, and the
        // label field spans both.
        root.setLayout(new GridLayout(2, false));
        
        final Label fileLabel = new Label(root, SWT.NONE);
        fileLabel.setText(Messages.DiagramPageHelper_file_label);
        final GridData labelGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        labelGridData.horizontalSpan = 2;
        fileLabel.setLayoutData(labelGridData);
        
        uriField = new Text(root, SWT.BORDER);
        final GridData uriFieldGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        uriField.setLayoutData(uriFieldGridData);
        // Fires on every keystroke and on every setText, including from init and the browse
        // dialog, so each change triggers a load attempt.
        uriField.addModifyListener(new ModifyListener() {
        
            @Override
            public void modifyText(ModifyEvent e) {
                refreshResource();
            }
        });
        
        final Button browseButton = new Button(root, SWT.PUSH);
        browseButton.setText(Messages.DiagramPageHelper_browse_for_file_button);
        browseButton.addSelectionListener(new SelectionAdapter() {
        
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectResourceFile();
            }
        });
        final GridData buttonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        browseButton.setLayoutData(buttonGridData);
        
        final Label labelLabel = new Label(root, SWT.NONE);
        labelLabel.setText(Messages.DiagramPageHelper_node_label_label);
        final GridData labelLabelGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        labelLabelGridData.horizontalSpan = 2;
        labelLabel.setLayoutData(labelLabelGridData);
        
        labelField = new Text(root, SWT.BORDER);
        final GridData labelFieldGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        labelFieldGridData.horizontalSpan = 2;
        labelField.setLayoutData(labelFieldGridData);
    }

    /**
     * Open a diagram file selection dialog.
     */
    protected void selectResourceFile() {
        final FileDialog fileDialog = new FileDialog(uriField.getShell(), SWT.OPEN);
        final String selectedFile = fileDialog.open();
        
        if (selectedFile != null) {
            // Converts the chosen file system path into a file URI, so the field always holds a
            // URI rather than a raw path.
            final URI uri = URI.createFileURI(selectedFile);
            uriField.setText(uri.toString());
        }
    }

    /**
     * Attempt to reload the diagram resource.
     */
    protected void refreshResource() {
        Resource newResource = null;
        try {
            // Loads on demand; a load failure surfaces as an exception, leaving newResource null
            // and showing its message, while a success clears the error.
            newResource = resourceSet.getResource(URI.createURI(uriField.getText()), true);
            page.setErrorMessage(null);
        } catch (Exception e) {
            page.setErrorMessage(e.getMessage());
        }
        
        // A reload of the same URI yields the same object and keeps it loaded. A failed load
        // unloads the previous resource and leaves the field null.
        if (resource != null && resource != newResource) {
            resource.unload();
        }
        
        resource = newResource;
    }

    /**
     * Set up the control values based on the saved properties.
     */
    public void init(Properties properties) {
        // Missing keys leave the fields empty rather than null.
        final String uri = properties.getProperty("DIAGRAM_FILE_URI");
        final String label = properties.getProperty("CONTEXT_NODE_LABEL");
        
        uriField.setText(uri != null ? uri : "");
        labelField.setText(label != null ? label : "");
    }

    /**
     * Save the control values as custom properties.
     */
    public Properties collectCustomProperties(Properties formProps) {
        // Writes into the caller's properties when given, so their other entries survive; empty
        // fields are stored as empty strings, not removed.
        final Properties properties = formProps != null ? formProps : new Properties();
        
        properties.setProperty("DIAGRAM_FILE_URI", uriField.getText());
        properties.setProperty("CONTEXT_NODE_LABEL", labelField.getText());
        
        return properties;
    }
}
