/*
 * Keyword _node_label, which yields the current tree node's trimmed label, or an empty string when
 * no node is given.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

public final class TreeNodeLabelKeyword extends TreeNodeKeyword {
	
	public TreeNodeLabelKeyword() {
		super("_node_label");
	}

	@Override
	public Integer getValue() {
		return 0;
	}

	@Override
	public String getValue(ITreeNodeProxy rowTreeNode) {
		return rowTreeNode == null ? "" : rowTreeNode.getTreeNodeMaster().getLabelTrimmed();
	}

}
