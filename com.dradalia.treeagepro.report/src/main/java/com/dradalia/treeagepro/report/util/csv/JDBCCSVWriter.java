/*
 * Turns the result of one SQL query, supplied by getSQLQuery, into rows. The header comes from the
 * column labels, then each result row gives one normalized string per kept label. An SQLException
 * is rethrown wrapped in a RuntimeException.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public abstract class JDBCCSVWriter extends CSVWriter {
    JDBCCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    /**
     * Each call runs getSQLQuery and asks the database manager to execute that query again.
     */
    protected ResultSet getResultSet() {
        try {
            return reportHelper.getDatabaseManager().execute(getSQLQuery(reportHelper));
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract String getSQLQuery(final ReportHelper reportHelper);

    @Override
    public List<List<String>> getRows() {
        try {
            final Stream.Builder<List<String>> rowsBuilder = Stream.builder();

            final ResultSet rs = getResultSet();

            final ResultSetMetaData metaData = rs.getMetaData();

            final int colCt = metaData.getColumnCount();

            // if it's a repeated column that is in the exclusion set, skip it
            final ImmutableSet<String> repeatedColsToExclude = getRepeatedColumnsToExcludeLowerCase();
            final List<String> cols = new ArrayList<>();
            for (int i = 1; i <= colCt; i++) {
                final String label = metaData.getColumnLabel(i);
                // A label is skipped only if its lowercase form is in the exclusion set and the
                // same label was already added. For example, labels ID, Name, ID with exclusion
                // {"id"} give [ID, Name], while an empty set keeps all three.
                if (!repeatedColsToExclude.contains(label.toLowerCase()) || !cols.contains(label)) {
                    cols.add(label);
                }
            }

            rowsBuilder.add(List.copyOf(cols));

            while (rs.next()) {
                final Stream.Builder<String> currentRowBuilder = Stream.builder();
                for (final String col : cols) {
                    // Values are read by label, and JDBC returns the first matching column for a
                    // repeated label. A null value becomes "" before normalize.
                    currentRowBuilder.add(normalize(MoreObjects.firstNonNull(rs.getObject(col), "").toString()));
                }
                rowsBuilder.add(currentRowBuilder.build().toList());
            }

            return rowsBuilder.build().toList();
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected ImmutableSet<String> getRepeatedColumnsToExcludeLowerCase() {
        return ImmutableSet.of();
    }
}
