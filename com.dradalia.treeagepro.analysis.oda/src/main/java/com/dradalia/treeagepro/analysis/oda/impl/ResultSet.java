/*
 * Exposes an iterator of row objects as a forward-only ODA result set. next pulls each row from
 * the iterator and keeps it as the current row. Every typed getter asks the data provider for a
 * column value of that row, by index or by name, and passes it through one JavaTypeConverter owned
 * by this result set. The provider therefore supplies both the column metadata and the value
 * extraction, while the converter holds the state that wasNull reports. close releases the
 * iterator, and next fails after that.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import com.dradalia.treeagepro.analysis.oda.l10n.Messages;
import com.dradalia.treeagepro.analysis.oda.provider.AnalysisDataProvider;
import com.dradalia.treeagepro.analysis.oda.util.JavaTypeConverter;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ResultSet implements IResultSet {
	
	/**
	 * Not final because close sets it to null, which next uses as its closed marker.
	 */
	private Iterator<?> result;
	private final AnalysisDataProvider<Object> provider;
	/**
	 * The initial 0, or any value below 1, means no limit. A positive value caps how many rows
	 * next returns.
	 */
	private int maxRows;
	private Object currentRowData;
	/**
	 * Counts the rows returned by next so far, which is also the 1-based position of the current
	 * row. It is 0 before the first row.
	 */
	private int currentRowIndex;
	private final JavaTypeConverter converter;
	
	public ResultSet(Iterator<?> result, AnalysisDataProvider<Object> provider) {
		// Both arguments are required. These checks run only when assertions are enabled.
		assert result != null : "Result iterator is null";
		assert provider != null : "AnalysisDataProvider data provider is null";
		this.result = result;
		this.provider = provider;
		this.converter = new JavaTypeConverter(); 
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getMetaData()
	 */
	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		// The data provider serves as the result set metadata.
		return provider;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#setMaxRows(int)
	 */
	@Override
	public void setMaxRows(int max) throws OdaException {
		// Takes effect on later next calls and counts rows already read. close does not reset it.
		maxRows = max;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#next()
	 */
	@Override
	public boolean next() throws OdaException {
		if (result == null) {
			throw new OdaException(Messages.ResultSet_error_result_set_closed);
		}
		// Stops at the row cap before touching the iterator. With maxRows 2 over five rows, next
		// returns true, true, then false, and getRow stays at 2. The remaining rows are never
		// pulled.
		if ((maxRows > 0 && currentRowIndex >= maxRows) || (!result.hasNext())) { 
			return false;
		}
		currentRowData = result.next();
		currentRowIndex++;
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#close()
	 */
	@Override
	public void close() throws OdaException {
		// Clearing the iterator makes next throw OdaException. Getters called after close pass a
		// null row to the provider.
		result = null;
		currentRowData = null;
		currentRowIndex = 0;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getRow()
	 */
	@Override
	public int getRow() throws OdaException {
		// Does not check whether the result set is closed; after close it reads 0.
		return currentRowIndex;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getString(int)
	 */
	@Override
	public String getString(int index) throws OdaException {
		// Object-typed getters pass no default, so whatever the converter returns for the value is
		// handed back as is.
		return converter.to(String.class, getColumnValue(index));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getString(java.lang.String)
	 */
	@Override
	public String getString(String columnName) throws OdaException {
		return converter.to(String.class, getColumnValue(columnName));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getInt(int)
	 */
	@Override
	public int getInt(int index) throws OdaException {
		// Passes 0 as the converter default, so the primitive getter has a value to unbox.
		// getDouble uses 0D and getBoolean uses FALSE the same way.
		return converter.to(Integer.class, getColumnValue(index), 0).intValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getInt(java.lang.String)
	 */
	@Override
	public int getInt(String columnName) throws OdaException {
		return converter.to(Integer.class, getColumnValue(columnName), 0).intValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getDouble(int)
	 */
	@Override
	public double getDouble(int index) throws OdaException {
		return converter.to(Double.class, getColumnValue(index), 0D).doubleValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getDouble(java.lang.String)
	 */
	@Override
	public double getDouble(String columnName) throws OdaException {
		return converter.to(Double.class, getColumnValue(columnName), 0D).doubleValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getBigDecimal(int)
	 */
	@Override
	public BigDecimal getBigDecimal(int index) throws OdaException {
		return converter.to(BigDecimal.class, getColumnValue(index));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getBigDecimal(java.lang.String)
	 */
	@Override
	public BigDecimal getBigDecimal(String columnName) throws OdaException {
		return converter.to(BigDecimal.class, getColumnValue(columnName));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getDate(int)
	 */
	@Override
	public Date getDate(int index) throws OdaException {
		return converter.to(Date.class, getColumnValue(index));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getDate(java.lang.String)
	 */
	@Override
	public Date getDate(String columnName) throws OdaException {
		return converter.to(Date.class, getColumnValue(columnName));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getTime(int)
	 */
	@Override
	public Time getTime(int index) throws OdaException {
		return converter.to(Time.class, getColumnValue(index));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getTime(java.lang.String)
	 */
	@Override
	public Time getTime(String columnName) throws OdaException {
		return converter.to(Time.class, getColumnValue(columnName));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getTimestamp(int)
	 */
	@Override
	public Timestamp getTimestamp(int index) throws OdaException {
		return converter.to(Timestamp.class, getColumnValue(index));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getTimestamp(java.lang.String)
	 */
	@Override
	public Timestamp getTimestamp(String columnName) throws OdaException {
		return converter.to(Timestamp.class, getColumnValue(columnName));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getBlob(int)
	 */
	@Override
	public IBlob getBlob(int index) throws OdaException {
		return converter.to(IBlob.class, getColumnValue(index));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getBlob(java.lang.String)
	 */
	@Override
	public IBlob getBlob(String columnName) throws OdaException {
		return converter.to(IBlob.class, getColumnValue(columnName));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getClob(int)
	 */
	@Override
	public IClob getClob(int index) throws OdaException {
		// CLOBs and raw objects are not offered. getClob and getObject throw
		// UnsupportedOperationException for any column.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getClob(java.lang.String)
	 */
	@Override
	public IClob getClob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getBoolean(int)
	 */
	@Override
	public boolean getBoolean(int index) throws OdaException {
		return converter.to(Boolean.class, getColumnValue(index), Boolean.FALSE).booleanValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getBoolean(java.lang.String)
	 */
	@Override
	public boolean getBoolean(String columnName) throws OdaException {
		return converter.to(Boolean.class, getColumnValue(columnName), Boolean.FALSE).booleanValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getObject(int)
	 */
	@Override
	public Object getObject(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#getObject(java.lang.String)
	 */
	@Override
	public Object getObject(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#wasNull()
	 */
	@Override
	public boolean wasNull() throws OdaException {
		// Reports the state of the one converter, so it refers to whichever getter ran last on
		// this result set.
		return converter.wasNull();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IResultSet#findColumn(java.lang.String)
	 */
	@Override
	public int findColumn(String columnName) throws OdaException {
		// Column name resolution is left entirely to the provider.
		return provider.getColumnIndex(columnName);
	}

	/**
	 * Uses the row stored by the most recent next. Before the first next, or after close, that row
	 * is null.
	 */
	protected Object getColumnValue(int index) throws OdaException {
		return provider.getColumnValue(currentRowData, index);
	}

	protected Object getColumnValue(String columnName) throws OdaException {
		return provider.getColumnValue(currentRowData, columnName);
	}
	
}
