/*
 * Hosts an ExportedPayoffsEditor that chooses which payoffs are used in Markov to Excel
 * conversion. The editor is built in createControls with a preference snapshot. fillFields loads
 * nothing itself, and saveFields writes each key and value pair the editor reports as enabled.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.widgets.ExportedPayoffsEditor;
import com.dradalia.treeagepro.util.Pair;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Payoffs Export Preferences page
 */
public class PayoffsExportPage extends TreePreferencesPage {
    private ExportedPayoffsEditor payoffsEditor;

    /**
     * Constructor
     */
    public PayoffsExportPage() {
        super("Markov to Excel Payoffs");
    }

    @Override
    protected void fillFields() {
    }

    @Override
    protected void saveFields() {
        // In each pair, the left side is the preference key and the right side is its value; keys
        // missing from the list are not written.
        for (Pair<String, String> enabledPayoff : payoffsEditor.getEnabledPayoffs()) {
            setValue(enabledPayoff.left(), enabledPayoff.right());
        }
    }

    @Override
    protected Control createControls(Composite parent) {
        TreePreferencesCache prefs = new TreePreferencesCache(getPrefSet());

        payoffsEditor = new ExportedPayoffsEditor(parent, prefs);

        return parent;
    }

	@Override
	public String getDescription2() {
		return "Configure which payoffs will be used in Markov to Excel conversion.";
	}
}
