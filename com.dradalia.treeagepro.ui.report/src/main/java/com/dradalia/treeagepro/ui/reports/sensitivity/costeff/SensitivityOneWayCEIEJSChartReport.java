/*
 * Charts incremental effectiveness by reusing the incremental-cost report's query, table naming
 * and axis setup. It swaps in the IncrEff column, the effectiveness attribute, its own Y label and
 * number format, and a strategy-settings action built for this chart.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayBaseReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class SensitivityOneWayCEIEJSChartReport extends SensitivityOneWayCEICJSChartReport {

    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.INCREFF;
    }
	
	@Override
	protected List<String> getFields(ReportHelper reportHelper) {
		// IncrEff becomes the comparator table suffix, so an explicit comparator selection reads
		// the IncrEff variant, e.g. SensitivityCE_IncrEff_2_1.
		return List.of("Variable", "Strategy", "IncrEff");
	}
	
	@Override
	protected List<IAction> getReportActions(ReportHelper helper, boolean initChart) {
		String id = (String) helper.getParameters().get("variableId");
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		Stream.Builder<IAction> builder = Stream.builder();
		
		// text
		builder.add(SensitivityOneWayBaseReport.createTextAction("sensitivity-1way-CE-text", helper));

		// change Comparator
		builder.add(new SensitivityOneWayIncrAction(activePage, helper, Messages.SensitivityBaseReport_ChangeStrategiesSettings, id, "sensitivity-1way-CE-IE-chart", PrefConst.Attributes.INCREFF, true));
		
		// metadata
		builder.add(SensitivityMetadataReport.getAction(helper));
		return builder.build().toList();
	}

	@Override
	protected void setUpChartConfig(ReportHelper reportHelper, boolean options) {
	    super.setUpChartConfig(reportHelper, options);
	    if ( options ) {
	        // Runs after super, which sets the cost format, so effectiveness formatting wins; the
	        // Y title already comes from getYAxisLabel.
	        getChartConfig().setNumericFormatY(reportHelper.getTreePreferences().getEffectivenessNF());
	    }
	}
	
    @Override
    protected String getYAxisLabel() {
        return "Incr. Effectiveness";
    }
    
}
