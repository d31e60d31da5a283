/*
 * Charts one attribute of the cost-effectiveness sensitivity results from the base SensitivityCE
 * table. The attribute is fixed at construction, AVERAGE_CE by default, and selects which
 * thresholds rows are read. Subclasses pass another attribute and replace the Y number format
 * after calling this class's setup.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayJSChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.Map;
import java.util.Objects;

public class SensitivityOneWayCEJS extends SensitivityOneWayJSChartReport {

    private final PrefConst.Attributes attribute;

    public SensitivityOneWayCEJS() {
        this(PrefConst.Attributes.AVERAGE_CE);
    }

    public SensitivityOneWayCEJS(PrefConst.Attributes attribute) {
        super();
        // A null attribute fails here rather than later, when the thresholds query reads its SQL
        // name.
        this.attribute = Objects.requireNonNull(attribute);
    }

    @Override
    protected PrefConst.Attributes getAttribute() {
        return attribute;
    }

    @Override
    protected String getTextReportId() {
    	return "sensitivity-1way-CE-text";
    }

    @Override
    protected void setUpChartConfig(ReportHelper reportHelper, boolean options) {
	    super.setUpChartConfig(reportHelper, options);
	    if ( options ) {
	        getChartConfig().setNumericFormatY(reportHelper.getTreePreferences().getCostEffectivenessNF());
	    }
	}

    @Override
    protected String getQuery(ReportHelper reportHelper) {
    	return getQueryCE(getReportParameters(reportHelper));
    }
    
    /**
     * Public and static, so the same query can be built from the parameters alone, without a
     * report instance.
     */
    public static String getQueryCE(ReportParameters reportParams) {
        Map<String, Object> dataParams = reportParams.getDataProviderParameters();
        String variableId = (String) dataParams.get("variableId");

        Integer strategy = getStrategy(reportParams);

        return 
            "SELECT * " +
            "FROM SensitivityCE " +
            "WHERE VariableName='" + String.valueOf(variableId).replace("'", "''") + "'" +
            (strategy == null ? "" : " AND StrategyIndex=" + strategy) + " " +
            "ORDER BY StrategyIndex, Variable";
    }

    @Override
    protected String getThresholdsQuery(ReportParameters reportParams) {
        Map<String, Object> dataParams = reportParams.getDataProviderParameters();
        String variableId = (String) dataParams.get("variableId");

        return 
            "SELECT * " +
            "FROM SensitivityThresholds " +
            "WHERE VariableName = '" + String.valueOf(variableId).replace("'", "''") + "' " +
            "AND AttributeName='" + attribute.getSqlName() + "'";
    }

}
