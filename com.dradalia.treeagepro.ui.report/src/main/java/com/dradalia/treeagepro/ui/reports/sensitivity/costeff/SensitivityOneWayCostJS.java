/*
 * Charts cost in one-way sensitivity by fixing the attribute to COST. After the parent's setup it
 * replaces the cost-effectiveness Y-axis number format with the cost format.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

public final class SensitivityOneWayCostJS extends SensitivityOneWayCEJS {
    
    public SensitivityOneWayCostJS() {
        super(PrefConst.Attributes.COST);
    }
    
    @Override
	protected void setUpChartConfig(ReportHelper reportHelper, boolean options) {
	    super.setUpChartConfig(reportHelper, options);
	    if ( options ) {
	        getChartConfig().setNumericFormatY(reportHelper.getTreePreferences().getCostNF());
	    }
	}

}
