/*
 * Collects a target file and a confirmed password for saving a model either encrypted or as a
 * player model; the player variant also offers an optional file to import the interface from. The
 * type passed to the constructor picks the titles and shell size, the FileDialogs save-as call
 * that Browse makes, and whether the import controls exist. validateInput runs after each Browse
 * and after each key release in either password box. It enables OK only when a file is chosen, no
 * editor already has that file open, and both passwords are equal and non-empty. okPressed keeps
 * only the MD5 hex of the password, which callers read, along with both files, through the getters
 * after the dialog closes.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A dialog used to perform a "Save As" operation requiring a password
 */
public class PasswordSaveDialog extends TitleAreaDialog {

	/**
	 * Set only in okPressed, to the hex hash and never the typed text; it stays null if the dialog
	 * is cancelled.
	 */
	private String password;
	private Text password1, password2;
	/**
	 * Save target; null until a Browse succeeds, and reset to null whenever browsing throws.
	 */
	private IFile file;
	private final IFile oldFile;
	/**
	 * Optional source for the player interface; cleared when the import checkbox is unticked or
	 * its Browse throws.
	 */
	private IFile importFile;
	/**
	 * Either DIALOG_TYPE_ENCRYPTED or DIALOG_TYPE_PLAYER; any other value leaves the title and
	 * size unset and builds only the shared file and password controls.
	 */
	private final int type;
	private final IProgressMonitor monitor;
	private final IWorkbenchPartSite parentSite;
	private Button browse;
	public static final int DIALOG_TYPE_ENCRYPTED = 0;
	public static final int DIALOG_TYPE_PLAYER = 1;

	public PasswordSaveDialog(IWorkbenchPartSite parentSite, int type, IFile oldFile, IProgressMonitor monitor) {
		super(parentSite.getShell());
		this.parentSite = parentSite;
		this.oldFile = oldFile;
		this.monitor = monitor;
		this.type = type;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (type == DIALOG_TYPE_ENCRYPTED) {
			newShell.setText(Messages.dlg_PasswordSaveDialog_DialogTitleSaveEncrypted);
			newShell.setSize(450, 300);
		}
		if (type == DIALOG_TYPE_PLAYER) {
			newShell.setText(Messages.dlg_PasswordSaveDialog_DialogTitleSavePlayer);
			// 100 pixels taller than the encrypted variant to make room for the import checkbox
			// and file row.
			newShell.setSize(450, 400);
		}
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Center the dialog over its parent
		final Shell dialogShell = this.getShell();
		Rectangle ownerBounds = dialogShell.getParent().getBounds();
		Rectangle dialogShellBounds = dialogShell.getBounds();
		// Centres the dialog by offsetting it by half the size difference, e.g. an owner 1000 wide
		// at x 100 and a dialog 450 wide gives x = 100 + 275 = 375.
		dialogShell.setLocation(ownerBounds.x + (ownerBounds.width - dialogShellBounds.width) / 2,
			ownerBounds.y + (ownerBounds.height - dialogShellBounds.height) / 2);
	}

	@Override
	public void create() {
		super.create();
		// Must follow super.create(), which creates the buttons; OK starts disabled, and only
		// validateInput turns it back on.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		if (type == DIALOG_TYPE_ENCRYPTED) {
			setTitle(Messages.dlg_PasswordSaveDialog_TitleEncrypted);
		}
		if (type == DIALOG_TYPE_PLAYER) {
			setTitle(Messages.dlg_PasswordSaveDialog_TitlePlayer);
		}
		setMessage(Messages.dlg_PasswordSaveDialog_ChooseFile);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite mainComposite = new Composite(composite, SWT.BORDER);

