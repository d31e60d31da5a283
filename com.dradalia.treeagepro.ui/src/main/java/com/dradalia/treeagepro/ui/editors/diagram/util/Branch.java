package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A connected group of tree node edit parts with one root: the root and those of its descendants
 * that belong to the group. Nodes are kept in depth-first order from the root, so for a single
 * path the last node is the leaf. The outputs are the children of group nodes that are outside
 * the group; deleting the group reconnects them to the group's parent.
 */
public class Branch {

	private final TreeNodeEditPart root;
	private final Set<TreeNodeEditPart> members = new LinkedHashSet<>();

	public Branch(TreeNodeEditPart root) {
		this.root = root;
		members.add(root);
	}

	/**
	 * The branch of the root and its descendants, down to maxDepth levels below the root (negative:
	 * the whole subtree), taking at most maxChildren children of each node (negative: all).
	 */
	public static Branch createFull(TreeNodeEditPart root, int maxDepth, int maxChildren) {
		Branch branch = new Branch(root);
		branch.addDescendants(root, maxDepth, maxChildren);
		return branch;
	}

	private void addDescendants(TreeNodeEditPart node, int depth, int maxChildren) {
		if (depth == 0) {
			return;
		}
		int count = 0;
		for (TreeNodeEditPart child : node.getSemantic().getChildren()) {
			if (child == null) {
				continue;
			}
			if (maxChildren >= 0 && count++ >= maxChildren) {
				break;
			}
			members.add(child);
			addDescendants(child, depth - 1, maxChildren);
		}
	}

	public TreeNodeEditPart getRoot() {
		return root;
	}

	public boolean contains(TreeNodeEditPart node) {
		return members.contains(node);
	}

	void add(TreeNodeEditPart node) {
		members.add(node);
	}

	/**
	 * Adds the nodes of the other branch, whose root must be a child of a node of this branch.
	 */
	public void union(Branch other) {
		members.addAll(other.members);
	}

	/**
	 * @return the nodes in depth-first order from the root
	 */
	public List<TreeNodeEditPart> getNodes() {
		List<TreeNodeEditPart> nodes = new ArrayList<>(members.size());
		collect(root, nodes);
		return nodes;
	}

	private void collect(TreeNodeEditPart node, List<TreeNodeEditPart> nodes) {
		nodes.add(node);
		for (TreeNodeEditPart child : node.getSemantic().getChildren()) {
			if (child != null && members.contains(child)) {
				collect(child, nodes);
			}
		}
	}

	/**
	 * @return the children of branch nodes that are not in the branch, in depth-first order
	 */
	public List<TreeNodeEditPart> getOutputs() {
		List<TreeNodeEditPart> outputs = new ArrayList<>();
		for (TreeNodeEditPart node : getNodes()) {
			for (TreeNodeEditPart child : node.getSemantic().getChildren()) {
				if (child != null && !members.contains(child)) {
					outputs.add(child);
				}
			}
		}
		return outputs;
	}

	/**
	 * @return the parent of the branch root, or null for a tree root or a disconnected node
	 */
	public TreeNodeEditPart getParent() {
		return root.getSemantic().getParent();
	}

	/**
	 * A branch whose root hangs nowhere: neither a child of a node nor the tree root.
	 */
	public boolean isOrphan() {
		return root.getSemantic().isDisconnected();
	}

	public boolean isTreeRoot() {
		return root.getSemantic().isRoot();
	}

	/**
	 * True when each node of the branch has at most one child in the branch (a chain from the
	 * root to one leaf).
	 */
	public boolean isSinglePath() {
		for (TreeNodeEditPart node : members) {
			int inBranch = 0;
			for (TreeNodeEditPart child : node.getSemantic().getChildren()) {
				if (child != null && members.contains(child) && ++inBranch > 1) {
					return false;
				}
			}
		}
		return true;
	}
}
