/*
 * Static helpers that count, navigate and address nodes of the tree model. writePathToNode turns a
 * node into a "$" or "@" index path that readPathToNode can walk back down, and getRelativeNode
 * reads those forms plus parent and sibling steps and a letter encoding. The traversals cover
 * either every document root or only the active root.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public final class StructuralUtil {

	private StructuralUtil() {
		//Prevent instantiation
	}

	/**
	 * Counts the node plus all its descendants recursively, so a leaf yields 1.
	 */
	public static int countNodes(TreeNode node) {
		int nodeCount = 1;
		for (TreeNode child:node.getChildren()) {
			int count = countNodes(child);
			nodeCount+=count;
		}
		return nodeCount;
	}

	public static Optional<Integer> getStrategyIndex(ITreeNodeProxy node) {
		ITreeNodeProxy strategyAssignment = null;
		// The match is overwritten on each hit while climbing, so the result is the match closest
		// to the root, and the index returned is 1-based.
		while(node.getParent()!=null) {
			if(SemanticUtil.isDecisionNode(node.getParent().getTreeNodeMaster())) {
				strategyAssignment = node;
			}
			node = node.getParent();
		}

		if(strategyAssignment==null) {
			return Optional.empty();
		}

		return Optional.of(strategyAssignment.getParent().getKids().indexOf(strategyAssignment)+1);
	}

	public static TreeNode prevSibling(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent == null) {
			return null;
		}

		int myIndex = parent.getChildren().indexOf(node);
		if (myIndex==0) {
			return null;
		}
		return parent.getChildren().get(myIndex-1);
	}

	public static TreeNode nextSibling(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent == null) {
			return null;
		}

		int myIndex = parent.getChildren().indexOf(node);
		if (myIndex<parent.getChildren().size()-1) {
			return parent.getChildren().get(myIndex+1);
		} else {
			return null;
		}
	}

	public static String writePathToNode(TreeNode node, TreeNode relativeNode, boolean relative1BasedNotRelative0Based) {
		if(relativeNode==null) {
			relativeNode = node.getDocument().getActiveRootNode();
		}

		StringBuffer txt = new StringBuffer();
		int iter = 0;
		while(node!=relativeNode) {
			TreeNode parent = node.getParent();
			int index = parent.getChildren().indexOf(node);
			node = parent;
			if(relative1BasedNotRelative0Based)
				index++;
			if(iter>0 ||relative1BasedNotRelative0Based==false)
				txt.insert(0, ",");
			txt.insert(0, index);
			iter++;
		}
		if(relative1BasedNotRelative0Based)
			txt.insert(0,"$");
		else
			txt.insert(0,"@");
		return txt.toString();
	}

	public static TreeNode readPathToNode(TreeNode node, String path) {
		TreeNode root = node;
		if(path.length()<2) {
			return root;
		}
		boolean relative=false;
		if(path.charAt(0)=='@')
			relative = true;
		// Only "@" selects 0-based reading, and any other first character means 1-based. split
		// drops trailing empty strings, so "@0,2," reads as 0 and 2, and an empty segment parses
		// as 0.
		String[] pathStr = path.substring(1).split(",");
		for(String index: pathStr) {
			int ind = Integer.parseInt("0" + index);
			if(relative)
				ind++;
			// An index past the last child stops the walk at the node reached so far.
			if(ind>root.getChildren().size()) {
				break;
			}
			root = root.getChildren().get(ind-1);
		}
		return root;
	}

	/**
	 * Handles "@" with 0-based indexes, "$" with 1-based indexes plus "*" for the parent and "<"
	 * or ">" for siblings, and otherwise one letter per level. An empty segment ends either comma
	 * form.
	 */
	public static TreeNode getRelativeNode(TreeNode node, String path) {
		TreeNode root = node;
		if(path.charAt(0)=='@') {
			String[] array = path.substring(1).split(",");
			Iterator<String> itr = Arrays.stream(array).iterator();
			while(itr.hasNext()) {
				String str = itr.next();
				if(str.length()==0) break;
				int ind = Integer.parseInt(str);
				root = root.getChildren().get(ind);
				if(root==null) {
					return null;
				}
			}
		} else if(path.charAt(0)=='$') {
			String[] array = path.substring(1).split(",");
			Iterator<String> itr = Arrays.stream(array).iterator();
			while(itr.hasNext()) {
				String str = itr.next();
				if(str.length()==0) break;
				if(str.equals("*")) {
					root = root.getParent();
				} else if(str.equals("<")) {
					root = StructuralUtil.prevSibling(root);
				} else if(str.equals(">")) {
					root = StructuralUtil.nextSibling(root);
				} else {
					int ind = Integer.parseInt(str);
					root = root.getChildren().get(ind-1);
				}
				// A parent or sibling step that finds none yields null.
				if(root==null) {
					return null;
				}
			}
		} else {
			// Each character encodes a child index, starting at 'A' for 0
			for(int i=0;i<path.length();i++) {
				// 'A' maps to 0, so "CA" selects the first child of the third child.
				byte ind = (byte)((byte)path.charAt(i)-'A');
				root = root.getChildren().get(ind);
			}
		}
		return root;
	}

	/**
	 *
	 * @param node node to check for.
	 * @return True if the node has probability. (if this node is a child of a chance, Markov, logic, time or PART_SA node and is not entryNode).
	 */
	public static boolean hasProbability(TreeNode node) {
		TreeNode parentNode = node.getParent();
		if (parentNode == null || node.getNodeSubtype() == NodeSubtype.ENTRY_NODE) {
			return false;
		}

		boolean hasProbability = false;
		switch (parentNode.getNodeType()) {
		case CHANCE_NODE:
		case MARKOV_NODE:
		case LOGIC_NODE:
		case TIME_NODE:
		case PART_SA_NODE: {
			hasProbability = true;
			break;
		}
		default:
			break;
		}
		return hasProbability;

	}

	public static TreeNode getDistributionsRootNode(TreeDocument document) {
		TreeNode root = document.getActiveRootNode();
		// Descends through single-child nodes, so for root→A→{B,C} it returns A.
		while (root != null && root.getChildren().size() == 1) {
			root = root.getChildren().get(0);
		}
		return root;
	}

	public static Iterable<TreeNode> getAllNodesDFS(TreeDocument document) {
		// Lazy pre-order walk that finishes each root's subtree before moving to the next root.
		TreeTraverser<TreeNode> treeTraverser = TreeTraverser.using(nodes->nodes.getChildren());
		return FluentIterable.from(document.getRoots()).transformAndConcat(treeTraverser::preOrderTraversal);
	}

	public static Collection<ITreeNodeProxy> getParentNodes(ITreeNodeProxy node) {
		Deque<ITreeNodeProxy> out = new ArrayDeque<>();
		while(node != null) {
			// push adds at the head, so iteration runs root first and ends with node itself.
			out.push(node);
			node = node.getParent();
		}
		return out;
	}

	public static List<Integer> getNodePath(TreeNode node) {
		List<Integer> out = new ArrayList<>();
		TreeNode curr = node;
		while(true) {
			TreeNode parent = curr.getParent();
			if(parent == null) break;
			// Collected bottom-up, then reversed so the list reads from the root down; a root
			// gives an empty list.
			out.add(parent.getChildren().indexOf(curr));
			curr = parent;
		}
		Collections.reverse(out);
		return out;
	}

	public static List<TreeNode> getNodesByType(TreeDocument document, NodeType type) {
		Traverser<TreeNode> traverser = Traverser.forTree((t)->{
			// A match reports no children, so nothing beneath it is visited and nested nodes of
			// the same type are left out.
			if (t.getNodeType() == type) return List.of();
			return t.getChildren();
		});
		List<TreeNode> out = new ArrayList<>();
		for(TreeNode n:traverser.depthFirstPostOrder(document.getActiveRootNode())) {
			if(n.getNodeType() == type) out.add(n);
		}
		return out;
	}

}
