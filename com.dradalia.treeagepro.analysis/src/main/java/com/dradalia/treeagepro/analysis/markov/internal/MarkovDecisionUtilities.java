/*
 * Picks the optimal child of a Markov-subtree decision node for the current stage and tunnel. When
 * asked, it also records the given child in the decision's optimals cache if that child is
 * optimal. Simple analyses compare each child's cached future EV through the preferences' optOf.
 * Cost-effectiveness analyses take the optimal strategy's original order from CEDecisionInfoImpl.
 * Either way, the result is an index into the parent's children.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;

import java.util.List;

public final class MarkovDecisionUtilities
{
	/**
	 * Returns null on an existing error. When the CE path finds no optimum, the index stays 0 and
	 * the first child is returned.
	 */
	public static MarkovSubtreeNode getMarkovDecChoice(AnalysisBase.CalcRequirements cr,
			MarkovSubtreeNode child,
			boolean addToOptimals)
	{
		if (cr.isError())
		{
			return null;
		}

		MarkovSubtreeNode parentDec = (MarkovSubtreeNode) child.getParentNode();
		int whichKid = 0;

		// when expected value is the same, we only provide one best decision
		if (cr.isCE())
		{
			whichKid = addMarkovCEOptimal(cr, child, addToOptimals, parentDec);
		}
		else
		{
			whichKid = addMarkovSimpleOptimal(cr, child, addToOptimals, parentDec);
		}
		return (MarkovSubtreeNode) parentDec.getKids().get(whichKid);
	}

	/**
	 * The first loop folds the values through optOf; the second picks the last index whose value
	 * is very close to that optimum. With values [5, 7, 7] and a maximising optOf, the returned
	 * index is 2. A child at index 1 is still added to the optimals, because the membership test
	 * runs for every tied index.
	 */
	private static int addMarkovSimpleOptimal(AnalysisBase.CalcRequirements cr,
			MarkovSubtreeNode child,
			boolean addToOptimals,
			MarkovSubtreeNode parentDec)
	{
		int whichKid = 0;
		// Tunnel and stage are read from the identifier tables, whereas the CE path reads them
		// from getMarkovTunnel and getMarkovStage.
		int tunnel = cr.getTreeGlobalsCacheCurrent().getIdentifierTables().getTunnel();
		int markovStage = cr.getTreeGlobalsCacheCurrent().getIdentifierTables().getStage();
		int nKids = parentDec.getKids().size();
		double[] values = new double[nKids];
		int counter = 0;
		double curOpt = 0.0;

		for (IAnalysisNodeProxy p : parentDec.getKids())
		{
			MarkovSubtreeNode kid = (MarkovSubtreeNode) p;

			MarkovStateOrTransitionImpl stateImpl = (MarkovStateOrTransitionImpl) kid.getMarkovStateOrTransition();
			MarkovSubtreeOptimalsCache nodeOptCache = stateImpl.getMarkovSubtreeOptimalsCache(tunnel);
			values[counter] = nodeOptCache.getFutureEV(markovStage);
			curOpt = (counter == 0) ? values[counter] : cr.getPrefs().optOf(parentDec, curOpt, values[counter]);
			counter++;
		}
		MarkovSubtreeOptimalsCache markovSTOptimalsCache = parentDec.getNodeOptimalsCache(tunnel);

		for (int i = 0; i < nKids; i++)
		{
			if (cr.getTreeGlobalsCacheCurrent().VeryCloseEV(curOpt, values[i]))
			{
				whichKid = i;
				if (addToOptimals)
				{
					int childIndex = parentDec.getKids().indexOf(child);
					if (childIndex == whichKid)
					{
						List<IAnalysisNodeProxy> optimals = markovSTOptimalsCache.getOptimals();
						if (!optimals.contains(child))
						{
							optimals.add(child);
						}
					}
				}
			}
		}
		return whichKid;
	}

	/**
	 * The child is recorded only if it sits at the optimal strategy's original order. A null
	 * optimals list is skipped instead of created.
	 */
	private static int addMarkovCEOptimal(AnalysisBase.CalcRequirements cr, MarkovSubtreeNode child, boolean addToOptimals, MarkovSubtreeNode parentDec)
	{
		int whichKid = 0;
		Strategy opt = getCEOptimal(parentDec, cr);
		if (opt != null)
		{
			whichKid = opt.getOrigOrder();

			if (addToOptimals)
			{
				if (parentDec.getKids().indexOf(child) == whichKid)
				{
					TreeGlobalsCache tgc = cr.getTreeGlobalsCacheCurrent();
					MarkovSubtreeOptimalsCache markovSTOptimalsCache = parentDec.getNodeOptimalsCache(tgc.getMarkovTunnel());
					List<IAnalysisNodeProxy> optimals = markovSTOptimalsCache.getOptimals();
					if (optimals != null && !optimals.contains(child))
					{
						optimals.add(child);
					}
				}
			}
		}

		return whichKid;
	}

	/**
	 * Builds a new decision info object for the current stage and tunnel on every call, and
	 * returns null when it finds no optimum.
	 */
	private static Strategy getCEOptimal(MarkovSubtreeNode markovNode, AnalysisBase.CalcRequirements cr)
	{
		int markovStage = cr.getTreeGlobalsCacheCurrent().getMarkovStage();
		int tunnel = cr.getTreeGlobalsCacheCurrent().getMarkovTunnel();
		return new CEDecisionInfoImpl(markovNode, cr.getPrefs(), cr.getTreeGlobalsCacheCurrent(), markovStage, tunnel).getOptimal(cr, markovNode, null);
	}
}
