/*
 * Preferences page that chooses the payoff sets for cost and for effectiveness, stored as
 * "ceCostPayoff" and "ceEffPayoff". It revalidates on every spinner change, caps both spinners at
 * the number of enabled payoffs each time it is shown, and disables them when the calculation type
 * is not cost-effectiveness. Its button and getNextPage both lead to the cost-effectiveness
 * parameters page, and the button saves the current selection first.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

	public class CostEffectivenessPage extends TreePreferencesPage {
		
		private Spinner spinnerCost, spinnerEffect;
		private Label disabled;
		
		public CostEffectivenessPage() {
			super(Messages.dlg_CostEffectivenessPage_CostEffectiveness);
		}
		 
		public String getDescription2() {
			return "Choose the payoff sets to use for both cost and effectiveness outcomes";
		}				
				
		//////////////////////////////////////////////////////////////////////////
		//                            GUI Creation                              //
		//////////////////////////////////////////////////////////////////////////
	
		protected Control createControls(Composite parent) {			
			parent.setLayout(new GridLayout(2, false));
			
			spinnerCost = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_CostEffectivenessPage_CostPayoff+": ");
			spinnerEffect = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_CostEffectivenessPage_EffectivenessPayoff+": ");
						
			// No starting selection is set, so both spinners sit at the minimum of 1 unless
			// fillFields loads stored values. Equal values like these leave the page invalid.
			spinnerCost.setMinimum(1);
			spinnerEffect.setMinimum(1);
			
			spinnerCost.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Revalidates on each change, so equal cost and effectiveness sets mark the
					// page invalid at once.
					setValid(isValid());
				}
			});
			
			spinnerEffect.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setValid(isValid());
				}
			});
							
			DialogUtilities.createButton(parent, Messages.dlg_CostEffectivenessPage_ceParams).addSelectionListener(new SelectionListener() {
				// The container is read when this listener is created inside createControls, so
				// getContainer must already return a TreePreferencesDialog at that point, or the
				// cast fails.
				TreePreferencesDialog tpd = (TreePreferencesDialog)getContainer();
				
				public void widgetDefaultSelected(SelectionEvent e) { };
				
				public void widgetSelected(SelectionEvent e) {					
					saveFields();						// ensure changes to payoff selection carry forward to next page
					// Switches the dialog to the parameters page by id, the same id that
					// getNextPage returns.
					tpd.setCurrentPageId("TreePreferences_CalcMethod_CEParams");
				}				
			});
			
			getPayoffNamesButton(parent, 2);
			disabled = new Label(parent, SWT.CENTER);
						
			return parent;
		}
		
		//////////////////////////////////////////////////////////////////////////
		//                        Preferences handling                          //
		//////////////////////////////////////////////////////////////////////////
	
		protected void fillFields() {
			fill("ceCostPayoff", spinnerCost);
			fill("ceEffPayoff", spinnerEffect);
			
			// The result only enables or disables the spinners and picks the label text; the
			// loaded payoff values are kept either way.
			boolean isPageEnabled = offerChange("calcType", PrefConst.V_COST_EFFECTIVENESS, Messages.dlg_CostEffectivenessPage_ceCalculationMethodNotActive);
			
			spinnerCost.setEnabled(isPageEnabled);
			spinnerEffect.setEnabled(isPageEnabled);
			
			disabled.setText((isPageEnabled) ? "" : Messages.dlg_CostEffectivenessPage_PageDisabled);
			// Lays the parent out again so the label fits its new text.
			disabled.getParent().layout();
		}
	
		static String getInfo(TreePreferencesSet pref) {
			StringBuilder builder = new StringBuilder(Messages.dlg_CostEffectivenessPage_ActivePayoffsC);
			builder.append(TreePreferencesUtils.getPrefOrDefault(pref,"ceCostPayoff", ""));
			// Produces a single backslash between spaces, separating the cost part from the
			// effectiveness part. A missing preference adds an empty string.
			builder.append(" \\ ");
			builder.append(Messages.dlg_CostEffectivenessPage_ActivePayoffsE);
			builder.append(TreePreferencesUtils.getPrefOrDefault(pref,"ceEffPayoff", ""));
			
			return builder.toString();
		}
	
		protected void saveFields() {			
			set("ceCostPayoff", spinnerCost);
			set("ceEffPayoff", spinnerEffect);
		}
		
		//////////////////////////////////////////////////////////////////////////
		//                         Validation methods                           //
		//////////////////////////////////////////////////////////////////////////
			
		public boolean isValid() {
			// Cost 2 with effectiveness 2 sets the error message and returns false; 1 with 2
			// clears the message.
			if (spinnerCost.getSelection() == spinnerEffect.getSelection()) {
				setErrorMessage(Messages.dlg_CostEffectivenessPage_CostAndBenShouldBeDiff);
				return false;
			}
			
			setErrorMessage(null);
			return true;
		}
		
		public void setVisible(boolean visible) {
			super.setVisible(visible);						
			setMaxNumberOfPayoffs();
		}

		public void setMaxNumberOfPayoffs() {
			// The maximum is the count of enabled payoffs in the current preference set, so with
			// three enabled, each spinner allows 1 to 3.
			int maxPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet(), null);	
			spinnerEffect.setMaximum(maxPayoffs);
			spinnerCost.setMaximum(maxPayoffs);
			spinnerEffect.pack();
			spinnerCost.pack();
		}
		
		@Override
		public String getNextPage() {
			// Forward navigation goes to the same parameters page that the button opens.
			return "TreePreferences_CalcMethod_CEParams";
		}
		
	}
