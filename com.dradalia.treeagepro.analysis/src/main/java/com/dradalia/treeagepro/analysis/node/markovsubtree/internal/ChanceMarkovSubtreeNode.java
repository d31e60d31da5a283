/*
 * Validates a chance node's branch probabilities inside a Markov subtree, stores them in each
 * child's per-tunnel cache, then recurses into the children. verifySubtree first reports the node
 * through the current Markov's traverseCallback. It then takes the coherent path (doCheckSums) or
 * the non-coherent path (doCheckSumsNonCoherent), chosen by isNonCoherent. Both paths run
 * storeBranchProbs, which fills the caches and records a sum on cr. The coherent path then
 * rechecks every cached value and their total within a 1e-6 tolerance.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;

/**
 * {@link MarkovAnalysisNode} proxy specific to {@link NodeType#CHANCE_NODE}. 
 */
public class ChanceMarkovSubtreeNode extends MarkovSubtreeNodeImpl {
	
	public ChanceMarkovSubtreeNode(TreeNode treeNodeParam,
			MarkovStateOrTransition markovAnalysisNodeParam,
			IAnalysisNodeProxy parentProxyParam) {
		super(treeNodeParam, markovAnalysisNodeParam, parentProxyParam);
		return;
	}

	/**
	 * Sums calcBranchProb over the ordinary children and allows at most one remainder child. With
	 * NORMALIZE coherency, the remainder takes 1 - sum when the sum is at most 1. Otherwise the
	 * other children's cached values are divided by the sum and the remainder gets 0. Example: 0.6
	 * and 0.9 plus a remainder give a sum of 1.5, so the caches become 0.4 and 0.6 and the
	 * remainder 0.
	 */
	private void storeBranchProbs(final AnalysisBase.CalcRequirements cr, boolean isVerify) {
		if( cr.isError() ) 
			return;
		
		// Every child must be a MarkovSubtreeNodeImpl, or this cast throws ClassCastException.
		List<MarkovSubtreeNodeImpl> lst = IterableUtil.mapList(getKids(),
			e->MarkovSubtreeNodeImpl.class.cast(e));
		
		double probSum = 0;
		MarkovSubtreeNodeImpl remainderNodeProxy = null;
		for( MarkovSubtreeNodeImpl e : lst ) {
			// A child with no probability expression counts as an ordinary branch, not a
			// remainder.
			if( e.getProbabilityParseable() == null || 
				e.getProbabilityParseable().isProbRemainder() == false ) {
				probSum += e.calcBranchProb(cr, 0);
				// Stops at the first failing branch, so later branches are not evaluated.
				if( cr.isError() )
					return;
			} else {
				// A second remainder is an error, because the leftover probability cannot go to
				// two branches.
				if( remainderNodeProxy != null ) {
					CheckSums.errorMsg(cr, CheckSums.probErr.prob_twoRemaindersErr, 
									   this, 0);
					return;
				}
				remainderNodeProxy = e;
			}
		}
		
		
		// The tunnel selects the cache slot written here, which must be the same slot that
		// doCheckSums and verifySubtree read back.
		int tunnel = cr.getTreeGlobalsCacheCurrent().getMarkovTunnel();
		
		//normalize or default
		if( getTreeNodeMaster().getProbCoherency() == FlexType.NORMALIZE ) {
			if( remainderNodeProxy != null && probSum <= 1 ) 
				remainderNodeProxy.setNodeCache(tunnel, 1 - probSum);
			else {
				for( MarkovSubtreeNodeImpl e : lst ) {
					// A zero sum skips the division and leaves the caches as they are, which
					// avoids dividing by zero.
					if( e != remainderNodeProxy && probSum != 0 )
						e.setNodeCache(tunnel, e.getNodeCache(tunnel) / probSum);
				}
				if( remainderNodeProxy != null )
					remainderNodeProxy.setNodeCache(tunnel, 0);
			}
			// The sum stays unset only on the non-verify path when every branch is zero and there
			// is no remainder.
			if( isVerify || probSum != 0 || remainderNodeProxy != null )
				cr.setProbSum(1);
		} else {
			//remain (default)
			if( remainderNodeProxy != null ) {
				// The remainder can go negative. For example, 0.7 and 0.5 leave -0.2, and because
				// the sum exceeds 1 no prob sum is recorded here.
				remainderNodeProxy.setNodeCache(tunnel, 1 - probSum);
				if( probSum <= 1 )
					cr.setProbSum(1);
			} else {
				// Outside verification, a zero total with no remainder is recorded as negative
				// infinity rather than 0.
				if( isVerify == false && probSum == 0 )
					cr.setProbSum(Double.NEGATIVE_INFINITY);
				else
					cr.setProbSum(probSum);
			}
		}
		
		return;
	}
	
