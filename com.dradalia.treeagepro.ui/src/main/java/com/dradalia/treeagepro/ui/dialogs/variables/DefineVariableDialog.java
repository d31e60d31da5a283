package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.AbstractDefinitionDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Dialog for editing the definition of a {@link Variable}.
 */
public class DefineVariableDialog extends AbstractDefinitionDialog {

  /* The editor for the value associated with this variable. */
  private FormulaEditor variableEditor;

  /* The {@link VariableDefinition} as it was when the dialog was initialized.  If this value is null, it means that
   * the original definition didn't exist, so it is the job of the dialog to create a new value if necessary. */
  private final VariableDefinition definition;

  /* The textual content of the default value defined for this variable. */
  private final String actualValue;

  /* The value type of the variable. Always Messages.dlg_DefineVariableDialog_Variable. */
  private final String valueType;

  /**
   * Creates a new dialog for editing a {@link VariableDefinition}.
   *
   * @param node     The node on which the variable is defined.
   * @param variable The variable whose definition should be edited.
   */
  public DefineVariableDialog(TreeNode node, Variable variable) {
    super(node, variable);

    // Find the existing variable definition on the node.
    // This allows us to restore the definition after it has been
    // removed during editing.
    definition = node.findVariableDefinition(variable);
    // The array holds a null entry when the node has no definition for this variable yet.
    setDefinition(new Parseable[] { definition });

    // Get the value of the existing definition.
    actualValue = (definition != null) ? definition.getValue() : "";

    // Initialize the UI strings.
    setElementType(Messages.dlg_DefineVariableDialog_Variable);

    // Both the element type and the value type use the same message string.
    valueType = Messages.dlg_DefineVariableDialog_Variable;
    setValueType(new String[] { valueType });
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    Composite top = DialogUtilities.createComposite(parent, 3);
    top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    Label nodeTitle = new Label(top, SWT.LEFT);
    nodeTitle.setText(Messages.dlg_AbstractDefinitionDialog_Node + ": ");
    nodeTitle = new Label(top, SWT.LEFT);
    nodeTitle.setText(StringUtil.nz(node.getLabel()));

    getToolBar(top);

    TreeElement element = getTreeElement();

    Composite p = DialogUtilities.createComposite(parent, 1);

    // Remove the existing definition while the dialog is open; it is added back when a button is pressed.
    node.getDefinitions().remove(definition);

    // Create a formula editor for this variable.
    variableEditor = new FormulaEditor(p, node, FormulaEditor.FormulaEditorContext.VARIABLE_DEFINITION, true);

    // Initialize the content of the editor.
    String title = element.getLabel() + "\n\n" + element.getComment();
    // An empty string is edited when no definition existed. The title joins the element's label
    // and comment with a blank line between them.
    variableEditor.setValueToEdit(actualValue, title);

    // Create the editor content.
    variableEditor.createEditorContent();

    Group infoGroup = DialogUtilities.createBigGroup(p, "");
    infoGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

    //create the definition area
    getTextInfo()[0] = DialogUtilities.createTextBoxAndLabel(infoGroup, Messages.dlg_AbstractDefinitionDialog_DefinitionInfo + ": ");
    ((GridData) getTextInfo()[0].getLayoutData()).grabExcessVerticalSpace = true;

    // A new definition starts with an empty comment box.
    if (definition != null) {
      getTextInfo()[0].setText(definition.getComment());
    }

    Group bottom = DialogUtilities.createBigGroup(p, elementType + " " + Messages.dlg_AbstractDefinitionDialog_Info);
    // The group spans twice getSize() columns and keeps at least 50 pixels of height, even in a
    // small dialog.
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, getSize() * 2, 1);
    gd.minimumHeight = 50;
    bottom.setLayoutData(gd);

    Label desc = DialogUtilities.createLabelAndLabel(bottom, Messages.dlg_AbstractDefinitionDialog_Description + ": ", SWT.FILL);
    desc.setText(StringUtil.nz(element.getLabel()));
    desc = DialogUtilities.createLabelAndLabel(bottom, Messages.dlg_AbstractDefinitionDialog_Comment + ": ", SWT.FILL);
    desc.setText(StringUtil.nz(element.getComment()));

    applyDialogFont(parent);

    return p;
  }

  @Override
  protected String getNewValue() {
    // This is only valid after createDialogArea, because that is where variableEditor is assigned.
    return variableEditor.getNewValue();
  }

  @Override
  protected void okPressed() {

    // Define the variable with the new value and comment.
    SemanticUtil.defineVariable(getNode(), (Variable) getTreeElement(), getNewValue(), getNewComment(), true);

    // The new definition is written to the node before the dialog closes.
    super.okPressed();
  }

  @Override
  protected void buttonPressed(int buttonId) {

    // If the variable already had a definition this function restores it.
    if (definition != null) {
      // The original definition is put back for every button, including Cancel, so the node ends
      // up as it was before the dialog opened. This happens before super.buttonPressed, so any OK
      // or Cancel handling it triggers sees the original definition back on the node.
      node.getDefinitions().add(definition);
    }

    super.buttonPressed(buttonId);
  }
}
