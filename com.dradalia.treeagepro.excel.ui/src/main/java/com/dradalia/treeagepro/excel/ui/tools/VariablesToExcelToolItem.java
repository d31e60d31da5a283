/*
 * Toolbar item that writes the tree document's variables, with the selected node passed along,
 * into a workbook named Variable. It is enabled only when the inherited isEnabled holds and the
 * document defines variables. isContextNeeded asks for confirmation only when a non-root node is
 * selected.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.excel.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class VariablesToExcelToolItem extends EditInExcelToolItemProvider {

	@Override
	protected ExcelWriter writeToExcel(TreeNode selectedNode) throws IOException {
		ExcelWriter exporter = new ExcelWriter("Variable");
		TreeDocument tree = editor.getTreeDocument();
		exporter.writeVariables(tree, selectedNode);

		return exporter;
	}

	public void update() {
		boolean enableDrop = isEnabled() && !editor.getTreeDocument().getVariables().isEmpty();
		getToolItem().setEnabled(enableDrop);
	}
	
	/**
	 * Returns false without a dialog when nothing or the root is selected; otherwise returns the
	 * user's answer to the confirmation, whose text includes the node label.
	 */
	protected boolean isContextNeeded() {
		TreeNode selectedNode = EditorsUtil.getActiveEditorSelectedNode();
		if (selectedNode == null) {
			return false;
		}
		// the root node needs no context
		if (SemanticUtil.isRoot(selectedNode)) {
			return false;
		}
		// The temporary Shell parents the dialog and is disposed in finally, even if the dialog
		// throws.
		Shell shell = new Shell();
		try {
			return MessageDialog.openConfirm(shell, Messages.EditInExcelToolItem_confirmTitle, MessageFormat.format(Messages.EditInExcelToolItem_confirmText, selectedNode.getLabel()));
		} finally {
			shell.dispose();
		}
	}
}
