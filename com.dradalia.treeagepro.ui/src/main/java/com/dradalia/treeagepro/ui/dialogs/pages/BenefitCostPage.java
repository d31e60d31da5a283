/*
 * Preferences page that chooses which payoff sets act as benefit and as cost in benefit-cost
 * analysis, stored as "bcBenPayoff" and "bcCostPayoff". Each edit revalidates the page at once.
 * The spinners' maximum follows the number of enabled payoffs each time the page is shown, and the
 * spinners are disabled while the calculation type is not benefit-cost.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

	public class BenefitCostPage extends TreePreferencesPage {
		
		private Spinner spinnerCost, spinnerBenefit;
		private Label disabled;
		
		public BenefitCostPage() {
			super(Messages.dlg_BenefitCostPage_BenefitCost);
		}
		 
		public String getDescription2() {
			return "Choose both the benefit and cost payoff sets for analyses";
		}				
								
		//////////////////////////////////////////////////////////////////////////
		//                            GUI Creation                              //
		//////////////////////////////////////////////////////////////////////////
		
		protected Control createControls(Composite parent) {			
			parent.setLayout(new GridLayout(2, false));
			
			spinnerCost = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_BenefitCostPage_CostPayoff+": ");
			spinnerBenefit = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_BenefitCostPage_BenefitPayoff+": ");
			
			spinnerCost.setMinimum(1);
			spinnerBenefit.setMinimum(1);
			spinnerCost.setSelection(1);
			// Starts cost at 1 and benefit at 2, so the page is valid before any stored values are
			// loaded; isValid rejects equal values.
			spinnerBenefit.setSelection(2);
			
			spinnerBenefit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Runs on every change, so picking the same payoff in both spinners marks the
					// page invalid at once.
					setValid(isValid());
				}
			});
			
			spinnerCost.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setValid(isValid());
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
			fill("bcCostPayoff", spinnerCost);
			fill("bcBenPayoff", spinnerBenefit);
			
			// offerChange compares the "calcType" preference with the benefit-cost value, and its
			// result only decides whether the spinners can be edited. The loaded values are kept
			// either way.
			boolean isPageEnabled = offerChange("calcType", PrefConst.V_BENEFIT_COST, Messages.dlg_BenefitCostPage_benefitCostCalculationMethodNotActive);
			
			spinnerBenefit.setEnabled(isPageEnabled);
			spinnerCost.setEnabled(isPageEnabled);
			
			disabled.setText((isPageEnabled) ? "" : Messages.dlg_BenefitCostPage_PageDisabled);
			// Lays the parent out again so the label is sized to its new text, which is empty when
			// the page is active.
			disabled.getParent().layout();
		}

		static String getInfo(TreePreferencesSet pref) {
			StringBuilder builder = new StringBuilder(Messages.dlg_BenefitCostPage_ActivePayoffsB);
			builder.append(TreePreferencesUtils.getPrefOrDefault(pref,"bcBenPayoff", ""));
			// The Java literal gives one backslash between spaces, so the text reads: benefit
			// label, benefit set, " \ ", cost label, cost set. A missing preference adds an empty
			// string.
			builder.append(" \\ "); //$NON-NLS-1$
			builder.append(Messages.dlg_BenefitCostPage_ActivePayoffsC);
			builder.append(TreePreferencesUtils.getPrefOrDefault(pref,"bcCostPayoff", ""));
			
			return builder.toString();
		}

		public void setVisible(boolean visible) {
			super.setVisible(visible);
			// Recomputes the maximum every time the page is shown, so it follows payoffs enabled
			// or disabled on other pages.
			setMaxNumberOfPayoffs();
		}				
		
		protected void saveFields() {			
			set("bcCostPayoff", spinnerCost);
			set("bcBenPayoff", spinnerBenefit);
		}
		
		//////////////////////////////////////////////////////////////////////////
		//                         Validation methods                           //
		//////////////////////////////////////////////////////////////////////////
	
		public boolean isValid() {
			// Only equality is checked here, for example 3 and 3 is rejected. The range is left to
			// the spinners' minimum and maximum.
			if (spinnerCost.getSelection() == spinnerBenefit.getSelection()) {
				setErrorMessage(Messages.dlg_BenefitCostPage_Error);
				return false;
			}
	
			setErrorMessage(null);
			return true;
		}
		
		protected void setMaxNumberOfPayoffs() {
			int maxPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet(), null);
			spinnerBenefit.setMaximum(maxPayoffs);
			spinnerCost.setMaximum(maxPayoffs);
			// pack lets each spinner resize to fit its new maximum.
			spinnerBenefit.pack();
			spinnerCost.pack();
		}

		@Override
		public String getNextPage() {
			return "TreePreferences_Payoffs";
		}	
		
	}
