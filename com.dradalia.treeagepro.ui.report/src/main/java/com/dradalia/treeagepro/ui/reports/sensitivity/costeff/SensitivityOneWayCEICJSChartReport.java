/*
 * Builds the one-way sensitivity chart of incremental cost per strategy. The query picks a
 * SensitivityCE table variant from the data-provider parameters and orders rows by strategy, then
 * by variable value. The chart setup labels the X axis with the variable and the Y axis with
 * getYAxisLabel. A subclass overrides getFields and getYAxisLabel to chart another incremental
 * measure through the same query and table naming. The report's actions offer the text report, a
 * strategy-settings change and metadata.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayBaseReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayJSChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class SensitivityOneWayCEICJSChartReport extends SensitivityOneWayJSChartReport {

	@Override
	protected String getQuery(ReportHelper reportHelper) {
        return getQuery(getReportParameters(reportHelper), getFields(reportHelper));
	}
	
	/**
	 * Lets callers without a report instance run the same query; the third entry of fields picks
	 * the comparator table suffix.
	 */
	public static List<XYChartSeries> extractDBData(ReportHelper reportHelper, List<String> fields) {
		ReportParameters reportParams = getReportParameters(reportHelper);
		String query = getQuery(reportParams, fields);
		return SensitivityOneWayJSChartReport.extractDBData(reportHelper, fields, query);
	}
	
	private static String getQuery(ReportParameters reportParams, List<String> fields) {
		Map<String, Object> dataParams = reportParams.getDataProviderParameters();
        String variableId = (String) dataParams.get("variableId");
        Integer cmp = (Integer) dataParams.get("comparatorIndex");
        Integer base = (Integer) dataParams.get("baselineIndex");
        boolean hideBaseline = reportParams.getBooleanParam("hideBaselineStrategy");
        
        String tableName = "SensitivityCE";
        // Hidden-baseline results live in separate tables, so this suffix goes on before any
        // comparator suffix.
        if ( hideBaseline ) tableName += "HideBaseline";
        
        // Both indices are needed; if either is missing, the base table is read. Example:
        // hideBaseline true, fields ending in IncrCost, cmp 2 and base 1 give
        // SensitivityCEHideBaseline_IncrCost_2_1.
        if ( cmp != null && base != null ) {
        	// comparator is explicitly selected, use corresponding table:
        	tableName += "_" + fields.get(2) + "_" + cmp + "_" + base; 
        }
        		
        return 
        	"SELECT * " + 
        	"FROM " + tableName + " " +
        	"WHERE " + 
        	"VariableName='" + String.valueOf(variableId).replace("'", "''") + "' " +  
        	"ORDER BY StrategyIndex, Variable";
	}
	
    @Override
	protected List<IAction> getReportActions(ReportHelper reportHelper, boolean initChart) {
		String id = (String) reportHelper.getParameters().get("variableId");
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		Stream.Builder<IAction> builder = Stream.builder();
		
		// text
    	builder.add(SensitivityOneWayBaseReport.createTextAction("sensitivity-1way-CE-text", reportHelper));

		//change Comparator
		builder.add(new SensitivityOneWayIncrAction(activePage, reportHelper, Messages.SensitivityBaseReport_ChangeStrategiesSettings, id, "sensitivity-1way-CE-IC-chart", PrefConst.Attributes.INCRCOST, true));
		
		// metadata
		builder.add(SensitivityMetadataReport.getAction(reportHelper));
		
		return builder.build().toList();
	}
	
    @Override
    protected void setUpChartConfig(ReportHelper reportHelper, boolean options) {
    	super.setUpChartConfig(reportHelper, options);
    	if ( options ) {    
    		var config = getChartConfig();
    		
    		//X-axis, Y-axis - labels
    		String axisX = (String) getReportParameters(reportHelper).getReportDesignParameters().get("variableName");
    		// Falls back to the variable id when no display name was given.
    		if (axisX == null) axisX = (String) getReportParameters(reportHelper).getReportDesignParameters().get("variableId");
    		
            Map<String, Object> chartParams = getReportParameters(reportHelper).getReportDesignParameters();
            Map<String, Object> variable = (Map<String, Object>) chartParams.get("variable_0");
            if (variable != null) {
                 List<String> principalValues = (List<String>) variable.get("correlations");
                 // Only the first correlated name is shown; e.g. axis Rate with correlations [Age,
                 // Sex] becomes Rate (correlated: [Age]).
                 if (principalValues!=null && !principalValues.isEmpty()) {
                     String corrName = principalValues.get(0);
                     axisX += " (correlated: [" + corrName + "]" + ")";
             		
                  }   
             
             }
    		
            
    		// The Y title comes from getYAxisLabel, so a subclass can change it without overriding
    		// this method.
    		Pair<String, String> axesTitles = new Pair<>(axisX, getYAxisLabel());
    		config.setAxesTitles(axesTitles);
    		
    		// Set after super, so the cost format replaces whatever the parent set; a subclass
    		// charting another measure sets its own format after calling here.
    		config.setNumericFormatY(reportHelper.getTreePreferences().getCostNF()); 
    	}
    }

    @Override
    public String getChartTitle(ReportHelper reportHelper) {
        return getChartTitle(reportHelper, true, false);
    }

    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.INCRCOST;
    }    

	@Override
	protected List<String> getFields(ReportHelper reportHelper) {
		// The third field is the charted column and also the table-name suffix used in getQuery.
		return List.of("Variable", "Strategy", "IncrCost");
	}	
	
    protected String getYAxisLabel() {
        return "Incr. Cost";
    }

}
