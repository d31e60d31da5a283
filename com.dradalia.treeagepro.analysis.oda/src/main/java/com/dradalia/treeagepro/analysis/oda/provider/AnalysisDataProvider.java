package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.oda.impl.ResultSet;
import com.dradalia.treeagepro.analysis.oda.l10n.Messages;
import com.dradalia.treeagepro.analysis.oda.util.JavaTypeConverter;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;

import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.osgi.util.NLS;

/**
 * Column metadata for ODA. Columns map one-to-one, in order, onto the property names given at
 * construction, and every column index is 1-based.
 */
public abstract class AnalysisDataProvider<T> implements IResultSetMetaData {
    private final String id;
    private final String[] properties;
    private String[] labels;

    private AnalysisParams analysisParams;

    /**
     * Creates a new analysis data provider which will report values from
     * properties with the specified names.
     *
     * @param id
     *            the unique ID for the analysis data provider
     * @param properties
     *            the names of the properties to report from the result object
     *            class
     * @param labels
     *            the column labels, or {@code null} to use the property names
     */
    protected AnalysisDataProvider(String id, String[] properties, String[] labels)
    {
        // These checks run only with assertions enabled; otherwise a null id or an empty property
        // array is accepted.
        assert id != null : "AnalysisDataProvider ID is null"; //$NON-NLS-1$
        assert properties != null && properties.length > 0 : "Item properties is empty"; //$NON-NLS-1$
        this.id = id;
        this.properties = properties;
        // Labels fall back to the property names. Any labels passed in must have one entry per
        // property.
        this.setLabels(labels != null ? labels : properties);
    }

    /**
     * Returns the ID of the analysis for which this data provider provides
     * data.
     *
     * @return the analysis ID
     */
    public String getId()
    {
        return id;
    }

    @Override
    public int getColumnCount() throws OdaException
    {
        return properties.length;
    }

    @Override
    public int getColumnDisplayLength(int index) throws OdaException
    {
        // Every column reports -1 for display length, precision and scale; the provider tracks
        // none of them.
        return -1;
    }

    @Override
    public String getColumnName(int index) throws OdaException
    {
        return getPropertyName(index);
    }

    @Override
    public String getColumnLabel(int index) throws OdaException
    {
        return getPropertyLabel(index);
    }

    @Override
    public int getColumnType(int index) throws OdaException
    {
        // The ODA type code comes from the Java type of the backing property.
        return JavaTypeConverter.getTypeCode(
                getPropertyType(getPropertyName(index)));
    }

    @Override
    public String getColumnTypeName(int index) throws OdaException
    {
        return getPropertyType(getPropertyName(index)).getSimpleName();
    }

    @Override
    public int getPrecision(int index) throws OdaException
    {
        return -1;
    }

    @Override
    public int getScale(int index) throws OdaException
    {
        return -1;
    }

    @Override
    public int isNullable(int index) throws OdaException
    {
        // A primitive type cannot hold null, so only those columns are reported as non-nullable.
        return getPropertyType(getPropertyName(index)).isPrimitive()
                ? columnNoNulls : columnNullable;
    }

    /**
     * Returns the data object value for the indexed column.
     *
     * @param data
     *            the data object from which to retrieve the column value
     * @param index
     *            the 1-based column index
     * @return the column value from the data object
     */
    public Object
            getColumnValue(T data, int index) throws OdaException
    {
        return getPropertyValue(data, getPropertyName(index));
    }

    /**
     * Returns the data object value for the named column.
     *
     * @param data
     *            the data object from which to retrieve the column value
     * @param name
     *            the column name
     * @return the column value from the data object
     */
    public Object
            getColumnValue(T data, String name) throws OdaException
    {
        return getPropertyValue(data, name);
    }