		GridLayout gl = new GridLayout();
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		mainComposite.setLayout(gl);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// File composite area
		{
			Label l = new Label(mainComposite, SWT.NONE);
			l.setText(Messages.dlg_PasswordSaveDialog_FileToSave);

			Composite fileComposite = new Composite(mainComposite, SWT.NONE);
			fileComposite.setLayout(new GridLayout(2, false));
			fileComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			final Text filePath = new Text(fileComposite, SWT.BORDER);
			filePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			filePath.setEditable(false);

			browse = new Button(fileComposite, SWT.NONE);
			browse.setText(JFaceResources.getString("openBrowse")); //$NON-NLS-1$
			setButtonLayoutData(browse);
			browse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// Any exception from the chooser, or from reading the returned file's
						// path, lands in the catch, which clears the selection and revalidates so
						// that OK is turned off.
						if (PasswordSaveDialog.this.type == PasswordSaveDialog.DIALOG_TYPE_ENCRYPTED) {
							PasswordSaveDialog.this.file = FileDialogs.saveAsEncryptedFile(
								PasswordSaveDialog.this.getParentShell(),
								Messages.dgr_TreeDiagramEditor_saveAsDialogTitle, PasswordSaveDialog.this.oldFile,
								PasswordSaveDialog.this.monitor);
							filePath.setText(PasswordSaveDialog.this.file.getFullPath().toOSString());
						}
						if (PasswordSaveDialog.this.type == PasswordSaveDialog.DIALOG_TYPE_PLAYER) {
							PasswordSaveDialog.this.file = FileDialogs.saveAsPlayerModelFile(
								PasswordSaveDialog.this.getParentShell(),
								Messages.dgr_TreeDiagramEditor_saveAsDialogTitle, PasswordSaveDialog.this.oldFile,
								PasswordSaveDialog.this.monitor);
							filePath.setText(PasswordSaveDialog.this.file.getFullPath().toOSString());
						}
						validateInput();
					} catch (Exception ex) {
						PasswordSaveDialog.this.file = null;
						filePath.setText(""); //$NON-NLS-1$
						validateInput();
					}
				}
			});
		}

		Composite passwordComposite = new Composite(mainComposite, SWT.NONE);
		passwordComposite.setLayout(new GridLayout(2, false));

		GridLayout lay = (GridLayout) passwordComposite.getLayout();
		lay.marginWidth = 10;
		lay.verticalSpacing = 10;
		lay.horizontalSpacing = 10;

		passwordComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		password1 = DialogUtilities.createPasswordBoxAndLabel(passwordComposite,
			Messages.dlg_PasswordSaveDialog_Password);

		password2 = DialogUtilities.createPasswordBoxAndLabel(passwordComposite,
			Messages.dlg_PasswordSaveDialog_ConfirmPassword);

		if (type == DIALOG_TYPE_PLAYER) {

			// Import Checkbox
			Button importCheckbox = DialogUtilities.createCheckBox(mainComposite,
				Messages.dlg_PasswordSaveDialog_ImportInterfaceFrom + ": ", false);

			// Add some margin top
			GridData grDat = (GridData) importCheckbox.getLayoutData();
			// Relies on createCheckBox having given the checkbox GridData layout data; the
			// 20-pixel indent separates the import section from the password fields.
			grDat.verticalIndent = 20;

			Composite importModelComposite = new Composite(mainComposite, SWT.NONE);
			importModelComposite.setLayout(new GridLayout(2, false));
			importModelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			final Text importFilePath = new Text(importModelComposite, SWT.BORDER);
			importFilePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			importFilePath.setEditable(false);

			final Button importBrowse = new Button(importModelComposite, SWT.NONE);
			importBrowse.setText(JFaceResources.getString("openBrowse"));
			setButtonLayoutData(importBrowse);

			// The browse button is enabled only while the import checkbox is selected
			importBrowse.setEnabled(false);

			importCheckbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Keeps the import Browse button usable only while the box is ticked, and
					// unticking discards any chosen import file.
					importBrowse.setEnabled(importCheckbox.getSelection());
					if (!importCheckbox.getSelection()) {
						importFile = null;
						importFilePath.setText(""); //$NON-NLS-1$
					}
				}
			});

			importBrowse.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						importFile = FileDialogs.openExternalPlayerModelFile(PasswordSaveDialog.this.getParentShell(),
							Messages.dlg_PasswordSaveDialog_ImportInterfaceFrom + "...", monitor);

						importFilePath.setText(importFile.getFullPath().toOSString());
						// The catch below does not revalidate, but validateInput never checks
						// importFile, so the state of the OK button does not depend on it.
						validateInput();
					} catch (Exception ex) {
						// Reset input!
						importFile = null;
						importFilePath.setText(""); //$NON-NLS-1$
					}
				}
			});
		}

		KeyAdapter keyAdapter = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {
				validateInput();
			}
		};

		// One shared listener revalidates on each key release in either box, so the mismatch
		// message tracks typing in both fields.
		password1.addKeyListener(keyAdapter);
		password2.addKeyListener(keyAdapter);

		return composite;
	}

	/**
	 * Validates the chosen file and the password fields, updating the
	 * dialog messages and the enablement of the OK button.
	 */
	private void validateInput() {
		String p1 = password1.getText();
		String p2 = password2.getText();
		// Disables OK first so that every failing branch leaves it off; only the final branch
		// enables it again.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

		if (file == null) {
			setMessage(Messages.dlg_PasswordSaveDialog_ChooseFile);
		} else if (parentSite.getPage().findEditor(new FileEditorInput(file)) != null) {
			setErrorMessage(Messages.dgr_TreeDiagramEditor_warn_alreadyOpened);
		} else if (p1 == null || p1.length() == 0) {
			setErrorMessage(Messages.dlg_PasswordSaveDialog_EnterPassword);
		} else if (!p1.equals(p2)) {
			setErrorMessage(Messages.dlg_PasswordSaveDialog_PasswordsNotMatch);
		} else {
			setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(true);

			// Set message if the password length is not sufficient
			if (p1.length() < 5) {
				setMessage(Messages.dlg_PasswordSaveDialog_PasswordsTooShort, IMessageProvider.WARNING);
			} else {
				setMessage(null);
			}
		}
	}

	@Override
	protected void okPressed() {
		// Hashes the first box only, because OK is enabled only when the second box matches it.
		password = toHexHash(password1.getText());
		super.okPressed();
	}

	public IFile getFile() {
		return file;
	}

	public IFile getImportFile() {
		return importFile;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 digest of the input's UTF-8 bytes.
	 */
	public static String toHexHash(String input) {
		return DigestUtils.md5Hex(input);
	}
}
