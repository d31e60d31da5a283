/*
 * Decision-node proxy in a Markov subtree that adds nothing to MarkovSubtreeNodeImpl; its
 * constructor hands the tree node, Markov state or transition, and parent proxy straight to it.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;

/**
 * {@link MarkovAnalysisNode} proxy specific to 
 * {@link NodeType#DECISION_NODE}. 
 */
public class DecisionMarkovSubtreeNode extends MarkovSubtreeNodeImpl {
	
	public DecisionMarkovSubtreeNode(TreeNode treeNodeParam,
			MarkovStateOrTransition markovAnalysisNodeParam,
			IAnalysisNodeProxy parentProxyParam) {
		super(treeNodeParam, markovAnalysisNodeParam, parentProxyParam);
	}
}
