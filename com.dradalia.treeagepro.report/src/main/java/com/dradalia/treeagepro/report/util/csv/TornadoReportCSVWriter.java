/*
 * Builds the CSV rows of a tornado sensitivity report. The output is a header row of column
 * titles, followed by one row per variable range. Each cell comes from the matching report
 * column's formatter.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.stream.Stream;

public final class TornadoReportCSVWriter extends CSVWriter {
    private final PrefConst.Attributes attr;

    public TornadoReportCSVWriter(ReportHelper reportHelper, PrefConst.Attributes attr) {
        super(reportHelper);
        this.attr = attr;
    }

    @Override
    public List<List<String>> getRows() {
        // The strategy read from the report helper, together with the attributes given at
        // construction, decides which ranges are gathered. The same list feeds both the columns
        // and the data rows, so the headers and the cells line up.
        int strategy = TornadoReport.getStrategy(reportHelper);
        List<TornadoVariableRange> list = TornadoReport.fillRangeList(attr, strategy, reportHelper);
        List<ReportColumn<TornadoVariableRange>> columns = TornadoReport.columns(list, true, reportHelper);
        List<String> columnsDesc = Stream.of(TornadoReport.textReportColumns(columns)).toList();

        // Each range becomes a lazy stream of cells in column order, and each formatted value
        // passes through StringUtil.nz and normalize.
        Stream<Stream<String>> data = list.stream().map(range -> columns.stream().map(col -> normalize(StringUtil.nz(col.format(range)))));
        // The header goes first and every row is collected into an unmodifiable list, so an empty
        // range list yields only the header row.
        return Stream.concat(Stream.of(columnsDesc.stream()), data).<List<String>>map(Stream::toList).toList();
    }
}
