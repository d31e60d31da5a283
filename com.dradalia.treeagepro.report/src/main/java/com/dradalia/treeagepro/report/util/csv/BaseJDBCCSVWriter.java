/*
 * Builds a report's rows from a ReportWriter that each subclass supplies through getWriter. The
 * first row holds its column names. Each data row follows, with nulls turned into empty strings
 * and other values passed through normalize.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public abstract class BaseJDBCCSVWriter extends JDBCCSVWriter {
    public BaseJDBCCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    abstract ReportWriter getWriter();

    @Override
    public List<List<String>> getRows() {
        final ReportWriter writer = getWriter();

        final Stream.Builder<List<String>> rowsBuilder = Stream.builder();

        // getWriter is called once per getRows, so subclasses that create a writer there get a
        // fresh one for each export.
        rowsBuilder.add(Stream.of(writer.getColNames()).toList());

        writer.getRows().forEach(r -> {
            final List<String> newRow = r.stream().map(obj -> Objects.isNull(obj) ? "" : normalize(obj.toString())).toList();
            rowsBuilder.add(newRow);
        });

        return rowsBuilder.build().toList();
    }
}
