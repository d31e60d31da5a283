/*
 * Builds and drives a preferences page for the simple calculation. It holds a spinner that picks
 * the active payoff, a radio group for whether the high or low value is optimal, a payoff-names
 * button and a status label. The direction is stored per payoff under a key built from the spinner
 * value. For that reason the spinner listener, fillFields and saveFields all read the spinner
 * before they touch the group.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class SimplePage extends TreePreferencesPage {

  // ============ FIELDS ===============
  private Group groupOptimalPath;
  private Label disabled;
  /**
   * Holds a payoff index starting at 1, with its maximum set to the number of enabled payoffs.
   */
  private Spinner spinnerActive;

  public SimplePage() {
	super(Messages.dlg_SimplePage_Simple);
  }

  @Override
  protected Control createControls(Composite parent) {
	parent.setLayout(new GridLayout(2, false));

	groupOptimalPath = DialogUtilities.createLittleGroup(parent, Messages.dlg_SimplePage_OptimalPathIs);
	spinnerActive = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_SimplePage_ActivePayoff + ": "); //$NON-NLS-1$
	((GridData) spinnerActive.getLayoutData()).widthHint = 50;

	// Both radios belong to the group, and their data values tie them to the PrefConst high and
	// low constants.
	Button maximize_radio = new Button(groupOptimalPath, SWT.RADIO);
	Button minimize_radio = new Button(groupOptimalPath, SWT.RADIO);
	maximize_radio.setText(Messages.dlg_SimplePage_High);
	minimize_radio.setText(Messages.dlg_SimplePage_Low);
	maximize_radio.setData(PrefConst.V_HIGH);
	minimize_radio.setData(PrefConst.V_LOW);

	// Min:
	spinnerActive.setMinimum(1);
	// Show the direction stored for the newly selected payoff.
	spinnerActive.addSelectionListener((SimpleSelectionListener) () -> fill("optType" + spinnerActive.getSelection(), groupOptimalPath)); //$NON-NLS-1$

	// button to set payoff names
	getPayoffNamesButton(parent, 2);

	disabled = new Label(parent, SWT.CENTER);

	return parent;
  }

  @Override
  protected void fillFields() {
	// mainPayoff must be filled first, because the next line builds the key from the spinner; with
	// mainPayoff 2 the group reads optType2.
	fill("mainPayoff", spinnerActive); //$NON-NLS-1$

	fill("optType" + spinnerActive.getSelection(), groupOptimalPath); //$NON-NLS-1$
	setMaxNumberOfPayoffs();

	boolean ok = offerChange("calcType", PrefConst.V_SIMPLE, Messages.dlg_SimplePage_SimpleCalculationMethod); //$NON-NLS-1$
	// Only disabling happens here; when ok is true, the spinner's enabled state is left as
	// setMaxNumberOfPayoffs set it.
	if (!ok) {
	  spinnerActive.setEnabled(false);
	  groupOptimalPath.setEnabled(false);
	}
	disabled.setText(ok ? "" : Messages.dlg_SimplePage_PageDisabled); //$NON-NLS-1$
	disabled.getParent().layout();
  }

  // Summary of the current settings
  static String getInfo(TreePreferencesSet prefSet) {
	StringBuilder info = new StringBuilder(Messages.dlg_SimplePage_ActivePayoff2);
	// With mainPayoff 3 the result is the ActivePayoff2 text followed by 3; a missing preference
	// adds nothing.
	info.append(TreePreferencesUtils.getPrefOrDefault(prefSet, "mainPayoff", "")); //$NON-NLS-1$
	return info.toString();
  }

  @Override
  protected void saveFields() {
	set("mainPayoff", spinnerActive); //$NON-NLS-1$
	set("optType" + spinnerActive.getSelection(), groupOptimalPath); //$NON-NLS-1$
  }

  protected void setMaxNumberOfPayoffs() {
	int nb_payoffs_enabled = TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet(), null);
	spinnerActive.setMaximum(nb_payoffs_enabled);
	// With exactly one enabled payoff, the only choice is 1, so the spinner is disabled; pack then
	// resizes it for the new maximum.
	spinnerActive.setEnabled(nb_payoffs_enabled != 1);
	spinnerActive.pack();
  }

  @Override
  public String getNextPage() {
	return "TreePreferences_Payoffs"; //$NON-NLS-1$
  }

  @Override
  public String getDescription2() {
	return "Choose whether the strategy with the highest or lowest EV should be considered optimal. Choose the payoff set to use for the comparison";
  }
}
