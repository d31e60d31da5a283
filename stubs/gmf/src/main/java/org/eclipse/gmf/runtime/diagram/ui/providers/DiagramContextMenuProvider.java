// Stand-in for GMF's DiagramContextMenuProvider: the context menu of a diagram viewer, filled by the contribution item service; items
// whose ids are in the exclusion set are left out
package org.eclipse.gmf.runtime.diagram.ui.providers;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.ContributionItemService;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;

public class DiagramContextMenuProvider extends ContextMenuProvider {
	private final IWorkbenchPart part;
	private Set exclusionSet = new HashSet();

	public DiagramContextMenuProvider(IWorkbenchPart part, EditPartViewer viewer) {
		super(viewer);
		this.part = part;
	}

	public IWorkbenchPart getWorkbenchPart() {
		return part;
	}

	public Set getExclusionSet() {
		return exclusionSet;
	}

	public void setExclusionSet(Set exclusionSet) {
		this.exclusionSet = exclusionSet == null ? new HashSet() : exclusionSet;
	}

	@Override
	public void buildContextMenu(IMenuManager menu) {
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		ContributionItemService.getInstance().contributeToPopupMenu(this, part);
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public IContributionItem[] getItems() {
		IContributionItem[] items = super.getItems();
		java.util.List<IContributionItem> kept = new java.util.ArrayList<>();
		for (IContributionItem item : items) {
			if (item.getId() == null || !exclusionSet.contains(item.getId())) {
				kept.add(item);
			}
		}
		return kept.toArray(new IContributionItem[0]);
	}
}
