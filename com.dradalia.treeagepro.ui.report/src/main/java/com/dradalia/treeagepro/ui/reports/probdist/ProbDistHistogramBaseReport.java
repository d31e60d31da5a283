/*
 * Histogram version of the probability distribution chart. When actions are forced, it adds bar
 * summary and bar detail text report actions to the menu after the inherited contributions, using
 * the histogram strings probdist-histogram-txt and probdist-histogram-endnodes-txt.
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

public class ProbDistHistogramBaseReport extends ChartReportViewer {

	public ProbDistHistogramBaseReport() {
		
	}
	
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean forceAction) {
		super.makeContributions(toolBarManager, menuManager,  parent, helper, forceAction);

		// Without forceAction, the menu holds only the inherited contributions.
		if (forceAction) {
			// Each action is bound to the active workbench page and to the data context input of
			// the helper.
			menuManager.add(new ReportAction(Messages.ProbDistBaseReport_0 + " - Bar Summary", "probdist-histogram-txt", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),helper.getDataContextInput()));
			menuManager.add(new ReportAction(Messages.ProbDistBaseReport_0 + " - Bar Details", "probdist-histogram-endnodes-txt", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput()));
			
		}		
	}

}
