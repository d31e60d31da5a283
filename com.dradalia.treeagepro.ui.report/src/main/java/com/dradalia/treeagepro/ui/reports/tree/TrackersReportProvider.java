/*
 * Opens the "Trackers" report with id "treeTrackers"; the button is enabled only while the tree
 * document has trackers.
 */
package com.dradalia.treeagepro.ui.reports.tree;

public class TrackersReportProvider extends TreeElementReportProvider {

	@Override
	public boolean isEnabled() {
		return !getTreeDocument().getTrackers().isEmpty();
	}

	@Override
	protected String getReportId() {
		return "treeTrackers";
	}

	@Override
	protected String getTableName() {
		return "Trackers";
	}
}
