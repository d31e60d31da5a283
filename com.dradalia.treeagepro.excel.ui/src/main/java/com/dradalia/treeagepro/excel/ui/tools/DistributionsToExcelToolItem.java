package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.IOException;

/**
 * Implements a tool item that will open a distribution report in Excel. Disabled when there are no distributions
 * specified.
 *
 */
public class DistributionsToExcelToolItem extends EditInExcelToolItemProvider {

    /**
     * isContextNeeded is not overridden here, so node is always null and the whole document is
     * written.
     */
    @Override
	protected ExcelWriter writeToExcel(TreeNode node) throws IOException {
        ExcelWriter writer = new ExcelWriter("Distributions");
        writer.writeDistributions(editor.getTreeDocument());
        return writer;
    }

    /**
     * The button is enabled only while the document has at least one distribution.
     */
    public void update() {
        getToolItem().setEnabled(!editor.getTreeDocument().getDistributions().isEmpty());
    }

}
