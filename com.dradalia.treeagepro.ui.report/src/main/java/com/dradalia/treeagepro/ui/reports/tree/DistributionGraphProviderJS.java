/*
 * Opens Monte Carlo distribution graphs for the distributions selected in the tree-elements
 * editor. It collects one sampler per selected object and runs the distribution action in the
 * active workbench page.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloDistributionAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DistributionGraphProviderJS extends GraphItReportProvider {

	@Override
	protected void openReport() throws PartInitException {
		final Object[] selection = editor.getSelection();
		// With nothing selected, no action is created.
		if (selection.length == 0) {
			return;
		}
		final List<DistributionSampler> samplers = new ArrayList<>();
		// A selected entry is either a sampler itself or a tree item holding the sampler as its
		// data; any other object fails the TreeItem cast with ClassCastException.
		for (final Object obj : selection) {
			final DistributionSampler sampler;
			if (obj instanceof DistributionSampler) {
				sampler = (DistributionSampler) obj;
			} else {
				final TreeItem item = (TreeItem) obj;
				sampler = (DistributionSampler) item.getData();
			}
			samplers.add(sampler);
		}
		// Because NullProgressMonitor is used, the action runs without reporting progress and
		// cancellation is never requested.
		new MonteCarloDistributionAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				editor.getTreeDocument(), samplers).run(new NullProgressMonitor());
	}

	@Override
	protected String getToolTip() {
		return Messages.GraphIt;
	}
}
