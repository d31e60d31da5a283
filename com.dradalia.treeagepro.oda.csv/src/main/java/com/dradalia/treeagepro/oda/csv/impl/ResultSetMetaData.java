/*
 * Describes columns from the two header lines of a data entry, answering each 1-based column query
 * by indexing into the name or type array.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ResultSetMetaData implements IResultSetMetaData {
	private final String[] types;
	private final String[] names;

	public ResultSetMetaData(String[] names, String[] types) {
		this.names = names;
		this.types = types;
	}

	@Override
	public int getColumnCount() throws OdaException {
		return names.length;
	}

	@Override
	public int getColumnDisplayLength(int column) throws OdaException {
		// Display width is the name's length, for example 4 for Cost, not the width of the data.
		return names[column - 1].length();
	}

	@Override
	public String getColumnLabel(int column) throws OdaException {
		return names[column - 1];
	}

	@Override
	public String getColumnName(int column) throws OdaException {
		return names[column - 1];
	}

	@Override
	public int getColumnType(int column) throws OdaException {
		try {
			// Looks up the upper-cased type name as a constant of java.sql.Types by reflection, so
			// varchar gives Types.VARCHAR, which is 12; a name with no such constant fails with an
			// OdaException.
			return Types.class.getDeclaredField(types[column - 1].toUpperCase()).getInt(null);
		} catch (Exception e) {
			throw new OdaException(e);
		}
	}

	@Override
	public String getColumnTypeName(int column) throws OdaException {
		return types[column - 1];
	}

	@Override
	public int getPrecision(int column) throws OdaException {
		return -1;
	}

	@Override
	public int getScale(int column) throws OdaException {
		return -1;
	}

	@Override
	public int isNullable(int column) throws OdaException {
		return IResultSetMetaData.columnNullableUnknown;
	}

}
