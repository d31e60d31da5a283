package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.walker.TreeVisitor;
import com.dradalia.treeagepro.ui.editors.diagram.walker.TreeWalker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node edit parts grouped into branches (see Branch): each connected group of the given nodes
 * forms one branch, rooted at its topmost node. Iterating a set gives all its nodes, branch by
 * branch in depth-first order; accept walks the branches the same way the edit parts walk their
 * subtrees.
 */
public class BranchSet implements Iterable<TreeNodeEditPart>, TreeWalker {

	private final List<Branch> branches = new ArrayList<>();
	private final int maxInputs;
	private final int maxOutputs;

	private BranchSet(int maxInputs, int maxOutputs) {
		this.maxInputs = maxInputs;
		this.maxOutputs = maxOutputs;
	}

	/**
	 * Groups the tree node edit parts among the given parts into branches; other parts are ignored.
	 * The limits bound what a deletion of the set may leave to reconnect (see isDeleteAllowed); a
	 * negative limit means none.
	 */
	public static BranchSet create(Collection<?> parts, int maxInputs, int maxOutputs) {
		BranchSet set = new BranchSet(maxInputs, maxOutputs);
		List<TreeNodeEditPart> nodes = new ArrayList<>();
		for (Object part : parts) {
			if (part instanceof TreeNodeEditPart node && !nodes.contains(node)) {
				nodes.add(node);
			}
		}
		// roots are the nodes whose parent is not selected
		for (TreeNodeEditPart node : nodes) {
			TreeNodeEditPart parent = node.getSemantic().getParent();
			if (parent == null || !nodes.contains(parent)) {
				set.branches.add(new Branch(node));
			}
		}
		for (Branch branch : set.branches) {
			addSelectedDescendants(branch, branch.getRoot(), nodes);
		}
		return set;
	}

	private static void addSelectedDescendants(Branch branch, TreeNodeEditPart node, List<TreeNodeEditPart> selected) {
		for (TreeNodeEditPart child : node.getSemantic().getChildren()) {
			if (child != null && selected.contains(child)) {
				branch.add(child);
				addSelectedDescendants(branch, child, selected);
			}
		}
	}

	/**
	 * The subtree below the node: one branch per child, each with its whole subtree (the node itself
	 * stays, as when its subtree is deleted, unloaded or detached).
	 */
	public static BranchSet createSubtree(TreeNodeEditPart root) {
		BranchSet set = new BranchSet(-1, -1);
		for (TreeNodeEditPart child : root.getSemantic().getChildren()) {
			if (child != null) {
				set.branches.add(Branch.createFull(child, -1, -1));
			}
		}
		return set;
	}

	/**
	 * The branch hanging from the node (the node with its whole subtree).
	 */
	public static BranchSet createBranch(TreeNodeEditPart root) {
		BranchSet set = new BranchSet(-1, -1);
		set.branches.add(Branch.createFull(root, -1, -1));
		return set;
	}

	public List<Branch> getBranches() {
		return branches;
	}

	/**
	 * @return every node of every branch
	 */
	public List<TreeNodeEditPart> getNodes() {
		List<TreeNodeEditPart> nodes = new ArrayList<>();
		for (Branch branch : branches) {
			nodes.addAll(branch.getNodes());
		}
		return nodes;
	}

	/**
	 * @return the nodes of the set none of whose children is in the set (where the branches end)
	 */
	public List<TreeNodeEditPart> getLeafs() {
		List<TreeNodeEditPart> nodes = getNodes();
		List<TreeNodeEditPart> leafs = new ArrayList<>();
		for (TreeNodeEditPart node : nodes) {
			if (node.getSemantic().getChildren().stream().noneMatch(nodes::contains)) {
				leafs.add(node);
			}
		}
		return leafs;
	}

	@Override
	public Iterator<TreeNodeEditPart> iterator() {
		return getNodes().iterator();
	}

	/**
	 * True for one branch that is a single path (what an insertion between two nodes can take).
	 */
	public boolean hasSinglePath() {
		return branches.size() == 1 && branches.get(0).isSinglePath();
	}

	/**
	 * A deletion keeps the tree whole only when each branch hangs from at most maxInputs - 1 parents
	 * and, for a branch at the tree root, leaves fewer than maxOutputs children to take its place (a
	 * root can be replaced by one child only).
	 */
	public boolean isDeleteAllowed() {
		for (Branch branch : branches) {
			int inputs = branch.getParent() != null ? 1 : 0;
			if (maxInputs >= 0 && inputs >= maxInputs) {
				return false;
			}
			if (branch.isTreeRoot() && maxOutputs >= 0 && branch.getOutputs().size() >= maxOutputs) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void accept(TreeVisitor visitor) {
		for (Branch branch : branches) {
			TreeNodeEditPart root = branch.getRoot();
			visit(visitor, branch, root, branch.getParent(), root.getSemantic().getIndex(), 0);
		}
	}

	/**
	 * Same order as the edit parts' own walk: aboutVisit, then visitBegin / children / visitEnd for
	 * a node with children in the branch, then visit, then visitEmpty for a node without.
	 */
	private void visit(TreeVisitor visitor, Branch branch, TreeNodeEditPart node, TreeNodeEditPart parent, int index, int level) {
		if (!visitor.aboutVisit(node, parent, index, level)) {
			return;
		}
		List<TreeNodeEditPart> children = new ArrayList<>();
		for (TreeNodeEditPart child : node.getSemantic().getChildren()) {
			if (child != null && branch.contains(child)) {
				children.add(child);
			}
		}
		if (!children.isEmpty()) {
			visitor.visitBegin(node, level + 1);
			int childIndex = 0;
			for (TreeNodeEditPart child : children) {
				visit(visitor, branch, child, node, childIndex++, level + 1);
			}
			visitor.visitEnd(node, childIndex, level + 1);
		}
		visitor.visit(node, parent, index, level);
		if (children.isEmpty()) {
			visitor.visitEmpty(node, level + 1);
		}
	}
}
