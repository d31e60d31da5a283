/*
 * Shows clone information for the selected tree node in a tabbed property sheet, through a
 * ClonesComposite. The composite is built in createControls, and setInput, refresh and
 * handleNodeSet use it without a null check, so they depend on that having run first. setInput
 * gives the composite the workbench part and tree document, and each refresh pushes the selected
 * node to it. The filter reacts to changes in clone-master attributes, labels, children or a
 * rollback.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ClonesSection extends SelectionListeningSection {

	private ClonesComposite clones;

	@Override
	protected boolean isCurrentSelection(Notification notification,
			EObject element) {
		// Any node with a clone master index set counts as current, not just the selected element,
		// so changes on clone masters also refresh this section.
		if ((element instanceof TreeNode)
				&& ((TreeNode) element).isSetCloneMasterIndex()) {
			return true;
		}
		return super.isCurrentSelection(notification, element);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		clones.setInput(part, getTreeDocument());
	}

	@Override
	public void refresh() {
		super.refresh();
		handleNodeSet(getSelectedNode());
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		clones = new ClonesComposite(parent, 128);
	}

	@Override
	public NotificationFilter getFilter() {
		return NotificationFilter
				.createFeatureFilter(
						TreePackage.Literals.TREE_NODE__ATTACH_TO_CLONE_MASTER)
				.or(NotificationFilter
						.createFeatureFilter(TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX))
				.or(NotificationFilter
						.createFeatureFilter(TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME))
				.or(NotificationFilter
						.createFeatureFilter(TreePackage.Literals.TREE_ELEMENT__LABEL))
				.or(NotificationFilter
						.createFeatureFilter(TreePackage.Literals.TREE_NODE__CHILDREN))
				.or(ROLLBACK);
	}

	@Override
	protected void disableControls(boolean disable) {
		super.disableControls(disable);
		// Guards against calls made before the composite exists.
		if (clones != null) {
			clones.setChangeEnabled(!disable);
		}
	}

	@Override
	protected void handleNodeSet(TreeNode newNode) {
		// Skips the update once the widget has been disposed.
		if (!clones.isDisposed()) {
			clones.setTreeNode(newNode);
		}
	}
}
