/*
 * Preference page that maps a sheets-per-strategy radio pair and a show-dialog checkbox onto two
 * integer keys in the platform preference store. Signs carry the choice, and 0 means the key was
 * never written, which initDefaults uses to seed defaults. createControls must run before
 * fillFields or saveFields, because both read the buttons it builds.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * Markov to Excel conversion options
 */
public class MarkovToExcelConversionPage extends AbstractPreferencesPage
{
	private Button radio1;
	private Button radio2;
	private Button showDialogCheckbox;
	
	public MarkovToExcelConversionPage()
	{
		super("Markov To Excel Conversion");
	}
	
	protected void fillFields()
	{
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		// Only a positive value selects Single; 0 or a negative value falls through to Multiple on
		// the next line, so exactly one radio ends up selected.
		radio1.setSelection(store.getInt("useSingleSheet")>0);
		if(!radio1.getSelection()) radio2.setSelection(true);
		// The key is stored inverted: -1 means show the dialog, so an unset key (0) leaves the box
		// unchecked.
		showDialogCheckbox.setSelection(store.getInt("doNotShowDialog")<0);
	}
	
	protected void saveFields()
	{
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		// Only 1 or -1 is written, never 0, so a saved choice is never taken for an unset key by
		// initDefaults; for example, a checked box stores doNotShowDialog = -1.
		store.setValue("useSingleSheet", radio1.getSelection()?1:-1);
		store.setValue("doNotShowDialog", showDialogCheckbox.getSelection()?-1:1);
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage#createControls(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControls(Composite parent)
	{
		parent.setLayout(new GridLayout(4, false));
		final Group group = DialogUtilities.createLittleGroup(parent, "Sheets per strategy");
		((GridData)group.getLayoutData()).horizontalSpan=4;
		((GridData)group.getLayoutData()).minimumHeight=15;
		((GridLayout)group.getLayout()).horizontalSpacing=25;
		
		radio1 = DialogUtilities.createRadioButton(group, "Single", false, 1);
		radio2 = DialogUtilities.createRadioButton(group, "Multiple", false, 1);
		
		radio1.setParent(group);
		radio2.setParent(group);
	
		showDialogCheckbox = DialogUtilities.createCheckBox(parent, "Show options dialog before conversion", false);
		
		return parent;
	}
	
	public static void initDefaults(final IPreferenceStore store)
	{
		final IPreferenceStore pageStore = PlatformUI.getPreferenceStore();
		// A value of 0 means the key was never set, so Single becomes the default; stored choices
		// of 1 or -1 are left alone.
		if(pageStore.getInt("useSingleSheet")==0) pageStore.setValue("useSingleSheet", 1);
		if(pageStore.getInt("unrollExpressions")==0) pageStore.setValue("unrollExpressions", 1); 
	}

}
