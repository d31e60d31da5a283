/*
 * Builds the time-formatting preference page: a decimal-places spinner and a trailing-zeros check
 * box. Both are loaded from and saved to matching preference keys.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public final class TimeFormattingPage extends TreePreferencesPage {

   private Spinner  spinnerFree;
   private Button   checkZeros;

   public TimeFormattingPage(){
      super("Time");
   }

   @Override
   protected Control createControls(Composite parent){

      parent.setLayout(new GridLayout(2,false));

      spinnerFree = DialogUtilities.createSpinnerAndLabel(parent,Messages.dlg_ProbabilitiesPage_DecimalPlaces + ": ");
      // Caps the spinner at 12 decimal places. The labels reuse the probabilities page's message
      // strings.
      spinnerFree.setMaximum(12);
      checkZeros = DialogUtilities.createCheckBox(parent,Messages.dlg_ProbabilitiesPage_AddTrailingZeros,false);

      return parent;
   }

   @Override
   protected void fillFields(){
      // The same two keys are written back in saveFields, so the load and save paths stay paired.
      fill("timeDecTrailZeros",checkZeros);
      fill("decPlacesTime",spinnerFree);
   }

   @Override
   protected void saveFields(){
      set("timeDecTrailZeros",checkZeros);
      set("decPlacesTime",spinnerFree);
   }

   @Override
   public String getDescription2(){
      return "Set numeric formatting for time.";
   }

}
