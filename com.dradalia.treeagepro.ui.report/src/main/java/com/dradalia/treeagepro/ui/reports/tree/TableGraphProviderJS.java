/*
 * Opens a chart report for the tables selected in the editor. Each table's rows, trimmed column
 * labels and lookup curve types are passed as report parameters, along with the value range shared
 * by all the tables. The input takes its name and index column label from the first table.
 * putMinMax is public and static, and it can fill the range into any report input.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.ui.PartInitException;

public final class TableGraphProviderJS extends GraphItReportProvider {
    public static final String TABLE_PARAM = "table";
    public static final String INDEX_COLUMN_LABEL = "defaultColumn";
    public static final String COLUMN_LABELS = "columnLabels";
    public static final String DATA_PARAM = "data";
    public static final String ORIGINAL_DATA_PARAM = "original_data";
    public static final String TABLE_CURVE_TYPE = "tableCurveType";
    public static final String TABLE_MIN = "tableMin";
    public static final String TABLE_MAX = "tableMax";

    @Override
    protected void openReport() throws PartInitException {
        AnalysisReportInputParams inputParams = new AnalysisReportInputParams();
        // Every selected element is cast to Table. The first one supplies the report name and
        // index column label, so an empty selection throws here.
        List<Table> tables = Stream.of(editor.getSelection()).map(o -> (Table) o).toList();
        inputParams.setName(EMFUtil.getResourceName(tables.getFirst()));
        AnalysisReportEditorInput input = new AnalysisReportEditorInput(inputParams, "table", 0);
        // One list per table and one row per table row, each row being the index followed by that
        // row's values: index 2 with values 0.4 and 0.6 becomes [2, 0.4, 0.6].
        List<List<List<Double>>> data = tables.stream()
                .map(table -> table.getRows().stream().map(tr -> IterableUtil.concatLists(List.of(tr.getIndex()), tr.getValues())).toList()).toList();
        input.setTreePreferences(new TreePreferencesCache(EditorsUtil.getActiveTreeDiagramDocument().getActivePreferencesSet()));
        input.getReportParameters().putDataProviderParameter(TABLE_PARAM, tables.stream().map(TreeElement::getNameID).toList());
        input.getReportParameters().putDataProviderParameter(INDEX_COLUMN_LABEL, tables.getFirst().getIndexColumnLabel());
        // Labels are cut to each table's column count.
        input.getReportParameters().putDataProviderParameter(COLUMN_LABELS, tables.stream()
                .map(t -> t.getColumnLabels().stream().limit(t.getColumnsCount()).toList()).toList());
        input.getReportParameters().putDataProviderParameter(DATA_PARAM, data);
        // One curve type per column across all tables in order, taken from each table's lookup
        // method. A 2-column table followed by a 3-column table gives 5 entries.
        input.getReportParameters().putDataProviderParameter(TABLE_CURVE_TYPE, tables.stream()
                .flatMap(t -> Collections.nCopies(t.getColumnsCount(), CurveType.fromLookupMethod(t.getLookupMethod())).stream())
                .toList());
        putMinMax(input, tables);
        input.getReportParameters().putReportDesignParameter("editableMarkers", false);
        ReportEditorFactory.openReportEditor(input);
    }

    /**
     * Combines the per-table ranges into the lowest x and the highest y seen, so (0, 5) and (-1,
     * 3) give (-1, 5).
     */
    public static void putMinMax(IReportContextEditorInput<?> input, List<Table> tables) {
        try {
            DoublePoint minMax = null;
            for (Table table : tables) {
                DoublePoint tableMinMax = ParserIdentifierTables.createTable(table).findMinAndMax();
                if (minMax == null) {
                    minMax = tableMinMax;
                } else {
                    minMax = new DoublePoint(Math.min(minMax.x(), tableMinMax.x()), Math.max(minMax.y(), tableMinMax.y()));
                }
            }
            input.getReportParameters().putDataProviderParameter(TABLE_MIN, minMax.x());
            input.getReportParameters().putDataProviderParameter(TABLE_MAX, minMax.y());
        } catch (RuntimeException e) {
            LoggingUtil.getLog().error("", e);
        }
    }
}
