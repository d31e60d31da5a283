/*
 * Opens the "Tables" report with id "treeTables"; the button is enabled only while the tree
 * document has tables.
 */
package com.dradalia.treeagepro.ui.reports.tree;

public class TablesReportProvider extends TreeElementReportProvider {

	@Override
	public boolean isEnabled() {
		return !getTreeDocument().getTables().isEmpty();
	}

	@Override
	protected String getTableName() {
		return "Tables";
	}

	@Override
	protected String getReportId() {
		return "treeTables";
	}

}
