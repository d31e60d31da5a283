/*
 * Shows one variable's name, value, description and comment in a dialog with only an OK button,
 * and only the value box can be edited. On OK, the value text is applied through
 * SemanticUtil.defineVariable inside a transactional command. The command runs on the workbench
 * operation history against the editing domain of the document's active root node, and the dialog
 * closes afterwards.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.player;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows variable properties; only the value can be edited and is defined on OK
 */
class VariableCommentDialog extends Dialog {
	/**
	 * Variable whose properties are shown and whose definition is replaced on OK; it is fixed at
	 * construction.
	 */
	private final Variable variable;
	/**
	 * Kept as a field because okPressed reads its text after createDialogArea has built it.
	 */
	Text valueText;

	protected VariableCommentDialog(Shell parentShell, Variable variable) {
		super(parentShell);
		this.variable = variable;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Text nameText = DialogUtilities.createTextBoxAndLabel(container, Messages.dlg_GeneralPage_VariableName);
		nameText.setText(variable.getNameID());
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setEditable(false);
		valueText = DialogUtilities.createTextBoxAndLabel(container, Messages.dlg_GeneralPage_VariableValue);
		valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The value box starts with the variable's root definition, so pressing OK without editing
		// defines the variable again with that same text.
		String str = SemanticUtil.getVariableRootDefinition(variable);
		valueText.setText(str);
		Text descriptionText = DialogUtilities.createTextBoxAndLabel(container, Messages.dlg_GeneralPage_Description + ": ");
		descriptionText.setText(variable.getLabel());
		descriptionText.setEditable(false);
		Text commentText = DialogUtilities.createTextAreaAndLabel(container, Messages.dlg_GeneralPage_Comment + ": ");
		commentText.setText(variable.getComment());
		commentText.setEditable(false);
		return container;
	}

	@Override
	protected void okPressed() {
		// The active root node supplies the editing domain for the command and is also the node
		// passed to defineVariable.
		TreeNode rootNode = variable.getDocument().getActiveRootNode();
		AbstractTransactionalCommand operation = new AbstractTransactionalCommand(
				TransactionUtil.getEditingDomain(rootNode),
				Messages.dlg_AbstractDefinitionDialog_Define + " " + variable.getNameID(), Collections.EMPTY_LIST) {
			@Override
			protected CommandResult doExecuteWithResult(final IProgressMonitor monitor, IAdaptable info) {
				// The text is read when the command executes, which happens before super.okPressed
				// closes the dialog and disposes the widgets.
				String definition = valueText.getText();
				SemanticUtil.defineVariable(rootNode, variable, definition, "");
				return CommandResult.newOKCommandResult();
			}
		};
		try {
			IOperationHistory history = OperationHistoryFactory.getOperationHistory();
			history.execute(operation, null, null);
		} catch (ExecutionException e1) {
			// A failed execution is only logged, and the dialog still closes below.
			LoggingUtil.getLog().error("", e1);
		}
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, so closing the window any other way goes through cancel and leaves
		// the variable unchanged.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The fixed size is applied after the default configuration.
		newShell.setSize(500, 400);
		newShell.setText("Variable Propertyes");
	}
}
