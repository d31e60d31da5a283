/*
 * Turns a logic node in a Markov subtree into a one-hot choice. Exactly one branch gets
 * probability 1 in the current tunnel's cache and every other branch gets 0. getLogicChoice walks
 * the branches in order and picks the first one whose parsed expression is positive. If none is
 * positive, it falls back to the remainder branch, else the last parsed one. verifySubtree then
 * records a sum of 1 and recurses into the children much as a chance node does.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.util.NodeStrings;

/**
 * {@link MarkovAnalysisNode} proxy specific to 
 * {@link NodeType#LOGIC_NODE}. 
 */
public class LogicMarkovSubtreeNode extends MarkovSubtreeNodeImpl {
	
	public LogicMarkovSubtreeNode(TreeNode treeNodeParam,
			MarkovStateOrTransition markovAnalysisNodeParam,
			IAnalysisNodeProxy parentProxyParam) {
		super(treeNodeParam, markovAnalysisNodeParam, parentProxyParam);
	}

	/**
	 * 
	 * @param cr
	 * @return the first branch whose expression is positive, else the 
	 * remainder or last branch; on error, the branch that failed
	 */
	private MarkovSubtreeNode getLogicChoice(AnalysisBase.CalcRequirements cr) {
		
		// The tunnel picks which cache slot the 0 and 1 values are written to.
		int tunnel = cr.getTreeGlobalsCacheCurrent().getMarkovTunnel();
		
		MarkovSubtreeNodeImpl subtree = null, remainderBranch = null,
			  lastBranch = null;
		for( IAnalysisNodeProxy e : getKids() ) {
			MarkovSubtreeNodeImpl branchProxy = (MarkovSubtreeNodeImpl)e;
			branchProxy.setNodeCache(tunnel, 0); //unchosen branches stay at zero
						
			// Once a branch is chosen, later branches are only zeroed and their expressions are
			// never parsed.
			if( subtree == null ) {
				if( branchProxy.getProbabilityParseable() == null ) {
					// The error names the branch by its trimmed label, or by its name ID when the
					// label is empty.
					String name = (branchProxy.getTreeNodeMaster().
								   getLabelTrimmed().isEmpty() ? 
								   branchProxy.getTreeNodeMaster().getNameID() 
								   : branchProxy.getTreeNodeMaster().
								   			getLabelTrimmed());
					String msg = Messages.bind(Messages.absent_logic_expression, name);
					cr.setError(msg, branchProxy.getTreeNodeMaster());
					return branchProxy;
				}
		
				if( branchProxy.getProbabilityParseable().isProbRemainder() ) {
					// A second remainder branch is passed to evalProb and returned at once,
					// without choosing a branch.
					if( remainderBranch != null ) { 
						branchProxy.evalProb(cr, false);
						return branchProxy;
					} else
						remainderBranch = branchProxy;
					
				} else {
					lastBranch = branchProxy;
					ParserBag bag = ParserBagFactory.getParserBag(branchProxy, 
							cr, NodeStrings.whatString(NodeStrings.PWhat.pwhat_logicParse));
					double prob = bag.parseDouble(branchProxy.getProbabilityParseable());
					if( bag.isError() ) {
						bag.showError(branchProxy.getProbabilityParseable().getValue());
						return branchProxy;
					}
		
					// Only a strictly positive value selects. For example, expressions evaluating
					// to 0, 2 and 5 choose the second branch.
					if( prob > 0 )
						subtree = branchProxy;
				}
			}
			// Any error recorded on cr during this branch ends the scan early.
			if( cr.isError() )
				break;
		}
		
		//if no expression was positive, fall back to the remainder, else the
		//last parsed branch
		if( subtree == null ) {
			subtree = (remainderBranch != null ? remainderBranch : lastBranch);
		}
		
		// The first branch always either returns or sets the remainder or last branch, so this is
		// reached only when there are no branches.
		if( subtree == null ) {
			if( cr.isError() == false )
				CheckSums.errorMsg(cr, CheckSums.probErr.prob_noBranchesErr, this, 0);
			return null;
		}
		
		subtree.setNodeCache(tunnel, 1);
		
		return subtree;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void verifySubtree(final AnalysisBase.CalcRequirements cr) {
		if( cr.isError() ) 
			return;

		cr.getCurrMarkov().traverseCallback(this);
		// The returned branch is ignored here; the choice lives in the node caches.
		getLogicChoice(cr);
		
		// The sum is 1 because exactly one branch holds 1 and the rest hold 0.
		if( cr.isError() == false )
			cr.setProbSum(1);

		if( cr.getCheckSumsData().oneGenOnly == false ) {
			double probMin = 
				cr.getMarkovInfoData().markovStateProbMin();
			for( IAnalysisNodeProxy e : getKids() ) {
				MarkovSubtreeNode subtree = (MarkovSubtreeNode)e;
				int tunnel =
				  cr.getTreeGlobalsCacheCurrent().getMarkovTunnel();
				// Unless extendedReport is on, unchosen branches cached at 0 are skipped whenever
				// the Markov state minimum is above 0.
				if( cr.getMarkovInfoData().extendedReport || 
					subtree.getNodeCache(tunnel) >= probMin )
					subtree.verifySubtree(cr);
			}
		}
		return;	
	}
}
