/*
 * Toolbar item that exports the one table selected in the editor to a workbook named "Table " plus
 * the table's name ID. It is enabled only when the inherited isEnabled holds and exactly one item
 * is selected.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.IOException;

import org.eclipse.swt.widgets.TableItem;

public class TablesToExcelToolItem extends EditInExcelToolItemProvider {

	@Override
	protected ExcelWriter writeToExcel(TreeNode selectedNode) throws IOException {
		Table table = getSelection();
		ExcelWriter exporter = new ExcelWriter("Table " + table.getNameID());
		exporter.writeTable(table);

		return exporter;
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled() && getSelection() != null;
	}

	private Table getSelection() {
		Object[] selection = editor.getSelection();
		// Zero or several selected items give null, which disables the item.
		if (selection.length != 1) {
			return null;
		}
		
		return (Table) ((TableItem) selection[0]).getData();
	}

	public void update() {
		getToolItem().setEnabled(isEnabled());
	}

}
