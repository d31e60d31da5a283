/*
 * Outline-tree edit part for a tree node view. Its label comes from the semantic TreeNode, with or
 * without the node ID, and its children come from TreeViewUtil. Children are rebuilt when the
 * node's children feature changes or when any notification removes a TreeNodeImpl. Other
 * notifications go to the inherited handler.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.impl.TreeNodeImpl;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TreeEditPart;
import org.eclipse.gmf.runtime.notation.View;

public class TreeNodeExplorerEditPart extends TreeEditPart {

	/**
	 * Changed by setShowId, which does not refresh the label itself; the new value shows on the
	 * next getText call.
	 */
	private boolean showId;

	public TreeNodeExplorerEditPart(Object model, boolean showId) {
		super(model);
		this.showId = showId;
	}

	protected String getText() {
		TreeNode semNode;

		// Models that are not views of a TreeNode fall back to the inherited label.
		if (getModel() instanceof View && ((View) getModel()).getElement() instanceof TreeNode) {

			semNode = (TreeNode) ((View) getModel()).getElement();
			return this.showId ? SemanticUtil.getNodeLabelWithID(semNode) : semNode.getLabelTrimmed();
		} else {
			return super.getText();
		}
	}

	protected List getModelChildren() {

		return TreeViewUtil.getChildren(getNotationView());

	}

	protected void handleNotificationEvent(Notification notification) {
		if (TreePackage.Literals.TREE_NODE__CHILDREN.equals(notification.getFeature())) {
			refreshChildren();
		} else {
			// A removal whose old value is a TreeNodeImpl rebuilds the children and stops there,
			// so the inherited handler does not see it.
			if (Notification.REMOVE == notification.getEventType()) {
				if (notification.getOldValue() instanceof TreeNodeImpl) {
					refreshChildren();
					return;
				}
			}
			super.handleNotificationEvent(notification);
		}
	}

	public void setShowId(boolean showId) {
		this.showId = showId;
	}
}
