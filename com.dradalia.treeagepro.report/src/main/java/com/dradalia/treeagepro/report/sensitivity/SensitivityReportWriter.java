/*
 * Base for sensitivity writers that read a ResultSet handed in at construction; the column headers
 * come from the subclass's getColumnNames on that set. A static helper builds the ICER query,
 * which unions a CE table and an ICER gaps table and filters them to one variable.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.ReportWriter;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

public abstract class SensitivityReportWriter implements ReportWriter {

    /**
     * Kept open and shared with subclasses; nothing here closes it.
     */
    protected ResultSet resultSet;

    public SensitivityReportWriter(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    @Override
    public String[] getColNames() {
        List<String> cols = getColumnNames(resultSet);
        return cols.toArray(new String[cols.size()]);
    }

    protected abstract List<String> getColumnNames(ResultSet resultSet);

    /**
     * Both table names get "HideBaseline" only when the flag is exactly TRUE, and get an index
     * suffix only when both indexes are present. For example, hiding the baseline with comparator
     * 2 and baseline 1 gives SensitivityCEHideBaseline_2_1 and
     * SensitivityICERGapsHideBaseline_2_1. A missing variableId becomes the text "null" through
     * String.valueOf.
     */
    public static String getICERQuery(ReportParameters parameters) {
        Map<String, Object> dataProviderParameters = parameters.getDataProviderParameters();
        Integer comparatorIndex = (Integer) dataProviderParameters.get("comparatorIndex");
        Integer baselineIndex = (Integer) dataProviderParameters.get("baselineIndex");
        Boolean hideBaselineStrategy = (Boolean) dataProviderParameters.get("hideBaselineStrategy");
        String sensitivityCETableTempl = "SensitivityCE";
        String sensitivityTableTempl = "SensitivityICERGaps";
        String variable = (String) dataProviderParameters.get("variableId");
        if (Boolean.TRUE.equals(hideBaselineStrategy)) {
            sensitivityCETableTempl += "HideBaseline";
            sensitivityTableTempl += "HideBaseline";
        }
        if (comparatorIndex != null && baselineIndex != null) {
            sensitivityCETableTempl = sensitivityCETableTempl + "_" + comparatorIndex + "_" + baselineIndex;
            sensitivityTableTempl = sensitivityTableTempl + "_" + comparatorIndex + "_" + baselineIndex;
        }
        // escape quotes so the variable name stays a single SQL literal
        String query = "SELECT * FROM (SELECT * FROM " + sensitivityCETableTempl + " UNION ALL SELECT * FROM "
                + sensitivityTableTempl + ") WHERE VariableName='" + String.valueOf(variable).replace("'", "''")
                + "' ORDER BY StrategyIndex, Variable";

        return query;
    }

}
