/*
 * Chart viewer for a probability distribution. When actions are forced, it adds two text report
 * actions to the menu, one for the bar summary and one for the bar details, after the inherited
 * contributions.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ProbDistBaseReport extends ChartReportViewer {

	public ProbDistBaseReport() {
		
	}
	
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager,  parent, helper, forceAction);

		// Without forceAction, only the inherited contributions are made.
		if (forceAction) {
			// Both actions use the active workbench page and the same data context input, and
			// differ only in the label suffix and the string passed as their second argument.
			menuManager.add(new ReportAction(Messages.ProbDistBaseReport_0 + " - Bar Summary", "probdist-txt", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),helper.getDataContextInput()));
			menuManager.add(new ReportAction(Messages.ProbDistBaseReport_0 + " - Bar Details", "probdist-endnodes-txt", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput()));
			
		}		
	}

}
