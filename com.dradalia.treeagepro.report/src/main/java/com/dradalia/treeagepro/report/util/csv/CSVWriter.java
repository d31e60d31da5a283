/*
 * Base of the report exporters. Subclasses produce rows of strings through getRows, and getCSV
 * turns each row into one line. Within a line, null fields become empty, the rest pass through
 * normalize, and fields are joined by a tab.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;

public abstract class CSVWriter {
    final ReportHelper reportHelper;

    CSVWriter(final ReportHelper reportHelper) {
        this.reportHelper = reportHelper;
    }

    public abstract List<List<String>> getRows();

    public final Iterable<String> getCSV() {
        return Iterables.transform(getRows(), CSVWriter::toCSVRow);
    }

    private static String toCSVRow(final Iterable<?> row) {
        final Iterable<String> strRow = Iterables.transform(row, cur -> cur == null ? "" : normalize(cur.toString()));
        return CSV_JOINER.join(strRow);
    }

    /**
     * Example: "a;b\r\n\nc" becomes a|b\nc, where \n is a literal backslash followed by n. A null
     * input returns null.
     */
    static String normalize(final String str) {
        // semicolons become pipes, line breaks become a literal "\n"
        return str == null
                ? null
                : str.replaceAll(";", "|")
                .replaceAll("\\r", "")
                .replaceAll("\\n+", "\\\\n");
    }

    private static final String DELIM = "\t";
    private static final Joiner CSV_JOINER = Joiner.on(DELIM);
}
