/*
 * Serves one NatTable header row from the given array of column titles, which it keeps without
 * copying and edits in place.
 */
package com.dradalia.treeagepro.ui.reports.nattable;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;

/**
 * The one header row of a NatTable, from an array of column titles.
 */
public class ArrayColumnHeaderDataProvider implements IDataProvider {

	private final String[] headers;

	public ArrayColumnHeaderDataProvider(String[] headers) {
		this.headers = headers;
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		// The row index is ignored, because there is only one row.
		return headers[columnIndex];
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		// String.valueOf turns a null value into the text "null".
		headers[columnIndex] = String.valueOf(newValue);
	}

	@Override
	public int getColumnCount() {
		return headers.length;
	}

	@Override
	public int getRowCount() {
		return 1;
	}
}
