/*
 * Builds the terminal-node preference page: an automatic-numbering check box with two dependent
 * numbering controls, a numbering-format text field, and a three-way radio group for the terminal
 * node symbol. fillFields loads each control from a preference key and saveFields writes the same
 * keys back. relateControls and refreshControls keep the numbering controls enabled only while
 * automatic numbering is checked. isValid runs on every edit of the format field, and the page
 * stays invalid until the text contains "^".
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TerminalNodesPage extends TreePreferencesPage {

   private Group    groupInvers;
   private Button   checkAuto;
   private Button   checkNumber;
   private Text     textNumber;
   private Label    labelNumber;

   public TerminalNodesPage(){
      super(Messages.dlg_TerminalNodesPage_TerminalNodes);
   }

   @Override
   protected Control createControls(Composite parent){

      // Two columns, so the format label and its text field each take one cell of a row.
      parent.setLayout(new GridLayout(2,false));

      checkAuto = DialogUtilities.createCheckBox(parent,Messages.dlg_TerminalNodesPage_AutomaticNodeNumbering,false,2);
      checkNumber = DialogUtilities.createCheckBox(parent,Messages.dlg_TerminalNodesPage_NumberAllNodesinTree,false,2);
      DialogUtilities.makeIndent(checkNumber);

      labelNumber = new Label(parent,SWT.NONE);
      DialogUtilities.makeIndent(labelNumber);
      labelNumber.setText(Messages.dlg_TerminalNodesPage_NumberingTextFormat + ": ");
      textNumber = new Text(parent,SWT.BORDER);
      GridData gd = new GridData(SWT.NONE,SWT.FILL,false,false);
      // The 25-pixel hint, with horizontal grab turned off, keeps the format field narrow instead
      // of letting it widen to fill its column.
      gd.widthHint = 25;
      textNumber.setLayoutData(gd);

      groupInvers = DialogUtilities.createLittleGroup(parent,Messages.dlg_TerminalNodesPage_ShowTerminalNodeSymbolsAs);
      groupInvers.setLayout(new GridLayout(3,false));
      Button radioTriangles = DialogUtilities.createRadioButton(groupInvers,Messages.dlg_TerminalNodesPage_Triangles,true,1);
      Button radioDiamonds = DialogUtilities.createRadioButton(groupInvers,Messages.dlg_TerminalNodesPage_Diamonds,false,1);
      Button radioLines = DialogUtilities.createRadioButton(groupInvers,Messages.dlg_TerminalNodesPage_Lines,false,1);
      // Each radio is tagged with the PrefConst value it stands for, and the whole group is then
      // passed to fill and set under a single key.
      radioTriangles.setData(PrefConst.V_TRIANGLES);
      radioDiamonds.setData(PrefConst.V_DIAMONDS);
      radioLines.setData(PrefConst.V_LINES);

      // Validation runs on every keystroke, so removing the "^" marks the page invalid at once,
      // not only when the dialog is confirmed.
      textNumber.addModifyListener(event -> setValid(isValid()));

      return parent;
   }

   @Override
   protected void fillFields(){
      // The keys match saveFields one for one, so each control reads and writes the same
      // preference.
      fill("automaticNodeNumbering",checkAuto);
      fill("numberAllNodes",checkNumber);
      fill("numberingTextFormat",textNumber);
      fill("showTerminalNodeSymbolsAs",groupInvers);
   }

   @Override
   protected void saveFields(){
      set("automaticNodeNumbering",checkAuto);
      set("numberAllNodes",checkNumber);
      set("numberingTextFormat",textNumber);
      set("showTerminalNodeSymbolsAs",groupInvers);
   }

   @Override
   protected void relateControls(){
      DialogUtilities.relate(checkAuto,checkNumber);
      DialogUtilities.relate(checkAuto,textNumber);
      DialogUtilities.relate(checkAuto,labelNumber);
   }

   @Override
   protected void refreshControls(){
      // All three numbering controls follow checkAuto. Unchecking it greys them out, but
      // saveFields still writes their current values.
      checkNumber.setEnabled(checkAuto.getSelection());
      textNumber.setEnabled(checkAuto.getSelection());
      labelNumber.setEnabled(checkAuto.getSelection());
   }

   @Override
   public boolean isValid(){
      // The format needs at least one "^". For example, "Node ^" passes, while "Node #" or an
      // empty field sets the error and returns false.
      if(!textNumber.getText().contains("^")){
         setErrorMessage("The text format field should contain a symbol \"^\"");
         return false;
      }

      // Clears any earlier error and asks the container to redraw its message area so the old
      // error text disappears.
      setErrorMessage(null);
      getContainer().updateMessage();
      return true;
   }

   @Override
   public String getDescription2(){
      return "Customize the display of data at terminal nodes.";
   }
}
