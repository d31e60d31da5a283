/*
 * HTML viewer for Monte Carlo cost-effectiveness acceptability results, built on HtmlReportViewer,
 * whose only override passes every toolbar and menu contribution unchanged to the superclass.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * HTML text report for Monte Carlo cost-effectiveness acceptability results.
 *
 */
public class MonteCarloCEACTextHtmlReport extends HtmlReportViewer  {

	
	
	
	/**
	 * Adds no actions of its own.
	 */
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager, parent, helper, forceAction);
   	}


}
