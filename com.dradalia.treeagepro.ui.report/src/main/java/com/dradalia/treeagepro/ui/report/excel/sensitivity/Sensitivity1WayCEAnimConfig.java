/*
 * Supplies fixed settings for an Excel chart: the chart type, series range and both axis labels
 * are constants or localized messages, and only the title is built from the report parameters.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.osgi.util.NLS;

public class Sensitivity1WayCEAnimConfig extends AbstractExcelChartConfig {
    // Excel XY scatter chart type
    @Override
    public int getChartType() {    	
        return -4169;
    }
    
    @Override
    public String getSeriesRange() {        
        return Messages.Sensitivity1WayCEAnimConfig_seriesRange;
    }

    @Override
    public String getXAxisLabel() {
        return Messages.Sensitivity1WayCEAnimConfig_eff;
    }
    
    @Override
    public String getYAxisLabel() {
        return Messages.Sensitivity1WayCEAnimConfig_cost;
    }

    @Override
    public String getChartTitle() {
    	// Both parameters are cast to String, so a value of another type throws
    	// ClassCastException, and a missing key yields null here.
    	String variableName = (String) getParameters().get("variableName");
    	String parVar = (String) getParameters().get("parVar");

        return NLS.bind(Messages.Sensitivity1WayCEAnimConfig_ceAnalysis, variableName, parVar); 
    }    
}
