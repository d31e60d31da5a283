package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

/**
 * A keyword which is evaluated in the current TreeNode context
 * e.g. _state_index, _strategy, _node_id, _node_label
 */
public abstract class TreeNodeKeyword extends TreeSpecialKeyword {
	
	/**
	 * Subclasses give the context value in getValue(rowTreeNode). In every subclass shown, the
	 * no-argument getValue returns 0.
	 */
	protected TreeNodeKeyword(String name) {
		super(name);
	}

	/**
	 * Return the current value of this keyword in the current TreeNode context.
	 * 
	 * @param rowTreeNode the TreeNode to be evaluated, or null
	 * @return the value of this keyword for the given TreeNode
	 */
	public abstract Object getValue(ITreeNodeProxy rowTreeNode);
}
