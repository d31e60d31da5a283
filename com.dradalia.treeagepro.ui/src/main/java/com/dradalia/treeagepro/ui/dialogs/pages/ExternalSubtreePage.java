/*
 * Preference page for the line style of external subtrees, offered as three radio buttons for
 * solid, dotted and dashed. createControls builds the buttons, fillFields selects the one matching
 * the stored ExternalSubtreeLineStyle value, and saveFields writes back the value of whichever
 * button is selected. The buttons must therefore exist before either of the other two methods
 * runs.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class ExternalSubtreePage extends TreePreferencesPage {

	private Button rSolid;
	private Button rDotted;
	private Button rDashed;
	
		
	public ExternalSubtreePage () {
		 super(Messages.dlg_ExternalSubtreePage_title);
	}

	
	/** 
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#createControls
	 * (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControls (Composite panel) {
		
		/* group 1 */
        
		Group styleGroup = DialogUtilities.createLittleGroup (panel, Messages.dlg_ExternalSubtreePage_lineStyle);
		// Three equal-width columns put the three radio buttons on a single row.
		styleGroup.setLayout (new GridLayout (3, true));
 
        rSolid = DialogUtilities.createRadioButton (styleGroup, Messages.dlg_ExternalSubtreePage_solid, false, 1);        
        rDotted = DialogUtilities.createRadioButton (styleGroup, Messages.dlg_ExternalSubtreePage_dotted, false, 1);
        rDashed = DialogUtilities.createRadioButton (styleGroup, Messages.dlg_ExternalSubtreePage_dashed, false, 1);
		
		return panel;
	}

	/** 
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#fillFields()
	 */
	@Override
	protected void fillFields () {
		
		// Each constant is compared case-insensitively with the stored value. If that value is
		// null or matches none of the three constants, all buttons end up unselected.
		rSolid.setSelection(PrefConst.V_SOLID.equalsIgnoreCase (
				get ("ExternalSubtreeLineStyle")));
		rDotted.setSelection(PrefConst.V_DOTTED. equalsIgnoreCase (
				get ("ExternalSubtreeLineStyle")));
		rDashed.setSelection(PrefConst.V_DASHED.equalsIgnoreCase (
				get ("ExternalSubtreeLineStyle")));
	}

	
	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#saveFields()
	 */
	@Override
	protected void saveFields ()
	{			
		// The buttons are checked in a fixed order, so at most one value is written. If no button
		// is selected, this method makes no setValue call.
		if (rSolid.getSelection ()) {
			setValue ("ExternalSubtreeLineStyle", PrefConst.V_SOLID);
		}
		else if (rDotted.getSelection ()) {
			setValue ("ExternalSubtreeLineStyle", PrefConst.V_DOTTED);
		}
		else if (rDashed.getSelection ()) {
			setValue ("ExternalSubtreeLineStyle", PrefConst.V_DASHED);
		}
	}

}
