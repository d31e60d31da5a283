/*
 * Keyword _state_index, which yields the Markov state index of the current tree node. It falls
 * back to 0 when no node is given or the node has no index.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;

public final class TreeNodeStateIndexKeyword extends TreeNodeKeyword {
	
	public TreeNodeStateIndexKeyword() {
		super("_state_index");
	}

	@Override
	public Integer getValue() {
		return 0;
	}

	@Override
	public Integer getValue(ITreeNodeProxy rowTreeNode) {
		return rowTreeNode == null ? 0 : MarkovStructuralUtil.getStateIndex(rowTreeNode).orElse(0);
	}

}
