/*
 * Exports sensitivity analysis metadata. SensitivityMetadataReportUtil runs the query from
 * getQuery through the getResultSet callback and returns the rows. Each row is written as its
 * variable, value, low, high and intervals fields.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.google.common.base.MoreObjects;
import com.dradalia.treeagepro.report.sensitivity.SensitivityMetadataReportUtil;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Stream;

public final class SensitivityMetadataReportCSVWriter extends JDBCCSVWriter {
    public SensitivityMetadataReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return SensitivityMetadataReportUtil.getQuery();
    }

    @Override
    public List<List<String>> getRows() {
        // Because getRows is overridden, the column-label handling of JDBCCSVWriter is not used;
        // the header comes from getColumns instead.
        final List<SensitivityMetadataReportUtil.SensitivityMetadataRow> rows = SensitivityMetadataReportUtil.getRows(reportHelper, this::getResultSet);
        final Stream.Builder<List<String>> result = Stream.builder();
        result.add(Stream.of(SensitivityMetadataReportUtil.getColumns()).toList());

        for (SensitivityMetadataReportUtil.SensitivityMetadataRow r : rows) {
            // The Serializable type argument gives the five fields one element type for the
            // stream.
            final List<String> outputRow = Stream.<Serializable>of(r.variable, r.value, r.low, r.high, r.intervals)
                    .map(SensitivityMetadataReportCSVWriter::toStr)
                    .toList();
            result.add(outputRow);
        }

        return result.build().toList();
    }

    private static String toStr(final Object o) {
        // Null fields become empty strings before normalize.
        return CSVWriter.normalize(MoreObjects.firstNonNull(o, "").toString());
    }
}
