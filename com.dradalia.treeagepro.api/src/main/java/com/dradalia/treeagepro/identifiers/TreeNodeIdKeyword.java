/*
 * Keyword _node_id, which yields the numeric id taken from the current tree node's name id, or 0
 * when no node is given.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;

public final class TreeNodeIdKeyword extends TreeNodeKeyword {
	
	public TreeNodeIdKeyword() {
		super("_node_id");
	}

	@Override
	public Integer getValue() {
		return 0;
	}

	@Override
	public Integer getValue(ITreeNodeProxy rowTreeNode) {
		return rowTreeNode == null ? 0 : SemanticUtil.getIDFromNameID(rowTreeNode.getTreeNodeMaster().getNameID());
	}

}
