/*
 * Paged text table listing, for each distribution bar, its midpoint, node label, path probability
 * and node expected value.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.ui.reports.impl.SimplePagedTextReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;

import org.eclipse.swt.widgets.Composite;

public class ProbDistEndnodesTextReport extends SimplePagedTextReport {
	
	public ProbDistEndnodesTextReport() {
		
	}
	

	@Override
	public void fillDataArea(Composite parent, ReportHelper helper) {
		// Fields are declared on every fill, before the inherited data area is built.
		setFields(helper);
		super.fillDataArea(parent, helper);		
	}
	
	public void setFields(ReportHelper helper) {
		helper.getDataContextInput().getReportParameters().getReportDesignParameters();
		
		// The first string of each addField call is the data column read, and the second is its
		// heading.
		addField(ViewerFieldDataType.Double, "value", "Bar Midpoint (+/-)");
		
		
		addField(ViewerFieldDataType.String, "label", "Node");
		
		addField(ViewerFieldDataType.Double, "prob", "Path Probability");									
		addField(ViewerFieldDataType.Double, "originalValue", "Node EV");
		
		
	}	

	
	
}
