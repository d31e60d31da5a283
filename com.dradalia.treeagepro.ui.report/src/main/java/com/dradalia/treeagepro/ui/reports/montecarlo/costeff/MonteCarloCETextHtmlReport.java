/*
 * HTML viewer for Monte Carlo cost-effectiveness text output whose one override passes toolbar and
 * menu contributions unchanged to HtmlReportViewer.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloCETextHtmlReport extends HtmlReportViewer {

	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite parent,
			ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager, parent, helper,
				forceAction);

	}

}
