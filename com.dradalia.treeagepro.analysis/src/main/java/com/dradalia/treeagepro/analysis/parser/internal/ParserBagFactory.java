package com.dradalia.treeagepro.analysis.parser.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.ForAllTreeNodeProxies;

import java.util.Collections;
import java.util.List;

/** Manages parser object caching. */
public class ParserBagFactory
{
	public static final int DEFAULT_TREE_SIZE_REUSE_PARSEABLES = 500;

	private ParserBagFactory()
	{
	}

	private static void expandParserCache(AnalysisBase.CalcRequirements cr,
			IAnalysisNodeProxy nodeProxy, List<ParserBag> parserList, int size)
	{
		// The list may be shared across threads, so padding happens under its lock. New slots are
		// null and are filled on demand.
		synchronized (parserList)
		{
			while (parserList.size() < size)
			{
				parserList.add(null);
			}
		}
	}

	static class ClearParsersCallBack extends ForAllTreeNodeProxies.TreeNodeProxyActionFunc
	{
		@Override
		public boolean myMethodPre(IAnalysisNodeProxy nodeProxy)
		{
			// While we're at it, delete any old parse trees.
			ParserBagFactory.clearParserBags(nodeProxy);
			// For each node in the subtree, this disposes its bags and drops its parse trees and
			// tracker parseables.
			nodeProxy.clearParseTrees();
			nodeProxy.resetTrackerParseables();

			return false;
		}

		@Override
		public List<IAnalysisNodeProxy> getKids(IAnalysisNodeProxy nodeProxy)
		{
			// A node with no kids that doesn't need them yields an empty list, which stops the
			// descent there.
			if (nodeProxy.needKids() || nodeProxy.kidsCount() != 0)
			{
				return nodeProxy.getKids();
			}
			else
			{
				return Collections.emptyList();
			}
		}

	}

	/**
	 * Clear out any existing parsers in the subtree and the parse trees of
	 * the node's ancestors.
	 */
	public static void clearParsers(IAnalysisNodeProxy nodeProxy)
	{

		ForAllTreeNodeProxies.run(new ClearParsersCallBack(), nodeProxy, true);

		// Ancestors keep their bags, but their parse trees are cleared along with the shared
		// ParseableAnalyze cache.
		ParseableAnalyze.clearCache();
		// clear up the tree
		IAnalysisNodeProxy tmp = nodeProxy;
		while (tmp.getParentNode() != null)
		{
			tmp = tmp.getParentNode();
			tmp.clearParseTrees();
		}
	}

	public static void clearParserBags(IAnalysisNodeProxy nodeProxy)
	{
		ParserBagList parserBagList = nodeProxy.getParserBagList();
		if (parserBagList != null)
		{
			parserBagList.clearList();
		}
	}

	/**
	 * Fetches a parser from the cache if present, otherwise creates a new one.
	 * 
	 * @param nodeProxy Context for parser to be used to calculate a tree.
	 */
	public static ParserBag getParserBag(IAnalysisNodeProxy nodeProxy,
			AnalysisBase.CalcRequirements cr, String whatWasEvaluated)
	{
		final int threadIndex = getThreadIndex(cr);
		final List<ParserBag> prs = nodeProxy.getParserBagList()
				.getParserBags();

		// The list is indexed by thread index. It grows to threadIndex + 1 entries, for example 4
		// slots for index 3.
		if (threadIndex >= prs.size())
		{
			if (cr == null && cr == null)
			{
				cr = AnalysisBase.createDummyAnalysis().createCalcRequirements(
						nodeProxy.getTreeDocumentProxy());
			}
			expandParserCache(cr, nodeProxy, prs, threadIndex + 1);
		}

		ParserBag pr;
		synchronized (prs)
		{
			pr = prs.get(threadIndex);

			// A new bag starts with no error and the given description, so it is returned directly.
			if (pr == null)
			{
				pr = new ParserBag(cr, nodeProxy, whatWasEvaluated);
				prs.set(threadIndex, pr);
				return pr;
			}
		}

		// A reused bag is re-pointed at this node. With a null cr it keeps its previous context.
		if (cr != null)
		{
			ParserTreeContext context = cr.getTreeGlobalsCacheCurrent()
					.getParserTreeContext();
			context.resetNode(nodeProxy);
			pr.popParser(context, whatWasEvaluated);
		}

		// Any error left from earlier use is discarded on every fetch.
		pr.resetError();

		return pr;
	}

	/** Disposes any parser bag and removes it so a new one will be created on
	 * demand. */
	static void removeParserBag(IAnalysisNodeProxy nodeProxy,
			AnalysisBase.CalcRequirements cr)
	{
		int threadIndex = getThreadIndex(cr);
		final List<ParserBag> prs = nodeProxy.getParserBagList()
				.getParserBags();
		// A missing slot or empty slot is a no-op.
		if (threadIndex < prs.size() && prs.get(threadIndex) != null)
		{
			prs.get(threadIndex).setDisposed();
			prs.set(threadIndex, null);
		}
	}

	private static int getThreadIndex(AnalysisBase.CalcRequirements cr)
	{
		// A null cr or a non-positive index maps to slot 0. For example, -1 gives 0 and 3 gives 3.
		return (cr != null && cr.getThreadIndex() > 0) ? cr.getThreadIndex()
				: 0;
	}

}
