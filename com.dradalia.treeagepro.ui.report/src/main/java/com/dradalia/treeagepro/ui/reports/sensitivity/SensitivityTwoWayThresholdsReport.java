/*
 * Shows the two-way sensitivity thresholds as a paged text table of six string columns, each bound
 * to a localized header. The constructor registers the columns, makeContributions keeps the
 * inherited toolbar and menu entries and then appends one group marker to the view menu, and
 * createTextAction builds a SensitivityReportAction for the page that is active when it is called,
 * fed with the helper's data context input.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.impl.SimplePagedTextReport;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class SensitivityTwoWayThresholdsReport extends SimplePagedTextReport
{

	public SensitivityTwoWayThresholdsReport()
	{
		// Every column is typed String, so even the expected value is handled as text; note that
		// the COMPARATOR key is headed as the first strategy and BASELINE as the second.
		addField(ViewerFieldDataType.String, "ATTRIBUTENAME",  Messages.cmd_SensitivityTwoWayThresholdsReport_Attribute); //$NON-NLS-1$
		addField(ViewerFieldDataType.String, "VARIABLENAME", Messages.cmd_SensitivityTwoWayThresholdsReport_Variable); //$NON-NLS-1$
		addField(ViewerFieldDataType.String, "VARIABLE", Messages.cmd_SensitivityTwoWayThresholdsReport_VarValue); //$NON-NLS-1$
		addField(ViewerFieldDataType.String, "COMPARATOR", Messages.cmd_SensitivityTwoWayThresholdsReport_Strategy1); //$NON-NLS-1$
		addField(ViewerFieldDataType.String, "BASELINE", Messages.cmd_SensitivityTwoWayThresholdsReport_Strategy2); //$NON-NLS-1$
		addField(ViewerFieldDataType.String, "EXPVALUE", Messages.cmd_SensitivityTwoWayThresholdsReport_ExpValue); //$NON-NLS-1$
	}


	@Override
	public void makeContributions( IToolBarManager toolBarManager, IContributionManager viewMenu, Composite dataArea, ReportHelper helper, boolean framed )
	{
		// The inherited contributions are made first, so the group marker added below lands after
		// them in the view menu.
		super.makeContributions( toolBarManager, viewMenu, dataArea, helper, framed );
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The marker's id is the localized message text, so anything that inserts into this group
		// must look it up through the same message.
		viewMenu.add(new GroupMarker(Messages.cmd_SensitivityTwoWayThresholdsReport_MoreReports));
	}


	protected IAction createTextAction( String text, String metadataName, ReportHelper helper )
	{
		// The active page is read on each call, so the action is bound to whichever page is active
		// when it is created.
		return new SensitivityReportAction(text, metadataName, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput());
	}
}
