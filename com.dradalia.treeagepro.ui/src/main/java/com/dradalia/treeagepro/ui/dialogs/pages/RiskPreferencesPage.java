/*
 * Builds a preferences page with a checkbox that turns the risk preference function on and a group
 * of two radio buttons that pick its constant or non-constant form. Each radio sits beside a
 * Define button that switches the enclosing dialog to a detail page. createControls must run
 * first, since it assigns every field that fillFields, saveFields, relateControls and
 * refreshControls read. The radio group and the checkbox are loaded from and stored back under the
 * keys riskFunction and useRiskFunction.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class RiskPreferencesPage extends TreePreferencesPage {
	
	private Group groupRisk;
	private Button checkUse;
	private Button radio1;
	private Button radio2;
	
	public RiskPreferencesPage() {
		super(Messages.dlg_RiskPreferencesPage_RiskPreferences);
	}
	
	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		
		checkUse = DialogUtilities.createCheckBox(parent, Messages.dlg_RiskPreferencesPage_UseRiskPreferenceFunction, false);
		groupRisk = DialogUtilities.createGroup(parent, Messages.dlg_RiskPreferencesPage_RiskFunction, 3);
		((GridData) groupRisk.getLayoutData()).grabExcessVerticalSpace = false;
		radio1 = DialogUtilities.createRadioButton(groupRisk, Messages.dlg_RiskPreferencesPage_ConstantRiskAversion, true, 2);
		// The attached constant is what tells this radio apart from radio2 inside groupRisk, which
		// is the control passed to fill and set under riskFunction.
		radio1.setData(PrefConst.V_CONSTANT_RISK);
		final Button define1 = DialogUtilities.createButton(groupRisk, Messages.dlg_RiskPreferencesPage_Define);
		define1.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				((TreePreferencesDialog) getContainer()).setCurrentPageId("TreePreferences_ConstantRisk"); //$NON-NLS-1$
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});	
		
		radio2 = DialogUtilities.createRadioButton(groupRisk, Messages.dlg_RiskPreferencesPage_NonConstantRisk, false, 2);
		final Button define2 = DialogUtilities.createButton(groupRisk, Messages.dlg_RiskPreferencesPage_Define);
		define2.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				((TreePreferencesDialog) getContainer()).setCurrentPageId("TreePreferences_NonConstRisk"); //$NON-NLS-1$
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});	
		radio2.setData(PrefConst.V_NON_CONSTANT_RISK);
		
		return parent;
	}
	
	@Override
	protected void fillFields() {
		fill("riskFunction", groupRisk); //$NON-NLS-1$
		fill("useRiskFunction", checkUse); //$NON-NLS-1$
	}
	
	@Override
	protected void saveFields() {
		set("riskFunction", groupRisk); //$NON-NLS-1$
		set("useRiskFunction", checkUse); //$NON-NLS-1$
	}
	
	
	@Override
	protected void relateControls() {
		DialogUtilities.relate(checkUse, radio1);
		DialogUtilities.relate(checkUse, radio2);
	}
	
	@Override
	protected void refreshControls() {
		// Both radios follow the checkbox, so unchecking it disables them, while the two Define
		// buttons stay enabled either way.
		radio1.setEnabled(checkUse.getSelection());
		radio2.setEnabled(checkUse.getSelection());
	}
	
	@Override
	public String getDescription2() {
		return "Choose whether to apply a constant or non-constant risk preference."; //$NON-NLS-1$
	}
}
