package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class TreeNodeSemanticHelper {

	private final TreeNodeEditPart editPart;
	/**
	 * Cached child parts. Null means "recompute", and resetChildren restores that state.
	 */
	private List<TreeNodeEditPart> childrenNodeParts = null;

	TreeNodeSemanticHelper(TreeNodeEditPart editPart) {
		this.editPart = editPart;
	}

	void resetChildren() {
		childrenNodeParts = null;
	}

	/**
	 * Get parent TreeNodeEditpart if exists
	 */
	public TreeNodeEditPart getParent() {
		if (isDisconnected() || isRoot()) {
			return null;
		}

		return editPart.getParentNodePart();
	}

	/**
	 * Get children TreeNodeEditParts
	 */
	public List<TreeNodeEditPart> getChildren() {
		if (childrenNodeParts == null) {
			final List<Node> nodes = TreeViewUtil.getChildren(editPart.getNotationNode());
			if (nodes.isEmpty()) {
				childrenNodeParts = Collections.emptyList();
			} else {
				final TreeNodeEditPart[] childrenParts = new TreeNodeEditPart[nodes.size()];
				int i = 0;
				final Map editparts = editPart.getViewer().getEditPartRegistry();

				for (Node element : nodes) {
					Object edit = editparts.get(element);
					if (edit instanceof TreeNodeEditPart) {
						childrenParts[i++] = (TreeNodeEditPart) edit;
					}
				}
				// If any child view has no TreeNodeEditPart yet, the cache becomes an empty list
				// and stays empty until resetChildren. A partial list is never returned.
				if (i != nodes.size()) {
					childrenNodeParts = Collections.emptyList();
				} else {
					// Fixed-size list; callers cannot add or remove entries.
					childrenNodeParts = Arrays.asList(childrenParts);
				}
			}
		}
		return childrenNodeParts;
	}

	private TreeNode getSemanticNode() {
		TreeNode semNode = editPart.getSemanticNode();
		if (semNode == null) {
			return null;
		}
		// A clone resolves to its clone master, so counts, parent and root checks all come from
		// the master.
		if (semNode.getCloneMaster() != null) {
			return semNode.getCloneMaster();
		}
		return semNode;
	}

	/**
	 * Get children count of particular node
	 */
	public int getChildrenCount() {
		return getSemanticNode() == null ? 0 : getSemanticNode().getChildren().size();
	}

	/**
	 * @return true if particular node has children
	 */
	public boolean hasChildren() {
		return getChildrenCount() > 0 ? true : false;
	}

	/**
	 * Is current node may be disconnected via node.setParent(null) possible at that
	 * moment.
	 */
	public boolean isDisconnected() {
		// A node is connected only when its semantic node exists and it either has a parent or is
		// the active root.
		return !(getSemanticNode() != null && (getSemanticNode().getParent() != null || isRoot()));
	}

	/**
	 * True, if node represents RootNode of the document, false otherwise.
	 */
	public boolean isRoot() {
		TreeNode semNode = getSemanticNode();
		// Without a node or document, this compares against the diagram document's active root. A
		// null node then counts as root only when that document has no active root.
		return semNode != null && semNode.getDocument() != null
				? semNode.getDocument().getActiveRootNode() == semNode
				: ((TreeDocument) ((View) editPart.getModel()).getDiagram().getElement()).getActiveRootNode() == semNode;
	}

	/**
	 * Get current node's index in parents structure.
	 */
	public int getIndex() {
		// Root and disconnected nodes report index 0.
		if (isDisconnected() || isRoot()) {
			return 0;
		}
		return getSemanticNode().getParent().getChildren().indexOf(getSemanticNode());
	}

	/**
	 * Get current node's index in parents structure, using the node itself rather
	 * than its clone master.
	 */
	public int getPreciseIndex() {
		// The connectivity check uses the clone master, but the index is taken for the node itself
		// within its own parent.
		if (isDisconnected() || isRoot() || editPart.getSemanticNode().getParent() == null) {
			return 0;
		}
		return editPart.getSemanticNode().getParent().getChildren().indexOf(editPart.getSemanticNode());
	}

	@Deprecated
	public TreeDocumentTreeEditPart getDocument() {
		return (TreeDocumentTreeEditPart) editPart.getParent();
	}
}
