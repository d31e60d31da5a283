/*
 * Produces one-way sensitivity rows for one cost-effectiveness measure. getQuery builds the SQL
 * against SensitivityCE, and getRows and getColumnNames read back the same five columns, with the
 * value column chosen by the CE type.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Stream;

public final class SensitivityCEReportWriter extends SensitivityReportWriter {

    private final PrefConst.CEType type;

    public SensitivityCEReportWriter(ResultSet resultSet, PrefConst.CEType type) {
        super(resultSet);
        this.type = type;
    }

    @Override
    public Stream<List<Object>> getRows() {
        return JDBCUtil.resultSetToStream(() -> super.resultSet,
                rs -> List.of(rs.getDouble("Variable"),
                        rs.getString("VariableName"),
                        rs.getInt("StrategyIndex"),
                        rs.getString("Strategy"),
                        rs.getDouble(getValueColumn(type))
                )
        );
    }

    @Override
    protected List<String> getColumnNames(ResultSet resultSet) {
        return List.of("Variable", "VariableName", "StrategyIndex", "Strategy", getValueColumn(type));
    }

    /**
     * The variable name comes from the data provider parameters and the optional strategy index
     * from the report design parameters; with no index, every strategy is returned. For type CE,
     * variable pCure and index 2, the query ends WHERE VariableName='pCure' AND StrategyIndex=2
     * ORDER BY StrategyIndex, Variable.
     */
    public static String getQuery(ReportParameters parameters, PrefConst.CEType type) {
        String variableId = (String) parameters.getDataProviderParameters().get(
                "variableId"
        );
        Integer strategyIndex = (Integer) parameters.getReportDesignParameters().get(
                "strategyIndex"
        );

        // quotes in the variable name are doubled so they stay inside the SQL literal
        return "SELECT Variable, VariableName, StrategyIndex, Strategy, " + getValueColumn(type) + " FROM SensitivityCE" +
                " WHERE VariableName='" + String.valueOf(variableId).replace("'", "''") + "'" +
                (strategyIndex == null ? "" : " AND StrategyIndex=" + strategyIndex) + " ORDER BY StrategyIndex, Variable";
    }

    /**
     * CETYPE_CE maps to the column CE and every other type to its title, so the query, the row
     * reader and the header all use the same column name.
     */
    private static String getValueColumn(PrefConst.CEType type) {
        return type == PrefConst.CEType.CETYPE_CE ? "CE" : type.getTitle();
    }

    @Override
    public String getSheetName() {
        return "1-Way CE Sensitivity Analysis";
    }


}
