/*
 * Preference page with two check boxes, for showing arc names and state ids, bound to the editor's
 * properties map. Values are read from the map when the page is constructed and written back only
 * when OK runs performOk, so cancelling leaves the map unchanged.
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class StatePreferencesPage extends PreferencePage {
	protected Properties properties;

	private boolean checkArcNameVal;
	private Button checkArcName;
	private boolean checkStateNumberVal;
	private Button checkStateNumber;

	protected StatePreferencesPage(Properties editorProperties) {
		super("State diagram preferences");
		this.properties = editorProperties;
		// Called in the constructor, before the controls exist, so no Restore Defaults or Apply
		// buttons are created.
		noDefaultAndApplyButton();
		initValues();
	}

	protected void initValues() {
		// Boolean.valueOf gives false for null or any text other than "true" ignoring case, so an
		// unset key shows unchecked.
		checkArcNameVal = Boolean.valueOf((String) properties.getMap().get(StatePreferencesManager.PREF_SHOW_STATE_ARC_NAME));
		checkStateNumberVal = Boolean.valueOf((String) properties.getMap().get(StatePreferencesManager.PREF_SHOW_STATE_ID));
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout(2, true));
		checkArcName = DialogUtilities.createCheckBox(parent, "Show arc name", checkArcNameVal, 2);
		checkStateNumber = DialogUtilities.createCheckBox(parent, "Show state Id", checkStateNumberVal, 2);
		return null;
	}

	protected void saveValues() {
		checkArcNameVal = checkArcName.getSelection();
		checkStateNumberVal = checkStateNumber.getSelection();
		
		// Stored as "true" or "false" strings, the form that initValues and initPreferences read.
		properties.getMap().put(StatePreferencesManager.PREF_SHOW_STATE_ARC_NAME, String.valueOf(checkArcNameVal));
		properties.getMap().put(StatePreferencesManager.PREF_SHOW_STATE_ID, String.valueOf(checkStateNumberVal));
	}

	@Override
	public boolean performOk() {
		saveValues();
		return super.performOk();
	}
}
