package com.dradalia.treeagepro.report;

import java.util.List;

/**
 * Tree item row.
 * @param <T> the type of {@link ReportTreeItem}
 */
public abstract class ReportTreeItem<T extends ReportTreeItem<T>> implements ReportItem {

	public List<T> children = List.of();
	public int depth;

}
