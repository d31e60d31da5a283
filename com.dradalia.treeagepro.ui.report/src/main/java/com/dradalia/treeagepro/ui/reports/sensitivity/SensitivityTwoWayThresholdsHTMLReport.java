/*
 * HTML viewer for two-way threshold results; the override only forwards to HtmlReportViewer, so it
 * contributes exactly what the superclass does and adds nothing of its own.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class SensitivityTwoWayThresholdsHTMLReport extends HtmlReportViewer {	

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
		super.makeContributions(toolBarManager, menuManager, parent, reportHelper, firstTime);
	}

}
