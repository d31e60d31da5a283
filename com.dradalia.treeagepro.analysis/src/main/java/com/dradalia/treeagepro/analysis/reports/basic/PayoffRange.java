/*
 * Finds the lowest and highest payoffs reachable below a node. It recurses to every terminal and
 * Markov node, rolls back its EV and widens a running range. In cost-effectiveness mode cost and
 * effect get separate ranges, and cost is kept in the same fields as the plain EV range. Childless
 * non-terminal nodes go to handleError, which follows the unterminated-paths setting. The whole
 * walk runs in the constructor.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.util.CalculationErrorData;

public final class PayoffRange extends AnalysisBase
{
	public PayoffRange(AnalysisNode myInputNode, CalcRequirements calcRequirements)
	{
		super();
		node = myInputNode;
		firstTime = true;
		lowEffect = 0;
		low = 0;
		highEffect = 0;
		high = 0;

		cr = node.setCalcReq(calcRequirements);
		cr.preCalcChecks(node);
		setErrorData(cr.getErrorData());

		eachNode(node);
	}

	public AnalysisNode getAnalysisNode()
	{
		return node;
	}

	private void eachNode(AnalysisNode nd)
	{
	    switch (nd.getType())
		{
		case MARKOV_NODE:
		case TERMINAL_NODE:
			nd.calcSubtreeEVs(cr);
			EVStore eve = nd.getEVStore();
			if( cr.isError() )
			{
				handleError(nd);
			}
			else if ( cr.isCE() )
			{
				recordHiLoCE(eve.getCost(), eve.getEff());
			}
			else
			{
				recordHiLo(eve.getEV());
			}
			break;

		case CHANCE_NODE:
		case DECISION_NODE:
		case LOGIC_NODE:
		case NADIR_NODE:
		case TIME_NODE:
		default:
			// A non-terminal node with no children is an unterminated path.
			if (!nd.getKids().isEmpty())
			{
				for (IAnalysisNodeProxy child : nd.getKids())
					eachNode((AnalysisNode) child);
				break;
			}
			handleError(nd);
			break;
		}
	}

    private void handleError(AnalysisNode nd)
    {
		switch (cr.getUnterminatedPaths())
		{
		// Records zero cost and effect; because low and high are shared, this also pulls a plain
		// EV range toward 0.
		case returnZero:
			recordHiLoCE(0., 0.);
			break;
		case errorDefault:
			// If no error is recorded yet, a no-branches error is logged for this node; other
			// unterminated-path settings record nothing.
			if (!cr.isError())
				CheckSums.errorMsg(cr, CheckSums.probErr.prob_noBranchesErr, nd, 0);
			break;
		}
    }

	private void recordHiLo(double value)
	{
		if (firstTime)
		{
			low = high = value;
			firstTime = false;
		}
		else
		{
			// The first value sets both ends, and after that low ≤ high, so one else-if suffices,
			// e.g. 5, 2, 9 gives low 2 and high 9.
			if (value > high)
				high = value;
			else if (value < low)
				low = value;
		}
	}

	private void recordHiLoCE(double cost, double effect)
	{
		if (firstTime)
		{
			low = high = cost;
			lowEffect = highEffect = effect;
			firstTime = false;
		}
		else
		{
			if (cost > high)
				high = cost;
			else if (cost < low)
				low = cost;
			if (effect > highEffect)
				highEffect = effect;
			else if (effect < lowEffect)
				lowEffect = effect;
		}
	}

	public double getHigh()
	{
		return high;
	}
	public double getLow()
	{
		return low;
	}
	public double getHighEffect()
	{
		return highEffect;
	}
	public double getHighCost()
	{
		return high;
	}
	public double getLowEffect()
	{
		return lowEffect;
	}
	public double getLowCost()
	{
		return low;
	}

	public CalculationErrorData getErrorData()
	{
		return cr.getErrorData();
	}

	//
	//	M E M B E R S
	//
	private final AnalysisNode node;
	private final CalcRequirements cr;
	private double high, low, highEffect, lowEffect;
	private boolean firstTime;
}
