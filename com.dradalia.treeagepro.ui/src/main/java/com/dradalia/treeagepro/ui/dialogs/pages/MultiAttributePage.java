/*
 * Builds and drives a preferences page for the multi-attribute calculation. It holds a radio group
 * for the optimal-path direction, a payoff weight editor, a status label and a payoff-names
 * button. createControls must run first, since fillFields and saveFields use the widgets it keeps
 * in fields. fillFields loads the direction and the weights from the preference set. It then asks
 * offerChange about the calcType value and enables or disables the group and the editor from the
 * answer. saveFields writes the direction and the weights back under the same keys.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MultiAttributePage extends TreePreferencesPage {

  // ============ FIELDS ===============
  private PayoffsEditor payoffsEditor;
  /**
   * Holds two radios whose data values are the PrefConst high and low constants, so the group is
   * filled and set through one key.
   */
  private Group groupOptimalPath;
  /**
   * Empty while the page is enabled; otherwise it carries the disabled-page message.
   */
  private Label disabled;

  // ============ CTOR ===============
  public MultiAttributePage() {
	super(Messages.dlg_MultiAttributePage_MultiAttribute);
  }

  @Override
  protected Control createControls(Composite parent) {
	parent.setLayout(new GridLayout(2, false));

	// Create group with 2 radio buttons: high/low
	groupOptimalPath = DialogUtilities.createLittleGroup(parent, Messages.dlg_MultiAttributePage_OptimaPath);
	Button low_radio = new Button(groupOptimalPath, SWT.RADIO);
	low_radio.setText(Messages.dlg_MultiAttributePage_High);
	low_radio.setParent(groupOptimalPath);
	low_radio.setData(PrefConst.V_HIGH);
	// The radio carrying V_HIGH is selected before any stored direction is loaded.
	low_radio.setSelection(true); // default value
	Button high_radio = new Button(groupOptimalPath, SWT.RADIO);
	high_radio.setParent(groupOptimalPath);
	high_radio.setText(Messages.dlg_MultiAttributePage_Low);
	high_radio.setData(PrefConst.V_LOW);

	// create payoff editor
	payoffsEditor = new PayoffsEditor(parent, Messages.dlg_MultiAttributePage_Payoff, Messages.dlg_MultiAttributePage_Weight, true, null);

	// shown when page is disabled
	disabled = new Label(parent, SWT.CENTER);

	// button to set payoff names
	getPayoffNamesButton(parent, 2);

	// The parent composite itself is returned as the page control.
	return parent;
  }

  @Override
  protected void fillFields() {

	// radios
	fill("optimalPathMultiAttribute", groupOptimalPath); //$NON-NLS-1$

	// payoff editor
	payoffsEditor.applyNumberOfEnabledPayoffs(TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet(), null));
	// Weights are read from the attributeWeight key, after the editor has been given the current
	// count of enabled payoffs.
	payoffsEditor.setPayoffsList(loadPayoffs("attributeWeight")); //$NON-NLS-1$

	boolean ok = offerChange("calcType", PrefConst.V_MULTI_ATTRIBUTE, Messages.dlg_MultiAttributePage_MultiAttributeCalculation); //$NON-NLS-1$
	// ok is false when offerChange does not accept multi-attribute as the calcType; the direction
	// group and the weight table are then disabled.
	groupOptimalPath.setEnabled(ok);
	// Enabling/disabling table
	payoffsEditor.setEnabled(ok);
	disabled.setText(ok ? "" : Messages.dlg_MultiAttributePage_PageDisabled); //$NON-NLS-1$
	// A new layout is needed because the label text switches between empty and the message.
	disabled.getParent().layout();
  }

  // Summary of the current settings
  static String getInfo(TreePreferencesSet prefSet) {
	// The result is the heading, then the benefit label and the bcBenPayoff value, a " \ "
	// separator, then the cost label and the bcCostPayoff value; a missing preference adds an
	// empty string.
	StringBuilder info = new StringBuilder(Messages.dlg_MultiAttributePage_ActivePayoffs);
	info.append(Messages.dlg_MultiAttributePage_ActivePayoffsB)
			.append(TreePreferencesUtils.getPrefOrDefault(prefSet, "bcBenPayoff", "")).append(" \\ ")//$NON-NLS-1$
			.append(Messages.dlg_MultiAttributePage_ActivePayoffsC)
			.append(TreePreferencesUtils.getPrefOrDefault(prefSet, "bcCostPayoff", ""));//$NON-NLS-1$
	return info.toString();
  }

  @Override
  protected void saveFields() {
	set("optimalPathMultiAttribute", groupOptimalPath); //$NON-NLS-1$
	// Both values are saved under the same keys fillFields reads, so reopening the page shows what
	// was stored.
	savePayoffs("attributeWeight", payoffsEditor.getPayoffsList()); //$NON-NLS-1$
  }

  @Override
  public String getNextPage() {
	return "TreePreferences_Payoffs"; //$NON-NLS-1$
  }

  @Override
  public String getDescription2() {
	return "Choose whether to choose the strategy with the highest or lowest EV. Set the weights for each enabled payoff set used to accumulate the overall value.";
  }
}
