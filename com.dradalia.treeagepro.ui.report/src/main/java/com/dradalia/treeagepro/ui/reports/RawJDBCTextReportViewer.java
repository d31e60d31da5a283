/*
 * Text report viewer that runs the raw SQL query stored under RAW_QUERY in the report's
 * data-provider parameters and shows each result column as a report column of strings. The title
 * is the query followed by the database path in parentheses.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

public final class RawJDBCTextReportViewer extends DBTextReportViewer {

    public static final String RAW_QUERY = "RawQuery";

    @Override
    public String getTitle(ReportHelper helper) {
        String title = getQuery(helper);
        try {
            title += " (" + getDatabaseManager(helper).getDatabasePath() + ")";
        } catch (SQLException ignored) {
        }
        return title;
    }

    @Override
    protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
        return getDatabaseManager(helper).execute(getQuery(helper));
    }

    private static String getQuery(ReportHelper helper) {
        return (String) helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(RAW_QUERY);
    }

    @Override
    protected List<ReportColumn<SimpleReportItem>> getColumns(ReportHelper helper, ResultSet resultSet) {
        try {
            Stream.Builder<ReportColumn<SimpleReportItem>> builder = Stream.builder();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            int columnCount = resultSetMetaData.getColumnCount();
            for (int i = 0; i < columnCount; ++i) {
                // A copy of the loop index for the lambda, which can only capture effectively
                // final locals.
                int fi = i;
                // JDBC columns are numbered from 1 while the row array starts at 0, so metadata
                // column i + 1 maps to row()[i].
                String name = resultSetMetaData.getColumnLabel(i + 1);
                builder.add(new ReportColumn<>(name, 0, (row) -> {
                    Object object = row.row()[fi];
                    // SQL NULL cells show as an empty string.
                    return object == null ? "" : object.toString();
                }));
            }
            return builder.build().toList();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
