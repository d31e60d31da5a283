/*
 * Subclasses the HTML report viewer without changing its behavior: its one override passes every
 * argument unchanged to the inherited toolbar and contribution setup.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class SensitivityOneWayThresholdsHTMLReport extends HtmlReportViewer {

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager contributionManager, 
			Composite reportComposite, 
			ReportHelper reportHelper, boolean profileReportViewEnabled) {
		super.makeContributions(toolBarManager, contributionManager, 
				reportComposite, reportHelper, profileReportViewEnabled);
	}

}
