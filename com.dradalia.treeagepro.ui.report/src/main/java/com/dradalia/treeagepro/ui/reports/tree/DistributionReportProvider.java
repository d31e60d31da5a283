/*
 * Provides the "treeDistributions" report over the Distributions table, enabled only while the
 * tree document holds at least one distribution.
 */
package com.dradalia.treeagepro.ui.reports.tree;

public class DistributionReportProvider extends TreeElementReportProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
		return !getTreeDocument().getDistributions().isEmpty();
	}

	@Override
	protected String getReportId() {
		return "treeDistributions";
	}

	@Override
	protected String getTableName() {
		return "Distributions";
	}

}
