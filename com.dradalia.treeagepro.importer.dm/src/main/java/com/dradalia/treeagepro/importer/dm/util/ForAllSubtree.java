/*
 * Walks a tree of TreeNode objects, either down through a node's subtree depth-first or up through
 * its chain of parents, calling caller-supplied actions on each node. One accumulator object is
 * passed to every call, so actions collect results there. Both walks ask keepGoing before each
 * node, and an action stops the walk by making it return false.
 */
package com.dradalia.treeagepro.importer.dm.util;

import com.dradalia.model.tree.TreeNode;

import java.util.Iterator;
import java.util.List;

public class ForAllSubtree {

	interface ActionFunc {
		boolean keepGoing();
	}

	public static abstract class TreeNodeActionFunc implements ActionFunc {
		protected abstract boolean myMethodPre(TreeNode node, Object accumulator);

		protected abstract void myMethodPost(TreeNode node, Object accumulator);

		/**
		 * Subclasses can override this to change which children are visited, or in what order.
		 */
		protected List<TreeNode> getKids(TreeNode node) {
			return node.getChildren();
		}

		protected void myMethod(TreeNode node, Object accumulator) {
			List<TreeNode> children = getKids(node);
			Iterator<TreeNode> it = children.iterator();
			while (it.hasNext()) {
				TreeNode child = it.next();
				doOneNode(child, accumulator);
			}
		}

		/**
		 * Calls pre before the children and post after them, but post runs only when pre returned
		 * true. Once keepGoing is false, this node and its whole subtree are skipped, and each
		 * remaining sibling hits the same check.
		 */
		protected void doOneNode(TreeNode node, Object accumulator) {
			if (!keepGoing()) return;
			boolean subtree = myMethodPre(node, accumulator);
			myMethod(node, accumulator);
			if (subtree) {
				myMethodPost(node, accumulator);
			}
		}

	}

	public interface NodeAncestorsActionFunc extends ActionFunc {
		void myMethod(TreeNode node, Object accumulator);
	}

	public static void run(TreeNode node, Object accumulator,
	                       TreeNodeActionFunc func) {
		func.doOneNode(node, accumulator);
	}

	/**
	 * This one goes up to all ancestors, with option to stop.
	 */
	public static void run(NodeAncestorsActionFunc func, TreeNode node,
	                       Object accumulator) {
		// Recurses once per ancestor until it reaches a node with a null parent, so the root is
		// the last node handled.
		if (!func.keepGoing()) return;
		func.myMethod(node, accumulator);
		if (node.getParent() != null) {
			run(func, node.getParent(), accumulator);
		}
	}

}
