/*
 * Chart report viewer that fills its data area only when a parameter step succeeds. setParameters
 * is the hook for that step, and here it always returns true, so the inherited fill always runs.
 * Toolbar and menu contributions come from the superclass.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class MCStrategyFrequencyChartReport extends ChartReportViewer
{
	protected IReportContextEditorInput<?> reportDataContext;
	
	/**
	 * Returning false skips the inherited data-area fill, while this default always allows it.
	 */
	protected boolean setParameters (Composite parent, ReportHelper reportHelper)
	{
		return true;	
	}
	
	public void	fillDataArea (final Composite parent , final ReportHelper reportHelper)
	{
		if (setParameters(parent, reportHelper))
		super.fillDataArea(parent, reportHelper);
	}
	
	public void	makeContributions (final IToolBarManager toolBarMgr, 
									   final IContributionManager menuMgr, 
									   final Composite parent,
									   final ReportHelper reportHelper,
									   final boolean selected) 
	{	
		super.makeContributions (toolBarMgr, menuMgr, parent, reportHelper, selected);

		reportHelper.getConfig().getId();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		reportHelper.getDataContextInput();
	}
}
