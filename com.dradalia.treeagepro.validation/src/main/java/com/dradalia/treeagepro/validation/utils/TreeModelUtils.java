/*
 * Static helpers for validating a tree. They find how many payoffs the chosen calculation method
 * needs, collect terminal or Markov nodes by depth-first recursion, and decide whether a string
 * value counts as ignored.
 */
package com.dradalia.treeagepro.validation.utils;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;

public class TreeModelUtils {

	public static int getMinNumPayoffs(TreePreferences pref) {
		int result = 0;

		PrefConst.CalcType calcType = pref.getCalculationMethod();
		// Calculation types 1 and 2 need two payoffs, 0 needs one, and 3 uses the maximum
		// attribute count from preferences; any other value leaves the result at 0.
		switch (calcType.getValue()) {
		case 1:
		case 2:
			result = 2;
			break;
		case 0:
			result = 1;
			break;
		case 3:
			result = pref.getMaxAttrToCalc();
			break;
		}
		return result;
	}

	public static void collectNonMarkovTerminalNodes(TreeNode node,
			List<TreeNode> accumulator) {
		// The search stops at a Markov node, so terminal nodes below one are never collected.
		if (node.getNodeType() == NodeType.MARKOV_NODE) {
			return;
		}
		if (node.getNodeType() == NodeType.TERMINAL_NODE) {
			accumulator.add(node);
			return;
		}

		for (TreeNode child : node.getChildren()) {
			collectNonMarkovTerminalNodes(child, accumulator);
		}
	}

	public static void collectMarkovNodes(TreeNode node,
			List<TreeNode> accumulator) {
		// The search keeps going below a Markov node, so nested Markov nodes are also collected,
		// each parent before its children.
		if (node.getNodeType().equals(NodeType.MARKOV_NODE)) {
			accumulator.add(node);
		}

		for (TreeNode child : node.getChildren()) {
			collectMarkovNodes(child, accumulator);
		}
	}

	/**
	 * This method allows different approaches to what is ignored/considered
	 * missing. At this moment we consider 0 and "" to be ignored values.
	 */
	public static boolean isIgnored(String value) {
		// Only the exact text "0" counts as zero, so "0.0" or " 0" is not ignored.
		if (StringUtil.isEmpty(value) || value.equals("0")) {
			return true;
		}
		return false;
	}

}
