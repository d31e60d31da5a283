/*
 * Supplies the identifying-values table of a sensitivity report: the query text, the header names,
 * and rows that pair each stored variable value with the low, high and interval settings of the
 * matching sensitivity variable.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class SensitivityMetadataReportUtil {

    private SensitivityMetadataReportUtil() {

    }


    public static String getQuery() {
        return "SELECT * FROM IdentifyingValues";
    }


    /**
     * Headers line up with the variable, value, low, high and intervals fields of
     * SensitivityMetadataRow.
     */
    public static String[] getColumns() {
        return new String[] {"Variable", "Value", "Low", "High", "Intervals"};
    }


    /**
     * Indexes the main sensitivity variable of each dimension by lower-cased name, skipping
     * dimensions without one. It then matches each row's Variable column case-insensitively, so
     * pCure in the table finds a variable named PCURE. Collectors.toMap throws
     * IllegalStateException if two variables share a name after lower-casing. Rows with no match
     * keep the table's name and value, with null low, high and intervals.
     */
    public static List<SensitivityMetadataRow> getRows(ReportHelper reportHelper, Checked.Supplier<ResultSet, SQLException> resultSetProvider) {
        var output = TornadoReport.getSensitivityOutput(reportHelper);
        var util = output.getSensVariableUtil();
        Map<String, SensVar> allSensvars = util.sensitivityDimensions.stream().map(SensDimension::getMainSensVar)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(var -> var.getVarName().toLowerCase(), Function.identity()));
        return JDBCUtil.<SensitivityMetadataRow>resultSetToList(resultSetProvider,
                rs -> {
                    String varName = rs.getString("Variable");
                    double val = rs.getDouble("Val");
                    SensVar var = allSensvars.get(varName.toLowerCase());
                    return var == null ? SensitivityMetadataRow.create(varName, val) :
                            SensitivityMetadataRow.create(var, val);
        });
    }

    /**
     * Immutable row; the boxed fields let low, high and intervals stay null when no sensitivity
     * variable matched.
     */
    public static final class SensitivityMetadataRow {

        public final String variable;
        public final Double value;
        public final Double low;
        public final Double high;
        public final Integer intervals;

        private SensitivityMetadataRow(String variable, Double value, Double low, Double high, Integer intervals) {
            this.variable = variable;
            this.value = value;
            this.low = low;
            this.high = high;
            this.intervals = intervals;
        }

        static SensitivityMetadataRow create(SensVar var, double value) {
            return new SensitivityMetadataRow(var.getVarName(), value, var.getLow(), var.getHigh(), var.getIntervals());
        }

        static SensitivityMetadataRow create(String varName, double value) {
            return new SensitivityMetadataRow(varName, value, null, null, null);
        }
    }
}
