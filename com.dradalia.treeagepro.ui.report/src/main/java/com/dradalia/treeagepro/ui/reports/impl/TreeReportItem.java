package com.dradalia.treeagepro.ui.reports.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of a tree or multi-column text report. Its children are keyed by their own key: the rows
 * of the next tree level, or on the multi-column level the cells keyed by their column name.
 */
public class TreeReportItem extends SimpleReportItem implements ITreeReportItem {

	final int level;
	final TreeReportItem parent;
	/** children in the order they were first met */
	public final Map<String, TreeReportItem> children = new LinkedHashMap<>();

	public TreeReportItem(TreeReportItem parent, int level) {
		this.parent = parent;
		this.level = level;
	}

	public Map<String, TreeReportItem> getChildren() {
		return children;
	}

	public TreeReportItem getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}
}
