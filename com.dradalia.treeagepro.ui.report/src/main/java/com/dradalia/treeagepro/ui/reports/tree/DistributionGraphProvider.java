/*
 * Opens a Monte Carlo distribution report for the distributions selected in the editor. Each
 * selected element is either a DistributionSampler or a TreeItem whose data holds one, and the
 * samplers are collected in selection order. createAction supplies the action, so subclasses can
 * swap it while keeping the selection handling. The action runs synchronously with a
 * NullProgressMonitor, so progress is not reported and cancellation is not requested.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloDistributionAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DistributionGraphProvider extends GraphItReportProvider
{
	@Override
	protected void openReport() throws PartInitException
	{
		Object[] objects = editor.getSelection();
		// An empty selection returns without creating or running any action.
		if (objects.length == 0) return;
		List<DistributionSampler> samplerList = new ArrayList<DistributionSampler>();
		for (Object obj : objects) {
			DistributionSampler dist;
			if (obj instanceof DistributionSampler) {
				dist = (DistributionSampler) obj;
			} else {
				// Any element that is not a sampler must be a TreeItem whose data is a
				// DistributionSampler.
				dist = (DistributionSampler) (((TreeItem) obj).getData());
			}
			samplerList.add(dist);
		}

		MonteCarloBaseAction action = createAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), editor.getTreeDocument(), samplerList);
		action.run(new NullProgressMonitor());
	}

	/**
	 * Subclasses override this hook to run a different Monte Carlo action on the same collected
	 * samplers.
	 */
	protected MonteCarloBaseAction createAction(IWorkbenchPage activePage, TreeDocument treeDocument, List<DistributionSampler> samplerList) {
		return new MonteCarloDistributionAction(activePage, treeDocument, samplerList);
	}
}
