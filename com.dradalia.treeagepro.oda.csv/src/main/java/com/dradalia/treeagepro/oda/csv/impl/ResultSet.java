/*
 * Turns the data lines of a tab-delimited stream into a forward-only cursor: next reads one line,
 * splits it into fields and counts it, and the getters read fields by 1-based column index or by
 * name through the metadata. The literal text null marks a missing value, which each typed getter
 * maps to its own default. Getters for decimals, dates, times, timestamps and booleans return
 * fixed values without looking at the row.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ResultSet implements IResultSet {
	private final IResultSetMetaData metaData;
	private final BufferedReader reader;              // contents of the result set

	private int currentRowIndex;                  // current row number
	private String currentRowData[];                   // the current data of the cursor

	/**
	 * Zero or less means no limit; it counts only rows read by this result set.
	 */
	private int maxRows;

	private final static Character FIELD_DELIMITER_CHAR = '\t';                          // delimiter character between fields of a row
	private final static String FIELD_DELIMITER_STRING = FIELD_DELIMITER_CHAR.toString();       // delimiter in string form for String.split( )

	public ResultSet(IResultSetMetaData rsmd, BufferedReader reader) {
		this.metaData = rsmd;
		this.reader = reader;
	}

	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		return this.metaData;
	}

	@Override
	public void setMaxRows(int maxRows) throws OdaException {
		this.maxRows = maxRows;
	}

	@Override
	public boolean next() throws OdaException {
		String s = null;
		try {
			s = reader.readLine();
		} catch (IOException e) {
			throw new OdaException(e);
		}
		// The line is read before the limit is checked, so with maxRows 2 the third call consumes
		// a line and then returns false; end of stream also returns false.
		if((maxRows > 0 && currentRowIndex >= maxRows) || s == null) return false;

		// Trailing empty fields are kept, so a row ending in tabs has one field per column.
		currentRowData = s.split(FIELD_DELIMITER_STRING, -1);
		// Counting after a successful read makes getRow report 1 for the first row and 0 before
		// any.
		currentRowIndex++;

		return true;
	}

	@Override
	public void close() throws OdaException {
		// Only resets the cursor; the reader stays open and is closed by the Query.
		currentRowData = null;
		currentRowIndex = 0;
	}

	@Override
	public int getRow() throws OdaException {
		return this.currentRowIndex;
	}

	@Override
	public int findColumn(String columnName) throws OdaException {
		// Compares names exactly and returns the first match, so a duplicate name resolves to its
		// leftmost column; no match returns 0.
		for ( int i = 1; i <= metaData.getColumnCount(); i++) {
			if ( columnName.equals(metaData.getColumnName(i))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object getObject(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getObject(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getString(int index) throws OdaException {
		// The index is 1-based; the text null becomes a Java null, and each backslash followed by
		// n in the field becomes a newline, so a, backslash, n, b reads as two lines.
		if ("null".equals(currentRowData[index - 1])) {
			return null;
		} else {
			return currentRowData[index - 1].replaceAll("\\\\n", "\n");
		}
	}

	@Override
	public String getString(String columnName) throws OdaException {
		String s = getString(findColumn(columnName));
		// A missing value reaches the caller as an empty string here rather than null.
		return s == null ? "" : s.replaceAll("\\\\n", "\n");
	}

	/**
	 * "null" maps to 0 because a primitive cannot hold null.
	 */
	@Override
	public int getInt(int index) throws OdaException {
		if ("null".equals(currentRowData[index - 1])) {
			return 0;
		}
		// Other text goes to Integer.parseInt, so a value like 2.5 throws NumberFormatException
		// rather than OdaException.
		return Integer.parseInt(currentRowData[index - 1]);
	}

	@Override
	public int getInt(String columnName) throws OdaException {
		return getInt(findColumn(columnName));
	}

	@Override
	public double getDouble(int index) throws OdaException {
		if ("null".equals(currentRowData[index - 1])) {
			// NaN marks a missing value, keeping it apart from a real 0.0.
			return Double.NaN;
		} else {
			return Double.parseDouble(currentRowData[index - 1]);
		}
	}

	@Override
	public double getDouble(String columnName) throws OdaException {
		return getDouble(findColumn(columnName));
	}

	@Override
	public BigDecimal getBigDecimal(int index) throws OdaException {
		return BigDecimal.ZERO;
	}

	@Override
	public BigDecimal getBigDecimal(String columnName) throws OdaException {
		return BigDecimal.ZERO;
	}

	@Override
	public Date getDate(int index) throws OdaException {
		return new Date(0L);
	}

	@Override
	public Date getDate(String columnName) throws OdaException {
		return new Date(0L);
	}

	@Override
	public Time getTime(int index) throws OdaException {
		return new Time(0L);
	}

	@Override
	public Time getTime(String columnName) throws OdaException {
		return new Time(0L);
	}

	@Override
	public Timestamp getTimestamp(int index) throws OdaException {
		return new Timestamp(0L);
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws OdaException {
		return new Timestamp(0L);
	}

	@Override
	public IBlob getBlob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public IBlob getBlob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public IClob getClob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public IClob getClob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getBoolean(int index) throws OdaException {
		return false;
	}

	@Override
	public boolean getBoolean(String columnName) throws OdaException {
		return false;
	}

	@Override
	public boolean wasNull() throws OdaException {
		// Reports false even after a null field was read, so callers must test the value itself,
		// such as NaN from getDouble.
		return false;
	}

}
