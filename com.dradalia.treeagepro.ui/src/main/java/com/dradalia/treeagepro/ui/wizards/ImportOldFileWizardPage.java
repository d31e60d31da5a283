/*
 * Shows one wizard page where the user picks an existing file on disk, either by typing a path or
 * through a Browse dialog. createControl lays out a label, a text field and a button on one row,
 * and every change to the text field runs validateFileName. validateFileName sets the page's error
 * message and completion state, so the wizard enables Finish only while the path names an existing
 * regular file. getFileName returns whatever the field currently holds; call it only after
 * createControl, because the field is null before then.
 */
package com.dradalia.treeagepro.ui.wizards;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.DialogFilterGroup;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportOldFileWizardPage extends WizardPage {

	private static final String FILE = "File";
	private static final String BROWSE = "Browse";
	private static final String SUPER_PAGE_NAME = "Super page name";
	private static final String NO_SECURITY_PERMISSIONS = "No security permissions.";
	private static final String FILE_DOES_NOT_EXIST = "File does not exist.";

	private Composite container;
	private Label labelFileName;
	private Text textFileName;
	private Button buttonBrowse;

	/**
	 * Creates a new wizard page.
	 */
	public ImportOldFileWizardPage() {
		super(SUPER_PAGE_NAME);
		
		// The page starts incomplete, so Finish stays disabled until validateFileName accepts a
		// path.
		setPageComplete(false);
		
		setTitle(Messages.dgr_ImportOldFileWizard_title);
		setMessage(Messages.dgr_ImportOldFileWizard_message);
		setDescription(Messages.dgr_ImportOldFileWizard_description);
	}

	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		// Three columns give the label, the text field and the Browse button one cell each, so
		// they share a single row.
		GridLayout containerLayout = new GridLayout(3, false);
		container.setLayout(containerLayout);

		labelFileName = new Label(container, SWT.NONE);
		labelFileName.setText(FILE);

		textFileName = new Text(container, SWT.BORDER);
		// Only the text field grabs extra horizontal space, so it widens with the dialog while the
		// label and button keep their natural size.
		textFileName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textFileName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Runs on every keystroke and also when the browse handler calls setText, so both
				// ways of entering a path are checked the same way.
				validateFileName(((Text) e.widget).getText());
			}
		});

		buttonBrowse = new Button(container, SWT.PUSH);
		buttonBrowse.setText(BROWSE);
		buttonBrowse.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IFile file = null;
				try {
					DialogFilterGroup filterGroup = new DialogFilterGroup();
					filterGroup.setDescription("DradaLia Pro 200x Files");
					filterGroup.setContentTypes(new String[] { "com.dradalia.200x.tree", "com.dradalia.200x.package" });
					// Any exception from the dialog is logged and leaves file null, so the text
					// field keeps its previous value.
					file = FileDialogs.openExternalFile(textFileName.getShell(), null, null);
				} catch (Exception ex) {
					LoggingUtil.getLog().error("", ex);
				}
				if (file != null) {
					// Setting the text fires the modify listener above, which validates the chosen
					// file and updates the page state.
					textFileName.setText(file.getRawLocation().toOSString());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		setControl(container);
	}

	/**
	 * Returns the container holding this page's controls.
	 * 
	 * @return the container
	 */
	public Control getControl() {
		// Returns the composite assigned in createControl, so it is null until that method has
		// run.
		return container;
	}

	public String getFileName() {
		return textFileName.getText();
	}

	private void validateFileName(String fileName) {
		// Null or empty input goes to the else branch, which clears any error but keeps the page
		// incomplete, so a blank field shows no complaint.
		if (fileName != null && fileName.length() != 0) {
			File file = new File(fileName);
			try {
				// Checking isFile as well as exists means a directory path gets the same "does not
				// exist" error as a missing path.
				if (!file.exists() || !file.isFile()) {
					setErrorMessage(FILE_DOES_NOT_EXIST);
					setPageComplete(false);
				} else {
					setErrorMessage(null);
					setPageComplete(true);
				}
			} catch (SecurityException e) {
				setErrorMessage(NO_SECURITY_PERMISSIONS);
				setPageComplete(false);
			}
		} else {
			setErrorMessage(null);
			setPageComplete(false);
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is never enabled, so this page is always the last step and the wizard can only
		// finish from here.
		return false;
	}
}
