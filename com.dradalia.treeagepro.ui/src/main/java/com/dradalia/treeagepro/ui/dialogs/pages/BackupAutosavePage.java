/*
 * Builds the page for backup copies, prompting to save analysis output, and what happens after
 * images are saved. The backup and prompt settings use the workbench store from PlatformUI, while
 * the saved-image choice uses getPreferenceStore(). createBackupCopy is stored as an int, where 1
 * means on, -1 means off and 0 means never set. refreshControls lets the folder checkbox be used
 * only while backups are on.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

public final class BackupAutosavePage extends AbstractPreferencesPage {

	private Button checkCreate;
	private Button backupFolder;
	private Button saveAnalysisOutput;
	private Button openButton;
	private Button askButton;
	private Button dontOpenButton;

	public BackupAutosavePage() {
		super(Messages.dlg_BackupAutosavePage_BackupAutosave);
	}

	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		// 1: backup :
		checkCreate = DialogUtilities.createCheckBox(parent, Messages.dlg_BackupAutosavePage_CreateBackupCopy, false, 4);
		// Starts checked; fillFields then replaces this with the stored value.
		checkCreate.setSelection(true);

		backupFolder = DialogUtilities.createCheckBox(parent, Messages.dlg_BackupAutosavePage_UseFolderForBackups, false, 4);
		checkCreate.addSelectionListener(new RelationListener());

		saveAnalysisOutput = new Button (parent, SWT.CHECK);
		saveAnalysisOutput.setText (Messages.BackupAutosavePage_promptToSaveAnalysisOutput);
		
		//open in external viewer group
		Group group = DialogUtilities.createGroup(parent, "Saved Images", 1, false);
		group.setToolTipText("What to do after diagrams/reports are saved as images");
		
		openButton = DialogUtilities.createRadioButton(group, "Open in external viewer", false);
		askButton = DialogUtilities.createRadioButton(group, "Ask to open in external viewer" , false);
		dontOpenButton = DialogUtilities.createRadioButton(group, "Do nothing", false);
				
		
		return parent;
	}

	@Override
	protected void fillFields() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		// Any value of 0 or more counts as on, so an unset key (0) shows as checked and only -1
		// shows as unchecked.
		checkCreate.setSelection(store.getInt("createBackupCopy") >= 0);
		backupFolder.setSelection(store.getBoolean("useFolderForBackups"));
		saveAnalysisOutput.setSelection(store.getBoolean("promptSaveAnalysisOutput"));
		
		// The stored values 0, 1 and 2 map to open, ask and do nothing; any other value leaves all
		// three radios unselected.
		switch(getPreferenceStore().getInt("openSavedImages")){
			case 0:
				openButton.setSelection(true);
			    break;
			case 1:
				askButton.setSelection(true);
			    break;
			case 2:
				dontOpenButton.setSelection(true);
			    break;
		}
		
	}

	@Override
	protected void saveFields() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		// Off is written as -1 rather than 0, so it stays distinct from the unset value 0 that
		// initDefaults turns into 1.
		store.setValue("createBackupCopy", checkCreate.getSelection() ? 1 : -1);
		store.setValue("useFolderForBackups", backupFolder.getSelection());
		store.setValue("promptSaveAnalysisOutput", saveAnalysisOutput.getSelection());
		IPreferenceStore pStore = getPreferenceStore();
		
		// If no radio is selected, openSavedImages keeps its previous value.
		if(openButton.getSelection()){
			
			pStore.setValue("openSavedImages", 0);
			
		}else if(askButton.getSelection()){
			
			pStore.setValue("openSavedImages", 1);
			
		}else if(dontOpenButton.getSelection()){
			
			pStore.setValue("openSavedImages", 2);
		}
	}

	@Override
	protected void refreshControls() {
		backupFolder.setEnabled(checkCreate.getSelection());
	}

	public static void initDefaults(IPreferenceStore store) {
		IPreferenceStore store2 = PlatformUI.getPreferenceStore();
		// Here 0 means the key was never set. It is replaced with 1 as a real value, not as a
		// default, so backups start on and a saved -1 is left alone.
		if (store2.getInt("createBackupCopy") == 0)
			store2.setValue("createBackupCopy", 1);
		store2.setDefault("useFolderForBackups", true);
		store2.setDefault("promptSaveAnalysisOutput", false);
	}
}
