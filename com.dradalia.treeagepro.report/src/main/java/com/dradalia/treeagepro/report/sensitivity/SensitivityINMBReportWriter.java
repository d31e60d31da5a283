/*
 * Builds and reads rows of incremental net monetary benefit between a comparator and a baseline
 * strategy across one sensitivity variable. getQuery joins SensitivityCE to itself on variable
 * name and value, so each output row pairs both strategies at the same point. getRows then reads
 * the five resulting columns.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class SensitivityINMBReportWriter extends SensitivityReportWriter {

    public SensitivityINMBReportWriter(ResultSet resultSet) {
        super(resultSet);
    }

    @Override
    public Stream<List<Object>> getRows() {
        return JDBCUtil.resultSetToStream(() -> super.resultSet,
                rs -> List.of(rs.getDouble("Variable"),
                        rs.getString("VariableName"),
                        rs.getString("Strategy"),
                        rs.getDouble("INMB"),
                        rs.getDouble("WTP")));
    }

    @Override
    protected List<String> getColumnNames(ResultSet resultSet) {
        return List.of("Variable", "VariableName", "Strategy", "INMB", "WTP");
    }

    /**
     * The comparator and baseline indexes are each reduced by one to match StrategyIndex, so
     * comparatorIndex 2 selects StrategyIndex 1. On the monetary scale INMB is (CEff*WTP - CCost)
     * - (BEff*WTP - BCost). With WTP 50000, a comparator at Eff 2 and Cost 30000, and a baseline
     * at Eff 1.5 and Cost 10000, that gives 70000 - 65000 = 5000. Otherwise costs are divided by
     * WTP, giving (2 - 0.6) - (1.5 - 0.2) = 0.1, the same result in effectiveness units.
     */
    public static String getQuery(ReportParameters parameters) {
        Map<String, Object> params = parameters.getDataProviderParameters();
        String variableId = (String) params.get("variableId");
        Integer comparatorIndex = (Integer) params.get("comparatorIndex");
        Integer baselineIndex = (Integer) params.get("baselineIndex");
        Double willingnessToPay = (Double) params.get("willingnessToPay");
        // The flags default to false and true when absent; inverting negates both effectiveness
        // terms before the benefit formula is applied.
        Boolean invertIncrementalEff = (Boolean) params.getOrDefault("invertIncrementalEff", false);
        Boolean monetaryScale = (Boolean) params.getOrDefault("monetaryScale", true);
        String compEff = invertIncrementalEff ? "-C.Eff" : "C.Eff";
        String baseEff = invertIncrementalEff ? "-B.Eff" : "B.Eff";


        // quotes in the variable name are doubled so they stay inside the SQL literal
        return "SELECT C.Variable AS Variable, C.VariableName AS VariableName, 'INMB' AS Strategy, " +
                (monetaryScale ? "(" + compEff + "*" + willingnessToPay + " - C.Cost) - (" + baseEff + "*" + willingnessToPay + " - B.Cost)" :
                        "(" + compEff + " - C.Cost/" + willingnessToPay + ") - (" + baseEff + " - B.Cost/" + willingnessToPay + ")")
                + " AS INMB, " + willingnessToPay + " AS WTP " +
                "FROM SensitivityCE AS C JOIN SensitivityCE AS B " +
                "ON C.VariableName = B.VariableName AND C.Variable = B.Variable " +
                "WHERE C.VariableName='" + String.valueOf(variableId).replace("'", "''") + "' AND C.StrategyIndex = " + (comparatorIndex - 1) + " AND B.StrategyIndex = " + (baselineIndex - 1) +
                " ORDER BY C.Variable";
    }
}
