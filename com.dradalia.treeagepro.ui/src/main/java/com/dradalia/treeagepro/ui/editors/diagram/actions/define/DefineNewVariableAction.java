/*
 * A menu action that opens the add-variable dialog for the given node's document. The action is
 * disabled while the active tree diagram editor is in rollback.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

public class DefineNewVariableAction extends Action {

	public static final String ID = "newVariable";

	private TreeNode node;

	public DefineNewVariableAction(TreeNode node) {
		setId(ID);
		ImageDescriptor imageDescriptor = Activator.getImageDescriptor("icons/etool16/new/add_variable.png");
		setImageDescriptor(imageDescriptor);
		setText(Messages.dlg_NewVariableAction_New);
		setToolTipText(Messages.dlg_NewVariableAction_New);
		this.node = node;
	}

	@Override
	public void run() {
		// The dialog opens later on the UI thread through asyncExec, so run returns first. The
		// node is first dereferenced here, so a null node fails when the action runs, not when it
		// is built.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> new AddChangeVariableDialog(node.getDocument(), node, false).open()
		);
	}
	

	@Override
	public boolean isEnabled() {
		return !isRolledBack();
	}

	/**
	 * This is true only when there is an active tree diagram editor and that editor reports
	 * rollback. With no active editor the action stays enabled.
	 */
	protected boolean isRolledBack() {
		TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
		if (editor != null && editor.isRollback()) {
			return true;
		}
		return false;
	}

}
