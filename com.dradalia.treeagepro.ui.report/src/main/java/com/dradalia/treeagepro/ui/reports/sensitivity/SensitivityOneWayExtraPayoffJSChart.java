/*
 * Charts one chosen extra payoff against the sensitivity variable by reusing the one-way chart
 * base, which calls back into these overrides for data, column names, axis titles and the
 * attribute. Rows come from the cost-effectiveness query when the helper reports a CE model and
 * from the simple query otherwise.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.SensitivityOneWayCEJS;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;

public final class SensitivityOneWayExtraPayoffJSChart extends SensitivityOneWayJSChartReport {

    @Override
    protected Pair<List<XYChartSeries>, List<Double>> extractData(ReportHelper helper) {
        ReportParameters reportParameters = getReportParameters(helper);
        // The threshold list is always empty, so the base class adds no threshold text action and
        // builds no threshold format section.
        return new Pair<>(extractDBData(helper, getFields(helper),
                        helper.isCE() ?
                                SensitivityOneWayCEJS.getQueryCE(reportParameters) :
                                getQuerySimple(reportParameters)),
                List.of());
    }

    @Override
    protected void setUpAxesTitles(String variableName, ReportHelper helper) {
        getChartConfig().setAxesTitles(new Pair<>(variableName,
                SensitivityTextReportUtil.getPayoffName(helper, true)));
    }

    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.ATTRIBUTE;
    }

    @Override
    protected List<String> getFields(ReportHelper helper) {
        // The payoff number picks the y column, e.g. payoff 2 gives Payoff_2, while x comes from
        // Variable and the series name from Strategy.
        return List.of("Variable", "Strategy", "Payoff_" + SensitivityTextReportUtil.getPayoff(helper).intValue());
    }

}
