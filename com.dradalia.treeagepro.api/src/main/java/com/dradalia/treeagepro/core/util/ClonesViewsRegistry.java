/*
 * Keeps, for one tree view, the clone views that mirror each clone master's subtree under every
 * clone-root child, plus one expected-value node per clone. getClonesNodes is the entry point.
 * With showing switched on it resyncs the state incrementally, reusing clones that still match
 * their source by position; with it off it empties every collection. clonedChildren maps a parent
 * view (a clone root or a CloneNode) to its clones, clonedNodes lists every clone, and evMap with
 * cloneEVs ties expected-value nodes to clones, so all four must change together.
 * switchClonesShowing takes effect on the next getClonesNodes call.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public final class ClonesViewsRegistry {

	private final View treeView;

	private final DiagramViewsRegistry viewsRegistry;

	private final Map<View, List<Node>> clonedChildren;

	private final Set<Node> cloneEVs;

	private final Map<View, Node> evMap;

	private final List<CloneNode> clonedNodes;

	private boolean showClones;

	public ClonesViewsRegistry(View treeView, DiagramViewsRegistry viewsRegistry) {
		this.treeView = treeView;
		this.viewsRegistry = viewsRegistry;
		this.clonedChildren = new HashMap<>();
		this.clonedNodes = new ArrayList<>();
		this.evMap = new HashMap<>();
		this.cloneEVs = new HashSet<>();
	}

	public void switchClonesShowing(final boolean showClones) {
		this.showClones = showClones;
	}

	/**
	 * Works in three passes: sync each clone root, drop branches keyed by a view that is neither a
	 * clone nor a current root, then drop expected-value entries whose clone is no longer listed.
	 */
	private void processClones() {
		List<Node> treeViewChildren = treeView.getChildren();
		final List<Node> cloneSubTreeRoots = new ArrayList<>();
		for (Node child : treeViewChildren) {
			if (child.getElement() instanceof TreeNode && TreeViewUtil.isCloneRoot(child)) {
				cloneSubTreeRoots.add(child);
			}
		}
		for (Node cloneSubTreeRoot : cloneSubTreeRoots) {
			createCloneSubtreeNodes(cloneSubTreeRoot);
		}
		// Iterates over a copied array because removeBranch deletes keys from clonedChildren
		// during the loop.
		for (View v : clonedChildren.keySet().toArray(size -> new View[size])) {
			if (!((v instanceof CloneNode) || cloneSubTreeRoots.contains(v))) {
				removeBranch((Node) v);
			}
		}
		final Set<Node> actualCloneNodes = new HashSet<>(clonedNodes);
		for (Iterator<Map.Entry<View, Node>> i = evMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry<View, Node> el = i.next();
			if (!actualCloneNodes.contains(el.getValue())) {
				cloneEVs.remove(el.getKey());
				i.remove();
			}
		}
	}

	private void createCloneSubtreeNodes(final Node cloneRoot) {
		TreeNode originalNode = (TreeNode) cloneRoot.getElement();
		// For a clone root, the source children come from its clone master; when recursing into a
		// CloneNode, they come from the clone's own element.
		if (TreeViewUtil.isCloneRoot(cloneRoot)) {
			originalNode = originalNode.getCloneMaster();
		}
		List<Node> cloneChildren = clonedChildren.get(cloneRoot);
		if (cloneChildren == null) {
			cloneChildren = new ArrayList<>();
			clonedChildren.put(cloneRoot, cloneChildren);
		}
		int idx = 0;

		for (TreeNode originalChild : originalNode.getChildren()) {
			// Matching is by position: a clone at the same index with the same element is kept,
			// and only its own subtree is resynced.
			if (idx < cloneChildren.size() && cloneChildren.get(idx).getElement() == originalChild) {
				createCloneSubtreeNodes(cloneChildren.get(idx));
			} else {
				final Node reflectedView = viewsRegistry.getNode(originalChild);
				if (reflectedView == null) {
					if (cloneChildren.size() > idx) {
						// Removes the stale clone and steps idx back, so the next source child is
						// compared against the same slot. Example: clones [A,B,C] and sources
						// [A,X,C] with no view for X: B is removed, leaving [A,C], and C then
						// matches at index 1.
						removeBranch(cloneChildren.remove(idx--));
					}
				} else {
					final CloneNode cloneNode = CloneNode.createTreeNode(reflectedView, cloneRoot);
					// A nested clone is visible only if its clone parent is visible and that
					// parent's first clone child is visible; an empty list counts as visible.
					// A clone directly under a non-clone view needs only a visible source view.
					cloneNode.setVisible(((cloneRoot.isVisible() && (clonedChildren.get(cloneRoot).isEmpty() || clonedChildren.get(cloneRoot).get(0).isVisible()))
							|| (!(cloneRoot instanceof CloneNode))) && reflectedView.isVisible());
					clonedNodes.add(cloneNode);
					// When the slot is taken, its clone moves to the end instead of shifting.
					// Example: clones [A,C] and sources [A,B,C]: the list becomes [A,C,C], then
					// [A,B,C], and C matches at index 2.
					if (cloneChildren.size() == idx) {
						cloneChildren.add(cloneNode);
					} else {
						cloneChildren.add(cloneChildren.get(idx));
						cloneChildren.set(idx, cloneNode);
					}

					final Node expectedValue = TreeDiagramBuilder.createExpectedValue(cloneNode.original);
					cloneEVs.add(expectedValue);
					evMap.put(expectedValue, cloneNode);
					createCloneSubtreeNodes(cloneNode);
				}
			}
			idx++;
		}
		// Clones past the last source child are removed from the end of the list.
		while (idx < cloneChildren.size()) {
			removeBranch(cloneChildren.get(cloneChildren.size() - 1));
			cloneChildren.remove(cloneChildren.size() - 1);
		}
	}

	/**
	 * Removes a clone and every clone beneath it from the flat list and the map. The caller
	 * detaches it from its parent's list, and processClones later drops its expected-value entry.
	 */
	private void removeBranch(final Node root) {
		clonedNodes.remove(root);
		final List<Node> children = clonedChildren.get(root);
		if (children == null) {
			return;
		}
		for (Node t : children) {
			removeBranch(t);
		}
		clonedChildren.remove(root);
	}

	public Collection<? extends Node> getClonesNodes() {
		if (showClones) {
			processClones();
		} else {
			clonedChildren.clear();
			clonedNodes.clear();
			evMap.clear();
			cloneEVs.clear();
		}
		return clonedNodes;
	}

	public Collection<Node> getClonesEVs() {
		return cloneEVs;
	}

	public List<Node> getChildren(final View parent) {
		return clonedChildren.get(parent);
	}

	public Node getTreeNodeForEV(final View parent) {
		return evMap.get(parent);
	}

	/**
	 * Terminal views keyed by an integer id, separate from the clone state; a later put with the
	 * same id replaces the view.
	 */
	private final Map<Integer, View> terminals = new HashMap<>();

	public void putTerminalCellTreeNode(final int id, final View v) {
		terminals.put(id, v);
	}

	public View getTerminalCellTreeNode(final int id) {
		return terminals.get(id);
	}

}
