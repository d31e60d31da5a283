/*
 * Base for report writers whose rows come from an SQL query that a subclass supplies through
 * getQuery. Whichever of getColNames or getRows runs first executes the query, and the writer
 * keeps the result set in a field, so both methods work on the same result. Column labels from its
 * metadata drive the header through getColName and the per-row reads through getObject; subclasses
 * may override either.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public abstract class JDBCReportWriter implements ReportWriter {

    protected final ReportHelper reportHelper;
    private ResultSet resultSet;

    public JDBCReportWriter(ReportHelper reportHelper) {
        this.reportHelper = reportHelper;
    }

    protected ResultSet getResultSet(ReportHelper reportHelper) {
        try {
            return reportHelper.getDatabaseManager().execute(getQuery(reportHelper));
        } catch (SQLException e) {
            // SQL failures are wrapped in RuntimeException, so callers see only unchecked errors.
            throw new RuntimeException(e);
        }
    }

    protected abstract String getQuery(ReportHelper reportHelper);

    @Override
    public String[] getColNames() {
        if (resultSet == null) {
            // The query runs once per writer; later calls reuse the same result set.
            resultSet = getResultSet(reportHelper);
        }
        try {
            String[] dbColumns = getDBColumns();
            String[] colNames = new String[dbColumns.length];
            Arrays.setAll(colNames, i -> getColName(dbColumns[i]));
            return colNames;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Stream<List<Object>> getRows() {
        if (resultSet == null) {
            resultSet = getResultSet(reportHelper);
        }
        try {
            final var dbColumns = getDBColumns();
            // The supplier hands back the shared result set, so the stream moves its cursor. Each
            // row is built from the column labels read before streaming starts.
            return JDBCUtil.resultSetToStream(() -> resultSet, (resultSet) -> {
                final var row = new ArrayList<Object>(dbColumns.length);
                for (int i = 0; i < dbColumns.length; i++) {
                    row.add(getObject(resultSet, dbColumns[i]));
                }
                return row;
            });
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected String[] getDBColumns() throws SQLException {
        final ResultSetMetaData metaData = resultSet.getMetaData();
        final int columnCount = metaData.getColumnCount();
        final String[] dbColumns = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // JDBC columns are numbered from 1, hence i+1. Labels are used rather than names, so
            // SQL aliases become the column keys.
            dbColumns[i] = metaData.getColumnLabel(i+1);
        }
        return dbColumns;
    }

    protected String getColName(String dbCol) {
        return dbCol;
    }

    protected Object getObject(ResultSet resultSet, String col) throws SQLException {
        return resultSet.getObject(col);
    }

    protected Map<Integer, NodeInfo> getStrategiesMap() {
        // Unchecked cast of the "strategiesMap" data-provider parameter; the result is null if no
        // such entry was stored.
        return (Map<Integer, NodeInfo>) reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("strategiesMap");
    }
}
