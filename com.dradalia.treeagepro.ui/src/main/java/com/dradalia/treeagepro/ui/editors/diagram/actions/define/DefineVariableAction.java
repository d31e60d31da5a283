/*
 * A menu action for one variable at one tree node. It is checked when the node holds its own
 * definition of that variable. Running it opens the variable definition dialog for the pair
 * asynchronously on the UI thread.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.dialogs.variables.DefineVariableDialog;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class DefineVariableAction extends Action {

	public static final String ID = "defineVariable";

	private final Variable variable;
	private final TreeNode node;

	public DefineVariableAction(final Variable variable, final TreeNode node) {
		this.variable = variable;
		this.node = node;
		initValues();
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				() -> new DefineVariableDialog(node, variable).open());
	}

	private void initValues() {
		setText(variable.getNameID());
		
		// Without a local definition the action keeps its default unchecked state.
		if (node.findVariableDefinition(variable) != null) { // is defined at this specific node
			setChecked(true);
		}
		
		// For a variable named p at a node labelled Treat, the tooltip reads Define p at: Treat.
		setToolTipText("Define " + variable.getNameID() + " at: " + node.getLabelTrimmed());
		setId(MessageFormat.format("{0}{1}", ID, variable.getNameID())); //$NON-NLS-1$
	}

}
