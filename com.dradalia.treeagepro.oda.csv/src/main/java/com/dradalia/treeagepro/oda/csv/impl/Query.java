/*
 * Wraps one data entry's stream as an ODA query: the constructor reads the first line as
 * tab-separated column names and the second as column type names, builds the result metadata from
 * them, and leaves the reader at the first data row. executeQuery hands that same reader to a
 * ResultSet, which consumes the remaining lines, and close closes the reader. Query text,
 * properties and sorting play no part in the rows produced. Parameter setters write into the
 * QuerySpecification given by setSpecification, so that call must come first.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

class Query implements IQuery {
	/**
	 * Shared with every ResultSet this query creates; it is never rewound, so rows read by one
	 * result set are gone for the next.
	 */
	private final BufferedReader reader;

	private IResultSetMetaData metaData;

	private QuerySpecification querySpecification;
	private int maxRows;

	private final static Character FIELD_DELIMITER_CHAR = '\t';

	Query(InputStream stream) {
		this.reader = new BufferedReader(new InputStreamReader(stream));
		try {
			String names = reader.readLine();
			String types = reader.readLine();
			// Split drops trailing empty strings, so a header of Cost, tab, Name, tab gives two
			// names; the type line must line up with the name line column for column.
			this.metaData = new ResultSetMetaData(names.split(FIELD_DELIMITER_CHAR.toString()),types.split(FIELD_DELIMITER_CHAR.toString()));
		} catch (IOException e) {
			// On a read failure the exception goes to ErrorHandler.wrap, and unless that call
			// throws, metaData stays null.
			ErrorHandler.wrap(e);
		}
	}

	@Override
	public void prepare(String queryText) throws OdaException {
		// The text is otherwise ignored; this check runs only when assertions are enabled.
		assert queryText != null : "Query text is not null"; //$NON-NLS-1$
	}

	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		return this.metaData;
	}

	@Override
	public IResultSet executeQuery() throws OdaException {
		// Each call returns a new ResultSet over the same reader and metadata, starting from the
		// reader's current position with its row count at zero.
		return new ResultSet(this.metaData,this.reader);
	}

	@Override
	public void close() throws OdaException {
		try {
			// Closing the reader also closes the zip entry stream beneath it.
			this.reader.close();
		} catch (IOException e) {
			throw new OdaException(e);
		}
	}

	@Override
	public void setProperty(String name, String value) throws OdaException { }

	@Override
	public void setMaxRows(int maxRows) throws OdaException {
		this.maxRows = maxRows;
	}

	@Override
	public int getMaxRows() throws OdaException {
		return maxRows;
	}

	@Override
	public IParameterMetaData getParameterMetaData() throws OdaException {
		// Reports zero parameters even though the setters below accept values; those values land
		// only in the specification.
		return NoParametersMetaData.INSTANCE;
	}

	@Override
	public void clearInParameters() throws OdaException {
		querySpecification.getParameterValues().clear();
	}

	@Override
	public void setInt(String parameterName, int value) throws OdaException {
		// Each setter below forwards its name or index and value unchanged to the specification.
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setInt(int parameterId, int value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setDouble(String parameterName, double value)
			throws OdaException {
		querySpecification.setParameterValue(parameterName, value);

	}

	@Override
	public void setDouble(int parameterId, double value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal value)
			throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setBigDecimal(int parameterId, BigDecimal value)
			throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setString(String parameterName, String value)
			throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setString(int parameterId, String value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setDate(String parameterName, Date value) throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setDate(int parameterId, Date value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setTime(String parameterName, Time value) throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setTime(int parameterId, Time value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp value)
			throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setTimestamp(int parameterId, Timestamp value)
			throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setBoolean(String parameterName, boolean value)
			throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setBoolean(int parameterId, boolean value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setNull(String parameterName) throws OdaException {
		// Passes null as the value rather than removing the entry.
		querySpecification.setParameterValue(parameterName,null);
	}

	@Override
	public void setNull(int parameterId) throws OdaException {
		querySpecification.setParameterValue(parameterId, null);
	}

	@Override
	public int findInParameter(String parameterName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSortSpec(SortSpec sortBy) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public SortSpec getSortSpec() throws OdaException {
		return null;
	}

	@Override
	public void setAppContext(Object context) throws OdaException {
		if(context instanceof Map<?,?>) {
		}
	}

	@Override
	public void cancel() throws OdaException, UnsupportedOperationException { }

	@Override
	public String getEffectiveQueryText() {
		// No query text is built, so the effective text is always empty.
		return "";
	}

	@Override
	public QuerySpecification getSpecification() {
		// Returns whatever setSpecification stored, or null before that call.
		return querySpecification;
	}

	@Override
	public void setObject(String parameterName, Object value)
			throws OdaException {
		querySpecification.setParameterValue(parameterName, value);
	}

	@Override
	public void setObject(int parameterId, Object value) throws OdaException {
		querySpecification.setParameterValue(parameterId, value);
	}

	@Override
	public void setSpecification(QuerySpecification querySpec)
			throws OdaException, UnsupportedOperationException {
		this.querySpecification = querySpec;
	}

}
