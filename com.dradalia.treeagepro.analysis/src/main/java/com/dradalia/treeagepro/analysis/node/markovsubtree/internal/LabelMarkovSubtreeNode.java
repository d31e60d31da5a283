package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;

import java.util.List;

/**
 * {@link MarkovAnalysisNode} class specific to 
 * {@link NodeType#LABEL_NODE}. 
 */
public class LabelMarkovSubtreeNode extends MarkovSubtreeNodeImpl {
	
	public LabelMarkovSubtreeNode(TreeNode treeNodeParam,
			MarkovStateOrTransition markovAnalysisNodeParam,
			IAnalysisNodeProxy parentProxyParam) {
		super(treeNodeParam, markovAnalysisNodeParam, parentProxyParam);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void verifySubtree(AnalysisBase.CalcRequirements cr) {
		// Unlike the other node types, this does not return early when cr already holds an error.
		final List<IAnalysisNodeProxy> lst = getKids();
		//a label node must have exactly one branch
		if( lst.size() != 1 ) {
			CheckSums.errorMsg(cr, CheckSums.probErr.prob_labelErr, 
							   this, 0);
		}
		
		cr.getCurrMarkov().traverseCallback(this);
		
		//no branch to descend into; the error is already reported
		if( lst.isEmpty() )
			return;
		
		// Only the first branch is descended into. When a label node has several branches, the
		// error is reported and the remaining branches are never verified.
		MarkovSubtreeNodeImpl child = 
			(MarkovSubtreeNodeImpl)lst.get(0);
		if( cr.getCheckSumsData().oneGenOnly == false )
			child.verifySubtree(cr);

		return;
	}
}
