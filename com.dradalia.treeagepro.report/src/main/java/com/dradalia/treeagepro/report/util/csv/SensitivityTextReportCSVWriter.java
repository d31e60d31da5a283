/*
 * Shared row builder for the one-, two- and three-way sensitivity text reports. Subclasses provide
 * the query and, through getItemsAndVariablesNames, the report items and variable names. getRows
 * combines these with the strategy count from the sensitivity output into a header row and one row
 * per child item.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.stream.Stream;

public abstract class SensitivityTextReportCSVWriter extends JDBCCSVWriter {
    public SensitivityTextReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    /**
     * Returns the report items on the left and the variable names used for the header on the
     * right.
     */
    protected abstract Pair<List<SensitivityTextReportUtil.SensitivityTextReportItem>, String[]> getItemsAndVariablesNames(final TreePreferencesCache treePreferences);

    @Override
    public List<List<String>> getRows() {
        final TreePreferencesCache treePreferences = reportHelper.getDataContextInput().getTreePreferences();
        final SensitivityOutput output = TornadoReport.getSensitivityOutput(reportHelper);

        // A missing sensitivity output gives a strategy count of 0, which goes to both the header
        // and the value builders.
        final int strategyCount = (output == null) ? 0 : output.getStrategyCt();
        final Pair<List<SensitivityTextReportUtil.SensitivityTextReportItem>, String[]> itemsAndVariablesNames = getItemsAndVariablesNames(treePreferences);
        final List<SensitivityTextReportUtil.SensitivityTextReportItem> items = itemsAndVariablesNames.left();
        final String[] variableNames = itemsAndVariablesNames.right();

        return Stream.concat(
                        Stream.of(SensitivityTextReportUtil.columns(reportHelper, treePreferences, strategyCount, variableNames)),
                        items.stream().filter(SensitivityTextReportUtil.SensitivityTextReportChildItem.class::isInstance).map(r -> {
                            // Values are turned into strings with toString but not normalized
                            // here; getCSV normalizes them later.
                            return SensitivityTextReportUtil.values(reportHelper, (SensitivityTextReportUtil.SensitivityTextReportChildItem) r, strategyCount)
                                    .stream()
                                    .map(Object::toString)
                                    .toList();
                        })
                )
                .toList();
    }
}
