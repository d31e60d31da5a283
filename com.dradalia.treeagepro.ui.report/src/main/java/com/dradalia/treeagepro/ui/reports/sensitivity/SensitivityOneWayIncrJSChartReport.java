/*
 * Charts the incremental expected value of one comparator strategy over one baseline across the
 * sensitivity variable's range. Its query joins the simple sensitivity table to itself on variable
 * name and value, so each output row pairs the two strategies at one variable value and carries
 * their difference. The static extractDBData and getYLabel let callers build the same data and
 * label without an instance.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public final class SensitivityOneWayIncrJSChartReport extends SensitivityOneWayJSChartReport {

    @Override
    protected String getQuery(ReportHelper helper) {
        // Routes the base extractData through the incremental query instead of the simple one.
        return getQuery(getReportParameters(helper));
    }

    public static List<XYChartSeries> extractDBData(ReportHelper helper) {
        String query = getQuery(getReportParameters(helper));
        // Every row carries the same Strategies label, so all points land in one series, with x
        // from Variable and y from Incr.
        return SensitivityOneWayJSChartReport.extractDBData(helper, List.of("Variable", "Strategies", "Incr"), query);
    }

    @SuppressWarnings("SqlNoDataSourceInspection")
    private static String getQuery(ReportParameters reportParameters) {
        final Map<String, Object> reportParams = reportParameters.getDataProviderParameters();
        final String variableId = (String) reportParams.get("variableId");
        String c = (String) reportParams.get("comparator");
        String b = (String) reportParams.get("baseline");
        // Both indices must be present in the data provider parameters, since the int casts fail
        // on a missing value; they are 1-based, so comparatorIndex 2 selects StrategyIndex 1 in
        // the query.
        final int ci = (int) reportParams.get("comparatorIndex");
        final int bi = (int) reportParams.get("baselineIndex");
        // A missing or empty name falls back to its index, e.g. comparator index 3 gives Strategy
        // 3.
        if (Strings.isNullOrEmpty(c)) {
            c = "Strategy " + ci;
        }
        if (Strings.isNullOrEmpty(b)) {
            b = "Strategy " + bi;
        }
        String strategies = c + " vs. " + b;
        //@formatter:off
	    return "SELECT " +
        "C.ExpValue AS CEV, " +
	    "C.VariableName AS CVariableName, " +
	    "C.Variable AS CVariable, " + 
		" C.Strategy AS CStrategy, " +
	    "B.Strategy AS BStrategy, " +
	    "B.ExpVALUE AS BEV, " + 
		" '" + escapeSql(strategies) +"' AS Strategies, " +
		"(C.ExpValue-B.ExpValue) AS Incr " + 
		" FROM SensitivitySimple AS C " +
		" JOIN SensitivitySimple AS B " +
		" ON C.VariableName = B.VariableName AND C.Variable = B.Variable " + 
		" WHERE C.VariableName='" + escapeSql(variableId) + "'" +
        " AND C.StrategyIndex = '" + (ci - 1) + "' " + 
        " AND B.StrategyIndex = '" + (bi - 1) + "' " + 
        " ORDER BY C.Variable";
	    //@formatter:on
    }

    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean forDashboard) {
        // Offers only the metadata action; unlike the base report, no text or threshold actions
        // are added.
        return List.of(SensitivityMetadataReport.getAction(helper));
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean forDashboard) {
        super.setUpChartConfig(helper, forDashboard);
        if (forDashboard) {
            String variableName = getVariableLabel(helper);

            // Dashboard charts take their y title from getYLabel rather than from the attribute's
            // payoff name.
            getChartConfig().setAxesTitles(new Pair<>(variableName, getYLabel(helper)));

            if (helper.isSimple()) {
                getChartConfig().setNumericFormatY(helper.getTreePreferences().getValueNF());
            }
        }
    }

    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.INCR;
    }

    public static String getYLabel(ReportHelper helper) {
        return "Incremental " + helper.getTreePreferences().getMainPayoffName("Expected Value", true);
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        return SensitivityOneWayJSChartReport.getChartTitle(helper, true, false);
    }
}
