/*
 * Adapts any ReportWriter passed to the constructor into rows. Its column names form the header,
 * then its rows follow with nulls replaced by empty strings.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class SimpleCSVWriter extends CSVWriter {
    private final ReportWriter writer;

    public SimpleCSVWriter(final ReportHelper reportHelper, final ReportWriter writer) {
        super(reportHelper);
        this.writer = writer;
    }

    @Override
    public List<List<String>> getRows() {
        final Stream.Builder<List<String>> rowsBuilder = Stream.builder();

        rowsBuilder.add(Stream.of(writer.getColNames()).toList());

        writer.getRows().forEach(r -> {
            // Unlike BaseJDBCCSVWriter, values are not normalized here, so getRows output may
            // still contain semicolons and line breaks until getCSV normalizes them.
            final List<String> newRow = r.stream().map(obj -> Objects.isNull(obj) ? "" : obj.toString()).toList();
            rowsBuilder.add(newRow);
        });

        return rowsBuilder.build().toList();
    }
}
