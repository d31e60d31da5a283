/*
 * Paged text table of three-way threshold results. The constructor registers six string columns,
 * each mapping an upper-case result column to a localized heading, so value columns such as
 * 'VARIABLE' and 'EXPVALUE' are shown as text. The menu gets the superclass contributions followed
 * by a 'more reports' group marker. createTextAction builds report actions bound to the same data
 * context input on the active page.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.SimplePagedTextReport;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class SensitivityThreeWayThresholdsReport extends SimplePagedTextReport {

	public SensitivityThreeWayThresholdsReport() {
		// Fields are registered in this order once the superclass is set up; 'COMPARATOR' and
		// 'BASELINE' take the two strategy headings.
		super();
		addField(ViewerFieldDataType.String, "ATTRIBUTENAME",  
				Messages.cmd_SensitivityThreeWayThresholdsReport_Attribute); 
		addField(ViewerFieldDataType.String, "VARIABLENAME", 
				Messages.cmd_SensitivityThreeWayThresholdsReport_Variable); 
		addField(ViewerFieldDataType.String, "VARIABLE",  
				Messages.cmd_SensitivityThreeWayThresholdsReport_VarValue);
		addField(ViewerFieldDataType.String, "COMPARATOR",  
				Messages.cmd_SensitivityThreeWayThresholdsReport_Strategy1); 
		addField(ViewerFieldDataType.String, "BASELINE",  
				Messages.cmd_SensitivityThreeWayThresholdsReport_Strategy2); 
		addField(ViewerFieldDataType.String, "EXPVALUE",
				Messages.cmd_SensitivityThreeWayThresholdsReport_ExpValue); 
	}
	
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
		super.makeContributions(toolBarManager, menuManager, parent, reportHelper, firstTime);
		@SuppressWarnings("unused")
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The marker is added after the superclass items.
		menuManager.add(new GroupMarker(Messages.cmd_SensitivityThreeWayThresholdsReport_MoreReports));		
	}
	
	/**
	 * An instance method here, unlike the static helpers in the chart reports; the action opens
	 * the design id with this report's data context input.
	 */
	protected IAction createTextAction(String reportName, String reportDesignId, ReportHelper reportHelper) {
		IReportContextEditorInput editorInput = reportHelper.getDataContextInput();
		return new SensitivityReportAction(reportName, reportDesignId, PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage(), editorInput);
	}	

}
