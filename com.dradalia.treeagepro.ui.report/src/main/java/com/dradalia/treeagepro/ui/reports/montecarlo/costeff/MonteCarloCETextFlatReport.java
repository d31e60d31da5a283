/*
 * Flat text viewer for Monte Carlo cost-effectiveness summaries that adds nothing to the toolbar
 * and menu contributions of TextReportViewer.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Monte carlo summary Flat report text report implementation.
 * 
 * 
 */
public class MonteCarloCETextFlatReport extends TextReportViewer {
	/**
	 * Delegates unchanged, so this report has the same actions as any TextReportViewer.
	 */
	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite parent,
			ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager, parent, helper,
				forceAction);
	}
}
