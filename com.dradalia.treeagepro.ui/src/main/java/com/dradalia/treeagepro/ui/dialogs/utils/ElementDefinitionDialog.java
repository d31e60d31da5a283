/*
 * Dialog where the user picks one of the given variables and enters a value and an optional
 * comment, which are turned into a script line read back through getDefinition. doList fills the
 * combo in list order, so okPressed can map the combo's selection index directly into the
 * variables list.
 */
package com.dradalia.treeagepro.ui.dialogs.utils;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.dialogs.AbstractDefinitionDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog for defining value of root variable
 * 
 */
public class ElementDefinitionDialog extends AbstractDefinitionDialog {

    /**
     * Stays null until OK is pressed.
     */
    private String definition;
    private final EList<Variable> variables;


    public ElementDefinitionDialog(TreeNode node, final EList<Variable> variables) {
        super(node);
        this.variables = variables;
        setList(variables);
        setDefinition(new Parseable[1]);
        setTreeElement(node);
        setElementType(Messages.dlg_DefineVariableDialog_Variable);
        setValueType(new String[] { Messages.dlg_DefineVariableDialog_Variable });
    }

    @Override
    protected void okPressed() {
        // Quotes the variable name and the entered value. For example, variable p with value 0.5
        // and no comment gives Tree.defineRootVariable("p", "0.5");
        definition = "Tree.defineRootVariable(\"" + variables.get(combo.getSelectionIndex()).getNameID() + "\", \"" + getNewValue() + "\");" + (getNewComment() != null ? ("// " + getNewComment()): "") ;

        super.okPressed();
    }

    public String getDefinition() {
        return definition;
    }

    @Override
    protected void buttonPressed( int buttonId )
    {
    	// Only OK and Cancel are handled; other button ids do nothing.
    	if ( IDialogConstants.OK_ID == buttonId ) {
    		okPressed();
    	} else if ( ( IDialogConstants.CANCEL_ID == buttonId ) ) {
    		cancelPressed();
    	}
    }

    @Override
    protected void doList( Composite parent )
    {
        combo = DialogUtilities.createDropDownBoxAndLabel(parent, Messages.dlg_DefineVariableDialog_Variable);
		for (Variable var : variables) {
			combo.add(var.getNameID());
		}
    }
}
