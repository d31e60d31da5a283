/*
 * Shows the rows of a subclass-supplied ReportWriter as a flat NatTable, with one column per
 * writer column name. Each row list is wrapped as a report item, and each column's label reads the
 * row element at the same index through getLabel, which subclasses can override.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ReportWriterTextReportViewer extends BaseTextReportViewer {
    @Override
    public void fillDataArea(Composite area, ReportHelper reports) {
        area.setLayout(new FillLayout());
        ReportWriter writer = getReportWriter(reports);
        // getRows is read once, so the table shows the rows as they were when the area was filled.
        List<ReportWriterReportItem> items = writer.getRows().map(ReportWriterReportItem::new).collect(Collectors.toList());
        List<ReportColumn<ReportWriterReportItem>> columns = getColumns(writer, reports);
        NatTableUtil.NatTableColumnAccessor<ReportWriterReportItem, ?> colAccess = new NatTableUtil.NatTableColumnAccessor<>(columns);
        DataLayer bodyDataLayer = NatTableUtil.createDataLayer(items, colAccess, columns);
        NatTableUtil.createSimpleFlatTable(area, new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns), bodyDataLayer, colAccess);
    }

    /**
     * Column i reads row element i, so every row needs at least as many elements as there are
     * headers.
     */
    private List<ReportColumn<ReportWriterReportItem>> getColumns(ReportWriter writer, ReportHelper reports) {
        String[] headers = writer.getColNames();
        return IntStream.range(0, headers.length).mapToObj(i -> new ReportColumn<ReportWriterReportItem>(headers[i], 0,
                r -> getLabel(headers[i], r.row.get(i), reports))).toList();
    }

    protected abstract ReportWriter getReportWriter(ReportHelper reports);

    /**
     * Numbers are formatted with the tree's numeric formatting after widening to double (an
     * Integer 3 becomes 3.0 first). Null becomes an empty string, and any other value becomes its
     * toString.
     */
    protected String getLabel(String column, Object value, ReportHelper reports) {
        if (value instanceof Number)
            return reports.getTreePreferences().getNumericFormattingHelper().formatVar(((Number) value).doubleValue());
        return Objects.toString(value, "");
    }

    private static class ReportWriterReportItem implements ReportItem {
        private final List<Object> row;
        private ReportWriterReportItem(List<Object> row) {
            this.row = row;
        }

    }
}
