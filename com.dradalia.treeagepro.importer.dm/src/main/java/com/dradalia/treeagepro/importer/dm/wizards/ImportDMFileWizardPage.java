/*
 * Builds the wizard page: a three-column row holding a label, a file path field and a Browse
 * button, with a group of three option checkboxes below it. Each edit to the path field
 * revalidates it, and the page is marked complete only for an existing regular file, which is what
 * lets the wizard finish. Browse opens a file dialog filtered to one content type and writes the
 * chosen file's OS path into the field, which triggers the same validation. The getters read
 * widget state directly, so they work only after createControl has run.
 */
package com.dradalia.treeagepro.importer.dm.wizards;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("deprecation")
public class ImportDMFileWizardPage extends WizardPage {

	private static final String FILE = "File";
	private static final String BROWSE = "Browse";
	private static final String SUPER_PAGE_NAME = "Super page name";
	private Composite container;

	private Label labelFileName;
	private Text textFileName;
	private Button buttonBrowse;
	private static final String NO_SECURITY_PERMISSIONS = "No security permissions.";
	private static final String FILE_DOES_NOT_EXIST = "File does not exist.";

	private Button useClones;		// true means use clones vs copies
	private Button explicitHashMark;// true means use a hashmark for the last branch
	private Button truncate8;		// true means truncate names to 8 characters on input

	@Override
	public Control getControl() {
		return container;
	}

	public ImportDMFileWizardPage() {
		super(SUPER_PAGE_NAME);
		// The page starts incomplete, so Finish stays disabled until a valid path is typed or
		// chosen.
		setPageComplete(false);
		setTitle("Import Decision Maker Tree [EXPERIMENTAL FEATURE*]");
		setMessage("Import Decision Maker tree format files");
		setDescription("Import Decision Maker tree format files");
	}

	@Override
	public void createControl(Composite parent) {
	    container = new Composite(parent, SWT.NONE);
	    // The three columns are the label, the text field (which takes any extra width) and the
	    // Browse button.
	    container.setLayout(new GridLayout(3, false));	// 3 wide
	    labelFileName = new Label(container, SWT.NONE);
	    labelFileName.setText(FILE);
	    textFileName =	new Text(container, SWT.BORDER);
	    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    textFileName.setLayoutData(gd);
	    textFileName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
			      // Runs on every change to the text, so the error message and completion state
			      // follow each keystroke.
			      validateFileName(((Text)e.widget).getText());
			}
	    });
	    buttonBrowse = new Button(container, SWT.PUSH);
	    buttonBrowse.setText(BROWSE);
	    buttonBrowse.addSelectionListener(new SelectionListener(){
		    @Override
		    public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the dialog throws or returns no file, this stays null and the field is left
				// unchanged.
				IFile selectedFile = null;
				try {
					DialogFilterGroup filter = new DialogFilterGroup();
					filter.setDescription("Decision Maker Tree Files");
					filter.setContentTypes(new String[] {
							"com.dm.tree",
					});
					selectedFile = FileDialogs.openExternalFile(textFileName.getShell(),
					  null, null, 	                             new DialogFilterGroup[] { filter });
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (selectedFile != null) {
					 // setText fires the modify listener, so a browsed path is validated exactly
					 // like typed text.
					 textFileName.setText(selectedFile.getRawLocation().toOSString());
				}
			}
	    });

	    // Input import options
	    final int cols = 2;
	    Group inpGroup = DialogUtilities.createGroup(container, "Options", cols);
	    gd = new GridData(SWT.FILL, SWT.FILL, true, false);
	    // The group has two columns of its own but spans all three container columns, so it sits
	    // on a full-width row below the file row.
	    gd.horizontalSpan = cols + 1;
	    inpGroup.setLayoutData(gd);

	    useClones = DialogUtilities.createCheckBox(inpGroup, "Use clones (not copies)", false);
	    explicitHashMark = DialogUtilities.createCheckBox(inpGroup, "Use hashmark for last branch", false);
	    truncate8 = DialogUtilities.createCheckBox(inpGroup, "Truncate names to 8 characters", false);
	    setControl(container);
	}

	public String getFileName() {
		return textFileName.getText();
	}

	private void validateFileName(String path) {
		// An empty path clears any error but keeps the page incomplete, so an empty field is not
		// flagged as an error.
		if (path == null || path.length() == 0) {
			setErrorMessage(null);
			setPageComplete(false);
			return;
		}
		File file = new File(path);
		try {
			// A directory fails isFile and gets the same does-not-exist message as a missing path.
			if (!file.exists() || !file.isFile()) {
				setErrorMessage(FILE_DOES_NOT_EXIST);
				setPageComplete(false);
				return;
			}
		} catch (SecurityException se) {
			setErrorMessage(NO_SECURITY_PERMISSIONS);
			setPageComplete(false);
			return;
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	@Override
	public boolean canFlipToNextPage() {
		// The wizard has only this page, so Next is never enabled.
		return false;
	}

	/**
	 * Each getter returns its checkbox state, and all three boxes start unchecked.
	 */
	public boolean useClones() {return useClones.getSelection();}
	public boolean truncate8() {return truncate8.getSelection();}		// true means truncate names to 8 characters on input
	public boolean useExplicitHashMark() { return explicitHashMark.getSelection(); }	// true means use a hashmark for the last branch

}