    /**
     * Evaluates the analysis for which this data provider provides data with
     * the specified evaluation parameters, and returns the resulting data in a
     * scrolling set of data.
     * <p>
     * If the parameters hold no result yet, this implementation defers to
     * {@link #evaluate(AnalysisParams)} to perform the analysis.
     *
     * @param analysisParams
     *            the parameters to evaluate the analysis with
     * @param maxRows
     *            the maximum number of rows to prepare in the result set
     * @return a result set containing the analysis results
     * @throws OdaException
     *             if the analysis could not be evaluated
     */
    @SuppressWarnings("unchecked")
    public IResultSet execute(
            AnalysisParams analysisParams,
            int maxRows)
                    throws OdaException
    {
        this.analysisParams = analysisParams;
        // The analysis runs only when the parameters carry no result yet. A result already stored
        // is reused, so calling execute again with the same parameters does not evaluate again.
        if (analysisParams.getResult() == null) {
            analysisParams.setResult(evaluate(analysisParams));
        }
        // evaluate may return null, for example when a subclass does not handle these parameters.
        // That case surfaces as a RuntimeException, not an OdaException.
        if (analysisParams.getResult() == null) {
            throw new RuntimeException("Error getting analysis results."); //$NON-NLS-1$
        }
        // This unchecked cast lets the Object-typed ResultSet use this provider. It relies on the
        // result list holding T items, because each row is passed back to getColumnValue.
        ResultSet resultSet = createResultSet(analysisParams.getResult(), (AnalysisDataProvider<Object>) this);
        resultSet.setMaxRows(maxRows);
        return resultSet;
    }

    /**
     * Creates a new result set which will provide values from the specified
     * data source objects, using the specified analysis data provider to
     * evaluate them.
     *
     * @param results
     *            the data source objects
     * @param context
     *            the analysis data provider evaluating the objects
     * @return a new result set with the data source values
     */
    public static ResultSet createResultSet(
            List<?> results, AnalysisDataProvider<Object> context)
    {
        return new ResultSet(results.iterator(), context);
    }

    /**
     * Returns the type of the identified property.
     *
     * @param name
     *            the name of the property of the result object type
     * @return the class of the requested property from the result object type
     */
    protected abstract Class<?> getPropertyType(String name)
            throws OdaException;

    /**
     * Returns the value of the identified property for the specified result
     * object.
     *
     * @param result
     *            the result object from which to get the property value
     * @param name
     *            the name of the property of the result object type
     * @return the value for the requested property from the result object
     */
    protected abstract Object getPropertyValue(T result, String name)
            throws OdaException;

    /**
     * Returns the name of the property at the specified column index.
     *
     * @param index
     *            the 1-based column index
     * @return the name of the corresponding property
     */
    protected String getPropertyName(int index)
    {
        // The index is 1-based. An index of 0 or one above getColumnCount() throws
        // ArrayIndexOutOfBoundsException.
        return properties[index - 1];
    }

    /**
     * Returns the label of the property at the specified column index.
     *
     * @param index
     *            the 1-based column index
     * @return the label of the corresponding property
     */
    protected String getPropertyLabel(int index)
    {
        return labels[index - 1];
    }

    protected  void setLabels(String[] updateLabels) {
        assert updateLabels != null;
        // Labels are positional, so their length must equal the property count. A shorter array
        // would make getPropertyLabel fail for the later columns.
        assert properties.length == updateLabels.length;
        labels = updateLabels;
    }

    /**
     * Evaluates the analysis for which this data provider provides data with
     * the specified evaluation parameters, and returns the resulting data in a
     * {@code List<T>}.
     *
     * @param parameters
     *            the parameters to evaluate the analysis with
     * @return the list of analysis result data objects
     * @throws OdaException
     *             if the analysis could not be evaluated
     */
    protected abstract List<?> evaluate(AnalysisParams parameters)
            throws OdaException;

    public int getColumnIndex(String column) throws OdaException
    {
        // This is an exact, case-sensitive scan, and the first matching property wins. A null name
        // matches nothing and ends in the OdaException below.
        for(int i = 1; i<= properties.length; i++){
            if(getPropertyName(i).equals(column)){
                return i;
            }
        }

        throw new OdaException(
                NLS.bind(Messages.AnalysisDataProvider_error_invalid_column_name,
                            column));
    }
}
