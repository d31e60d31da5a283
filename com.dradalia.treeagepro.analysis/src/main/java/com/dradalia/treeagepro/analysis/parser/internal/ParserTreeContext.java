package com.dradalia.treeagepro.analysis.parser.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;

import java.util.Objects;

/** Context for an engine being used to calculate a tree. */
public class ParserTreeContext
{
	private final TreeGlobalsCache treeGlobalsCache;

	public final AnalysisBase.CalcRequirements cr;

	private IAnalysisNodeProxy origStartNode;

	public final IdentifierTables identifiersTables;

	public ParserTreeContext(TreeGlobalsCache treeGlobalsCache,
			AnalysisBase.CalcRequirements cr)
	{
		this.treeGlobalsCache = treeGlobalsCache;
		// cr is required non-null. The identifier tables are read from the cache once, here.
		this.cr = Objects.requireNonNull(cr);
		identifiersTables = this.treeGlobalsCache.getIdentifierTables();
	}

	public TreeGlobalsCache getTreeGlobalsCache()
	{
		return treeGlobalsCache;
	}

	public void resetNode(IAnalysisNodeProxy startNode)
	{
		// Errors are reported against the last node passed here.
		origStartNode = startNode;
	}

	/**
	 * Returns the node reported for an error, which is the node the
	 * evaluation was started for.
	 */
	public IAnalysisNodeProxy getErrorNode()
	{
		return getOrigStartNode();
	}

	public IAnalysisNodeProxy getOrigStartNode()
	{
		return origStartNode;
	}

	public void clear()
	{
		// After clear, getErrorNode returns null until resetNode is called again.
		origStartNode = null;
	}
}
