package com.dradalia.treeagepro.ui.reports.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Turns the rows of a BIRT result into the items of a text report, as its TreeReportConfig says,
 * and has the report create its columns once the multi-columns are known.
 */
public abstract class TreeReportContentProvider implements ITreeContentProvider {

	protected final TreeReportConfig config;

	private Object lastInput;
	private Object[] lastElements = new Object[0];

	public TreeReportContentProvider(TreeReportConfig config) {
		this.config = config;
	}

	/**
	 * Creates the report's columns; item is the first item, or an empty one when there are no
	 * rows.
	 */
	protected abstract void createColumns(TreeReportItem item);

	/**
	 * A result is read once; asking again for the same input gives the same items.
	 */
	@Override
	public Object[] getElements(Object input) {
		if (input != lastInput) {
			lastInput = input;
			lastElements = input instanceof IResultIterator iterator ? readItems(iterator) : new Object[0];
		}
		return lastElements;
	}

	protected Object[] readItems(IResultIterator iterator) {
		config.clearMultiColumns();
		Map<String, TreeReportItem> roots = new LinkedHashMap<>();
		int rowNumber = 0;
		try {
			while (iterator.next()) {
				config.addRow(config.readRow(iterator), roots, rowNumber++);
			}
		} catch (BirtException e) {
			// a partial result must not be shown as the whole report
			throw new IllegalStateException(e);
		}
		createColumns(roots.isEmpty() ? new TreeReportItem(null, 0) : roots.values().iterator().next());
		return roots.values().toArray();
	}

	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof TreeReportItem item && item.getLevel() + 1 < config.getRowLevels()) {
			return item.getChildren().values().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof TreeReportItem item ? item.getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
