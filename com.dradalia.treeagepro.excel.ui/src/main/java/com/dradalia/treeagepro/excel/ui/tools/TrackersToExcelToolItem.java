/*
 * Toolbar item that writes the tree document's trackers, with the selected node passed along, into
 * a workbook named Trackers. update enables it exactly when the document has at least one tracker.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.IOException;

public class TrackersToExcelToolItem extends EditInExcelToolItemProvider {

	@Override
	protected ExcelWriter writeToExcel(TreeNode selectedNode) throws IOException {
		ExcelWriter exporter = new ExcelWriter("Trackers");
		TreeDocument tree = editor.getTreeDocument();
		exporter.writeTrackers(tree, selectedNode);
		return exporter;
	}

	public void update() {
		getToolItem().setEnabled(!editor.getTreeDocument().getTrackers().isEmpty() ? true : false);
	}

}
