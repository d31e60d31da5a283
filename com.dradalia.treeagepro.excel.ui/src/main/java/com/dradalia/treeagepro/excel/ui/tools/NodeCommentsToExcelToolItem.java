package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements a tool item that will open the node comments of the current node or selected node in Excel.
 * 
 */
public class NodeCommentsToExcelToolItem extends ShowInExcelToolItemProvider {

    @Override
	protected ExcelWriter writeToExcel(TreeNode node, HashMap<String, Object> options) throws IOException {
        ExcelWriter writer = new ExcelWriter("Node Comments");
        // This mutates the caller's map and overwrites any subtreeDepth already in it, so only one
        // level below the node is written.
        options.put("subtreeDepth", 1);
        writer.writeNodeComments(this.getTreeDocument(), node, options);
        return writer;
    }

    /**
     * Enablement follows the Excel module license only, not the selection.
     */
    public void update() {
        boolean enabled = isEnabled();
        getToolItem().setEnabled(enabled);
    }

}
