package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.LogicAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;

import java.util.List;

/**
 * Works with {@link AnalysisNode}s rather than node proxies.
 */
public class PathProb extends AnalysisBase
{
    /**
     * Calculate branch probability for a TreeNode.
     */
    public static double getBranchProbability(TreeNode node)
    {
        // Finds the analysis node for node and returns that node's own branch probability, not a
        // product along its path.
        AnalysisNode workingNode = TreeNodeProxyUtilities.getAnalysisNode(node);
        CalcRequirements cr = workingNode.setCalcReq(null);
        PathProb pb = new PathProb(cr);
        return pb.getBranchProb(workingNode, node);
    }

    public PathProb(CalcRequirements calcRequirements)
    {
        super();
        cr = calcRequirements;
        setErrorData(cr.getErrorData());
    }

	public double getBranchProb()
	{
		return result;
	}

    public AnalysisNode getAnalysisNode()
    {
        return null;
    }

	/**
	 * True only when parent has an optimals list that lacks p. A null list treats every child as
	 * optimal.
	 */
	private boolean isNOTOptOneGen(AnalysisNode parent, IAnalysisNodeProxy p)
	{
		List<? extends IAnalysisNodeProxy> optimals = parent.getNodeCache().getOptimals();
		if (optimals != null && !optimals.contains(p))
			return true;
		return false;
	}
	/** the first child is the node as passed into the method, not the parent */
	protected boolean inOptimalPath( AnalysisNode child, boolean ancestors )
	{
		AnalysisNode parent = child.getParentNode();
		setErrorData(cr.getErrorData());
		while ( parent != null )
		{
			// Only decision, logic and nadir parents can exclude a child. Chance and Markov
			// parents never do.
			switch (parent.getType() )
			{
			case LOGIC_NODE:
			case NADIR_NODE:
			case DECISION_NODE:
				if ( isNOTOptOneGen(parent, child ) ) // not optimal
					return false;
				break;
			case MARKOV_NODE:
			case CHANCE_NODE:
				// nothing to do here
				break;
			case TIME_NODE:
				throw new UnsupportedOperationException("Time node is not supported yet");
			default:
				// nothing to do here
				break;
			}

			// With ancestors false, only the immediate parent is checked.
			if (!ancestors)
				break;

			child = parent;
			parent = parent.getParentNode();
		}
		return true;
	}

	protected double getBranchProb(AnalysisNode root, TreeNode node)
	{
		if(cr.isError())
			return 0D;

            IAnalysisNodeProxy leaf = AnalysisNodeImpl.findProxyNodeInSubtree(node, root);
            return leaf.evalProb(cr, false);
	}
	/**
	 * returns the path prob between the root and the node;
	 * @param node the node to make the path to
	 * @param root the root to start the path at; Usually you
	 *   would pass in root.  But, for e.g., when analyzing a subtree in the optimal
	 *   path.
	 * @return the probability
	 */
	public double getPathProbBetween(AnalysisNode node, AnalysisNode root, boolean checkOptimal)
	{
		if(cr.isError())
			return 0.;

		double prob = 1.;

		// optimality is only checked from the tree's own root or when rollback is on
		if ( checkOptimal )
			checkOptimal = root.getParentNode() == null || node.getTreeDocumentProxy().isRollbackOn();

		// Walks up from node to root, excluding root itself, and multiplies only the probabilities
		// of chance-node children. Example: a chance branch of 0.4, then a decision, then a chance
		// branch of 0.5 gives 0.2.
		AnalysisNode currNode = node;
		AnalysisNode parent = node.getParentNode();
		while (!cr.isError() && parent != null && currNode != root )
		{
			if ( checkOptimal && ! inOptimalPath( currNode, false ) )
				return 0.;

			switch (parent.getType() )
			{
			case LOGIC_NODE:
				// Under a logic node, only the branch the logic selects has any probability.
				LogicAnalysisNode lparent = (LogicAnalysisNode)parent;
				if ( currNode != lparent.getLogicChoice(cr) )
					return 0.;
				break;
			case TIME_NODE:
				throw new UnsupportedOperationException("Time node is not supported yet");
			case CHANCE_NODE:
				prob = prob * currNode.evalProb(cr, false);
				break;
			case DECISION_NODE:
			case NADIR_NODE:
			case TERMINAL_NODE:
			case MARKOV_NODE:
			default:
				break;
			}
			currNode = parent;
			parent = parent.getParentNode();
		}
		return prob;
	}

	private final CalcRequirements cr;
	private double result;
}
