/*
 * Connects one analysis to the ODA query interface. prepare looks up a provider from the query
 * text and from the tree preferences cache of the parameters given at construction. getMetaData
 * then returns that provider as the column metadata, and executeQuery asks the provider for a
 * result set built from those parameters and maxRows. Parameters and sort specs are not supported:
 * every typed setter, findInParameter and setSortSpec throw UnsupportedOperationException.
 * setProperty, setAppContext, clearInParameters and cancel do nothing. The query specification and
 * maxRows are only stored and handed back.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import com.dradalia.treeagepro.analysis.oda.provider.AnalysisDataProvider;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

/**
 * A data set of the analysis data source: the query text is the analysis ID (one of
 * {@link AnalysisDataDriver#getAnalysisList()}), whose provider gives the column metadata and runs
 * the analysis on the connection's parameters. An unknown ID is refused when the query is prepared.
 */
class Query implements IQuery {
	/**
	 * Fixed for the life of the query and read again on every prepare and executeQuery.
	 */
	private final AnalysisParams analysisParams;
	/**
	 * Null until prepare succeeds and again after close, so getMetaData and executeQuery are only
	 * usable between those two calls.
	 */
	private AnalysisDataProvider<?> provider;
	/**
	 * Kept only so getEffectiveQueryText can echo it back; null before the first successful
	 * prepare.
	 */
	private String queryText;
	/**
	 * Stays 0 until setMaxRows is called and is passed to the provider unchanged.
	 */
	private int maxRows;
	/**
	 * Only stored for getSpecification; nothing here reads it.
	 */
	private QuerySpecification querySpecification;

	Query(AnalysisParams analysisParams) {
		this.analysisParams = analysisParams;
	}

	@Override
	public void prepare(String queryText) throws OdaException {
		// The lookup runs before the text is stored. If it throws for an unknown ID, the next line
		// is skipped, so the provider and query text from any earlier prepare stay in place.
		this.provider = AnalysisDataDriver.findProvider(queryText, analysisParams.getTreePreferencesCache());
		this.queryText = queryText;
	}

	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		// The provider is its own result set metadata, so columns are known as soon as prepare
		// returns, before any execute.
		return provider;
	}

	@Override
	public IResultSet executeQuery() throws OdaException {
		// Each call asks the provider for a fresh result set from the current parameters and
		// limit; nothing is cached between executions.
		return provider.execute(analysisParams, maxRows);
	}

	@Override
	public IParameterMetaData getParameterMetaData() throws OdaException {
		// The shared no-parameter metadata matches the setters below, which all refuse.
		return NoParametersMetaData.INSTANCE;
	}

	@Override
	public void close() throws OdaException {
		// Only the provider is dropped; the query text and maxRows survive, but the query needs a
		// new prepare before it can return metadata or rows.
		provider = null;
	}

	@Override
	public void setAppContext(Object context) throws OdaException { }

	@Override
	public void setProperty(String name, String value) throws OdaException { }

	@Override
	public void setMaxRows(int max) throws OdaException {
		this.maxRows = max;
	}

	@Override
	public int getMaxRows() throws OdaException {
		return maxRows;
	}

	@Override
	public void clearInParameters() throws OdaException { }

	@Override
	public void setInt(String parameterName, int value) throws OdaException {
		// This and every other typed parameter setter throw the unchecked
		// UnsupportedOperationException, not OdaException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setInt(int parameterId, int value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDouble(String parameterName, double value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDouble(int parameterId, double value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBigDecimal(int parameterId, BigDecimal value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setString(String parameterName, String value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setString(int parameterId, String value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDate(String parameterName, Date value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDate(int parameterId, Date value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTime(String parameterName, Time value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTime(int parameterId, Time value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTimestamp(int parameterId, Timestamp value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBoolean(String parameterName, boolean value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBoolean(int parameterId, boolean value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setObject(String parameterName, Object value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setObject(int parameterId, Object value) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setNull(String parameterName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setNull(int parameterId) throws OdaException {
		throw new UnsupportedOperationException();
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
		// No sort is ever applied, since setSortSpec refuses any spec.
		return null;
	}

	@Override
	public void setSpecification(QuerySpecification querySpec) throws OdaException {
		this.querySpecification = querySpec;
	}

	@Override
	public QuerySpecification getSpecification() {
		return querySpecification;
	}

	@Override
	public String getEffectiveQueryText() {
		// Returns the raw text given to the last successful prepare, even after close.
		return queryText;
	}

	@Override
	public void cancel() throws OdaException { }
}
