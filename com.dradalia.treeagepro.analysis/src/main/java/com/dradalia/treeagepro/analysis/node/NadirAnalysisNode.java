/*
 * Decision node variant that reports its type as NADIR_NODE.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.model.tree.NodeType;

public class NadirAnalysisNode extends DecisionAnalysisNode{
	@Override
	public NodeType getType(){
		return NodeType.NADIR_NODE;
	}
}
