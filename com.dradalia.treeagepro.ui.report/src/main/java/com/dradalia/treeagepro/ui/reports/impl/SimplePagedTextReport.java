package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.core.data.DataType;
import org.eclipse.swt.widgets.Composite;

/**
 * A paged table with one column per field, one row per result row. The fields are set before the
 * table is shown (in the constructor, or by a subclass before fillDataArea); a report without
 * fields shows every column of its result.
 */
public class SimplePagedTextReport extends CustomPagedTableColumnsTextReport {

	protected void addField(ViewerFieldDataType type, String name, String label) {
		addField(type, name, label, ViewerFieldDisplayType.Standard);
	}

	/**
	 * Fields come from the constructor, or from a subclass before fillDataArea runs.
	 */
	@Override
	protected void setFields(ReportHelper helper) {
	}

	private void addResultColumns(ReportHelper helper) {
		try {
			IResultMetaData metaData = getResultIterator(helper).getResultMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				int type = metaData.getColumnType(i);
				ViewerFieldDataType fieldType = type == DataType.INTEGER_TYPE ? ViewerFieldDataType.Integer
						: type == DataType.DOUBLE_TYPE || type == DataType.DECIMAL_TYPE ? ViewerFieldDataType.Double : ViewerFieldDataType.String;
				addField(fieldType, metaData.getColumnName(i), metaData.getColumnLabel(i));
			}
		} catch (BirtException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void fillDataArea(Composite composite, ReportHelper helper) {
		this.helper = helper;
		pagingProvider.navigation = new PagedNavigation(pagingProvider, composite);
		configureDataTrimmers(helper);
		if (reportConfig.getFields().isEmpty()) {
			addResultColumns(helper);
		}
		createTable(composite);
		autosizeColumns(table);
	}
}
