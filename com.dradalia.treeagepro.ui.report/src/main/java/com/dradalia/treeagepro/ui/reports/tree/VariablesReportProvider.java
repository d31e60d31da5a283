/*
 * Opens the "Variables" report. When a root node is active, it first asks whether the report
 * should follow a node, then passes that node's name ID and trimmed label as "treeNodeNameID" and
 * "treeNodeLabel". Both are empty strings when there is no root or the user declines.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;

public class VariablesReportProvider extends TreeElementReportProvider {

	@Override
	protected boolean setReportParameters(IReportContextInput<?> input) {
		TreeNode theNode = EditorsUtil.getActiveEditorSelectedNode();

		String nodeName = "";
		String nodeLabel = "";
		if (rootNode != null) {
			if (MessageDialog.openQuestion(null, Messages.AllVariablesReport_title,
					theNode != null && rootNode != theNode ? Messages.AllVariablesReport_context : Messages.AllVariablesReport_root)) {

				// Uses the root when nothing is selected or the selection is the root, matching
				// the question text chosen above.
				TreeNode aNode = theNode;
				if (aNode == null || rootNode == aNode) {
					aNode = rootNode;
				}
				nodeName = aNode.getNameID();
				nodeLabel = aNode.getLabelTrimmed();
			}
		}
		input.getReportParameters().getDataProviderParameters().put("treeNodeNameID", nodeName);
		input.getReportParameters().getDataProviderParameters().put("treeNodeLabel", nodeLabel);
		return true;
	}

	@Override
	public boolean isEnabled() {
		return !getTreeDocument().getVariables().isEmpty();
	}

	@Override
	protected String getTableName() {
		return "Variables";
	}

	@Override
	protected String getReportId() {
		return "treeVariables";
	}
}