	/**
	 * stores the branch probabilities, then reports an error if any branch
	 * is out of range or the branches don't sum to one.
	 * 
	 * @param cr
	 */
	private void doCheckSums(final AnalysisBase.CalcRequirements cr) {
		// A chance node with no branches is rejected before any probability is evaluated.
		if( getKids().isEmpty() ) {
			CheckSums.errorMsg(cr, CheckSums.probErr.prob_noBranchesErr, this, 0);
			return;
		}
		
		int tunnel = cr.getTreeGlobalsCacheCurrent().getMarkovTunnel();
		
		// Passing true makes a normalized node report a sum of 1 even when every branch is zero.
		storeBranchProbs(cr, true);
		if( cr.isError() ) 
			return;

		double probSum = 0;
		for( IAnalysisNodeProxy e : getKids() ) {
			MarkovSubtreeNode subtree = (MarkovSubtreeNode)e;
			double prob = subtree.getNodeCache(tunnel);
			// The value passed is 1 - prob, so a cached -0.2 is reported as 1.2.
			if( prob < -1e-06 ) {
				CheckSums.errorMsg(cr, CheckSums.probErr.prob_remainErr, 
								   subtree, 1 - prob);
				return;
			}
			if( prob > 1.000001 ) { 
				CheckSums.errorMsg(cr, CheckSums.probErr.prob_indivErr, 
								   subtree, prob);
				return;
			}
			
			probSum += prob;
		}
		
		// The total is accepted only within 1 ± 1e-6.
		if( probSum > 1.000001 || 
			probSum < 0.999999 ){
			CheckSums.errorMsg(cr, CheckSums.probErr.prob_sumErr, 
							   this, probSum);
		}
		return;
	}
	
	/**
	 * stores the branch probabilities without checking that they sum to one.
	 * 
	 * @param cr
	 */
	public void doCheckSumsNonCoherent(AnalysisBase.CalcRequirements cr) {
		// Starts from 0 so that the cases where storeBranchProbs sets no sum report 0.
		cr.setProbSum(0);
		
		storeBranchProbs(cr, false); 
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void verifySubtree(final AnalysisBase.CalcRequirements cr) {
		if( cr.isError() ) 
			return;
		
		cr.getCurrMarkov().traverseCallback(this);

		// NORMALIZE and ALLOW always take the non-coherent path. DEFAULT follows the check-sums
		// setting.
		if( isNonCoherent(cr) ) 
			doCheckSumsNonCoherent(cr);
		else
			doCheckSums(cr);
		
		double probMin = 
			cr.getMarkovInfoData().markovStateProbMin();
		if( cr.getCheckSumsData().oneGenOnly == false ) {
			for( IAnalysisNodeProxy e : getKids() ) {
				MarkovSubtreeNode subtree = (MarkovSubtreeNode)e;
				int tunnel =
							cr.getTreeGlobalsCacheCurrent().getMarkovTunnel();
				// With extendedReport on, every branch is verified. Otherwise branches cached
				// below the Markov state minimum are skipped.
				if( cr.getMarkovInfoData().extendedReport || 
					subtree.getNodeCache(tunnel) >= probMin )
					subtree.verifySubtree(cr);
			}
		}
		return;
		
	}

	/* (non-Javadoc)
	 * @see com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode#isNonCoherent(com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements)
	 */
	@Override
	public boolean isNonCoherent(AnalysisBase.CalcRequirements cr) {
		// NORMALIZE counts as non-coherent, so normalized nodes are never checked for a sum of
		// one.
		boolean tn = false;
		switch( getTreeNodeMaster().getProbCoherency() ) {
			case DEFAULT: tn = cr.getCheckSumsData().isAllowNonCoherentProbs();
						  break;
			case ALLOW:   tn = true;
						  break;
			case NORMALIZE: tn = true;
						  break;
			case NOT_ALLOW: tn = false;
						  break;
			default:      tn = false;
			break;
		}
		return tn;
	}
}
