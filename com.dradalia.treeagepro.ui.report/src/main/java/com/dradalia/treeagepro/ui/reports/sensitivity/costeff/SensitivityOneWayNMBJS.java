/*
 * Builds the one-way sensitivity chart of net monetary benefit per strategy, computing NMB in SQL
 * from the SensitivityCE table and a willingness-to-pay value. getQueryNMB also stores that WTP in
 * the chart configuration. getThresholdsQuery selects NMB thresholds for the same variable and
 * WTP, and those thresholds decide whether a threshold text action is offered. The chart
 * configuration is a SensitivityICERConfig, created and copied by the overrides at the end and
 * narrowed by getChartConfig.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayBaseReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayJSChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

public final class SensitivityOneWayNMBJS extends SensitivityOneWayJSChartReport {
    
    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean showMedian) {
        final Stream.Builder<IAction> builder = Stream.builder();
        // Adds the threshold text action only when the chart config holds a non-empty threshold
        // list; an absent list counts as empty.
        if (!getChartConfig().getThresholds().orElse(List.of()).isEmpty()) {
            builder.add(
                SensitivityOneWayBaseReport.createThresholdAction(
                    Messages.SensitivityBaseReport_Thresholds_TextReport,
                    "sensitivity-text-1way-thresholds",
                    PrefConst.Attributes.NMB,
                    helper));
        }
        builder.add(getTextReportAction(helper));
        builder.add(SensitivityMetadataReport.getAction(helper));
        return builder.build().toList();
    }

    /**
     * Copies the context's design parameters and sets variableId and variableName to the chart's
     * variable. The data parameters are a separate copy of the same map, so a later change to one
     * does not touch the other.
     */
    private static ParameterizedAnalysisReportAction getTextReportAction(ReportHelper helper) {
        IReportContextEditorInput<AnalysisParams> contextInput = helper.getDataContextInput();
        String varName = (String) getParameters(helper).getReportDesignParameters().get("variableId");
        Map<String, Object> params = new HashMap<>(contextInput.getReportParameters().getReportDesignParameters());
        params.put("variableId", varName);
        params.put("variableName", varName);
        Map<String, Object> dataParams = new HashMap<>(params);
        // Opens in the active page of the active workbench window, which requires an active
        // window.
        return new ParameterizedAnalysisReportAction(
        		dataParams, params, Messages.SensitivityBaseReport_TextReport,
                "sensitivity-1way-CE-text",
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                contextInput);
    }
    
    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.NMB;
    }

    @Override
    protected String getTextReportId() {
        // Uses the same report ID as the text action built above.
        return "sensitivity-1way-CE-text";
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        return SensitivityOneWayJSChartReport.getChartTitle(helper, false, true);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return getQueryNMB(getReportParameters(helper), getChartConfig());
    }

    /**
     * Computes NMB per row as Eff × WTP − Cost, or −Eff × WTP − Cost when invertIncrementalEff is
     * TRUE; for example, Eff 2, WTP 50000 and Cost 30000 give 70000. A null flag counts as false.
     * As a side effect, the WTP is stored in chartConfig.
     */
    public static String getQueryNMB(ReportParameters reportParameters, final SensitivityICERConfig chartConfig) {
        Map<String, Object> dataParams = reportParameters.getDataProviderParameters();
        String varName = (String) dataParams.get("variableId");
        // A null strategy drops the StrategyIndex filter, so every strategy is returned.
        Integer strategy = getStrategy(reportParameters);
        Double wtp = (Double) dataParams.get("willingnessToPay");

        Boolean invertIncrementalEff = (Boolean) dataParams.get("invertIncrementalEff");
        String effTerm = Boolean.TRUE.equals(invertIncrementalEff) ? "-Eff" : "Eff";
        
        chartConfig.setWTP(wtp);
        // Formats WTP with the same JSChartConfig.format call the thresholds query uses. Ordering
        // by StrategyIndex and then Variable keeps each strategy's points together and in x order.
        return "SELECT Variable, Strategy, (" + effTerm + " * " + JSChartConfig.format(wtp) + " - Cost) AS NMB " +
        " FROM SensitivityCE" +
        " WHERE VariableName=" + sqlStringLiteral(varName) +
        ( strategy == null ? "" : " AND StrategyIndex=" + strategy ) +
        " ORDER BY StrategyIndex, Variable";
    }

    @Override
    protected String getThresholdsQuery(ReportParameters parameters) {
        Map<String, Object> dataParams = parameters.getDataProviderParameters();
        // Thresholds must match the variable, the NMB attribute name, and the WTP compared as
        // formatted text.
        return "SELECT * FROM SensitivityThresholds WHERE " +
            " VariableName = " + sqlStringLiteral((String) dataParams.get("variableId")) +
            " AND "+ " AttributeName='NMB'" +
            " AND WTP=" + JSChartConfig.format((Double) (dataParams.get("willingnessToPay")));
    }

    private static String sqlStringLiteral(String value) {
        // Wraps the value in single quotes and doubles each embedded quote; a null value becomes
        // the text null.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean showMedian) {
        super.setUpChartConfig(helper, showMedian);
        if (showMedian) {
            // When showMedian is set, the y axis uses the tree's cost number format, since NMB is
            // a monetary amount.
            getChartConfig().setNumericFormatY(helper.getTreePreferences().getCostNF());
        }
    }

    @Override
    protected SensitivityICERConfig createChartConfig(String title, ReportHelper helper) {
        return new SensitivityICERConfig(title, false);
    }
    
    @Override
    protected SensitivityICERConfig createChartConfig(JSChartConfig config) {
        // Copy constructor; the cast assumes the config was created by this report.
        return new SensitivityICERConfig((SensitivityICERConfig) config);
    }
    
    @Override
    protected SensitivityICERConfig getChartConfig() {
        // Narrows the inherited config, which is valid because both factory methods create a
        // SensitivityICERConfig.
        return (SensitivityICERConfig) super.getChartConfig();
    }
}
