/*
 * Produces one-way sensitivity rows with net monetary benefit added. getQuery selects the stored
 * cost-effectiveness columns from SensitivityCE and computes NMB and WTP in SQL. getRows reads
 * those twelve columns in the same order as the headers from getColumnNames.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class SensitivityNMBReportWriter extends SensitivityReportWriter {
    public SensitivityNMBReportWriter(ResultSet resultSet) {
        super(resultSet);
    }

    @Override
    public Stream<List<Object>> getRows() {
        return JDBCUtil.resultSetToStream(() -> super.resultSet,
                rs -> List.of(
                        rs.getDouble("Variable"),
                        rs.getString("VariableName"),
                        rs.getInt("StrategyIndex"),
                        rs.getString("Strategy"),
                        rs.getDouble("Cost"),
                        rs.getDouble("IncrCost"),
                        rs.getDouble("Eff"),
                        rs.getDouble("IncrEff"),
                        rs.getDouble("CE"),
                        rs.getDouble("IncrCE"),
                        rs.getDouble("NMB"),
                        rs.getDouble("WTP")));

    }

    @Override
    protected List<String> getColumnNames(ResultSet resultSet) {
        return List.of("Variable",
                "VariableName",
                "StrategyIndex",
                "Strategy",
                "Cost",
                "IncrCost",
                "Eff",
                "IncrEff",
                "CE",
                "IncrCE",
                "NMB",
                "WillingnessToPay");
    }

    /**
     * NMB is Eff times WTP minus Cost, with Eff negated only when invertIncrementalEff is exactly
     * TRUE, so a missing flag counts as false. WTP is written with Locale.US and %f, so 50000
     * becomes 50000.000000 with a dot separator whatever the default locale. A row with Eff 2 and
     * Cost 30000 then gets NMB 70000. A null strategyIndex drops the strategy filter and returns
     * every strategy.
     */
    public static String getQuery(ReportParameters parameters) {
        Map<String, Object> params = parameters.getDataProviderParameters();
        String variableId = (String) params.get("variableId");
        Integer strategyIndex = (Integer) parameters.getReportDesignParameters().get("strategyIndex");
        Double willingnessToPay = (Double) params.get("willingnessToPay");
        Boolean invertIncrementalEff = (Boolean) params.get("invertIncrementalEff");

        // quotes in the variable name are doubled so they stay inside the SQL literal
        return "SELECT Variable, VariableName, StrategyIndex, Strategy, Cost, " +
                "IncrCost, Eff, IncrEff, CE, IncrCE, (" +
                (Boolean.TRUE.equals(invertIncrementalEff) ? "-Eff" : "Eff") + " * " + String.format(Locale.US, "%f", willingnessToPay) + " - Cost) AS NMB, " +
                String.format(Locale.US, "%f", willingnessToPay) + " AS WTP FROM SensitivityCE" +
                " WHERE VariableName='" + String.valueOf(variableId).replace("'", "''") + "'" +
                (strategyIndex == null ? "" : " AND StrategyIndex=" + strategyIndex) + " ORDER BY StrategyIndex, Variable";
    }
}
