package com.dradalia.treeagepro.ui.reports.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * A TreeReportContentProvider that gives the items of the page its navigation shows. It reads the
 * whole result to count its rows and learn its multi-columns, which set the page size in rows.
 */
public abstract class PagedTreeReportContentProvider extends TreeReportContentProvider {

	protected final ReportPagingProvider pagingProvider;
	private boolean columnsCreated;

	public PagedTreeReportContentProvider(TreeReportConfig config, ReportPagingProvider pagingProvider) {
		super(config);
		this.pagingProvider = pagingProvider;
	}

	public abstract void createColumns(ITreeReportItem item);

	@Override
	protected final void createColumns(TreeReportItem item) {
		createColumns((ITreeReportItem) item);
	}

	@Override
	protected Object[] readItems(IResultIterator iterator) {
		config.clearMultiColumns();
		List<Map<String, Object>> rows = new ArrayList<>();
		try {
			while (iterator.next()) {
				Map<String, Object> row = config.readRow(iterator);
				config.noteMultiColumn(row);
				rows.add(row);
			}
		} catch (BirtException e) {
			// a partial result must not be shown as the whole report
			throw new IllegalStateException(e);
		}

		PagedNavigation navigation = pagingProvider.navigation;
		navigation.numberOfRows = rows.size();
		int pageSize = Math.max(pagingProvider.getDbPageSize(), 1);
		int first = Math.min(navigation.pageOffset * pageSize, rows.size());
		int last = Math.min(first + pageSize, rows.size());

		Map<String, TreeReportItem> roots = new LinkedHashMap<>();
		for (int i = first; i < last; i++) {
			config.addRow(rows.get(i), roots, i);
		}

		if (!columnsCreated) {
			createColumns(roots.isEmpty() ? new TreeReportItem(null, 0) : roots.values().iterator().next());
			columnsCreated = true;
			navigation.cleanGotoText();
		}
		navigation.update();
		return roots.values().toArray();
	}
}
