/*
 * Evaluates expression text at a tree node within an analysis rooted at an AnalysisNode. The node
 * proxy to parse at is either supplied or found lazily in the root's subtree. Each call parses
 * through a ParserBag from ParserBagFactory, or, when analysis data is missing or the tolerance
 * check is bypassed, through a standalone Evaluator built from the tree node's identifier tables.
 * evaluateReward instead recurses over the analysis tree and forms a probability-weighted sum of
 * the expression's values. Only evaluate(String) records error data for getErrorData.
 */
package com.dradalia.treeagepro.analysis.node.proxy;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.util.CalculationErrorData;

public class NodeEvaluator
{
	private final TreeNode treeNode;
	private final AnalysisNode analysisRoot;
	/**
	 * Resolved lazily by initRealNode when the single-argument constructor is used.
	 */
	private IAnalysisNodeProxy realNode;
	private CalculationErrorData errorData;
	
	public NodeEvaluator( AnalysisNode analysisNode, TreeNode node, IAnalysisNodeProxy analysisNodeProxy )
	{
		this.analysisRoot = analysisNode;
		this.treeNode=node;
		this.realNode = analysisNodeProxy;
	}

	/**
	 * Targets the root node itself; realNode stays null until initRealNode resolves it to
	 * analysisData.
	 */
	public NodeEvaluator( AnalysisNode analysisData)
	{
		this.analysisRoot = analysisData;
		treeNode= analysisData.getTreeNodeMaster();
	}

	public Object evaluate(String exp)
	{
		initRealNode();
		ParserBag pb = ParserBagFactory.getParserBag( realNode, null,
					NodeStrings.whatString( NodeStrings.PWhat.pwhat_givenText ));

		AnalysisNodeCalculationData analysisData = analysisRoot.getAnalysisData();
		// With analysis data but no calc requirements, the bag's context globals are reset from
		// the root.
		if ( analysisData != null && analysisData.getCalcReq() == null )
			pb.resetContextGlobals( analysisRoot );

		// With calc requirements present, their error flag is cleared and cache linking is turned
		// off before parsing.
		if ( analysisData != null && analysisData.getCalcReq() != null )
		{
			analysisData.getCalcReq().getErrorData().setError( false );
			analysisData.getCalcReq().setLinkCaches( false );
		}
		pb.setWhatWasEvaluated(NodeStrings.whatString( NodeStrings.PWhat.pwhat_givenText ));
		// Cleared before parsing so that getErrorData reflects only this call.
		errorData = null;
		Object result = pb.parse( exp );
		if ( pb.isError() )
		{
			// After the error is shown, its details and the evaluated node are kept in a new
			// errorData, and the context's error flag is cleared.
			pb.showError( pb.getContext().cr, false, null, exp );
			errorData = new CalculationErrorData( pb.getContext().cr.getErrorData().getErrorDetails() );
			errorData.getErrorNodes().add( realNode.getTreeNodeMaster() );
			pb.getContext().cr.getErrorData().setError( false );
		}
		return result;
	}

	private void initRealNode()
	{
		// Uses the root itself when the tree node is the root's master, which avoids a subtree
		// search.
		if (realNode == null)
			realNode = (treeNode == analysisRoot.getTreeNodeMaster()) ? analysisRoot :
					AnalysisNodeImpl.findProxyNodeInSubtree(treeNode, analysisRoot);
	}


	public double evaluateNumeric( String exp, boolean ignoreEngineCheckForToleranceLevels,
											 AnalysisBase.CalcRequirements calcRequirements)
	{
		// Unboxes the Double produced by the numeric branch of the four-argument evaluate.
		return (Double)evaluate(exp, ignoreEngineCheckForToleranceLevels, calcRequirements, true);
	}

	public Object evaluate(String exp, boolean ignoreEngineCheckForToleranceLevels,
								 AnalysisBase.CalcRequirements calcRequirements)
	{
		return evaluate(exp, ignoreEngineCheckForToleranceLevels, calcRequirements, false);
	}

	public Object evaluate(String exp, boolean ignoreEngineCheckForToleranceLevels,
								 AnalysisBase.CalcRequirements calcRequirements, boolean bNumeric)
	{
		Object retobj;
		// Without analysis data (or when asked to), evaluate directly against the tree node
		if ( ignoreEngineCheckForToleranceLevels || analysisRoot.getAnalysisData() == null )
		{
			// Fresh identifier tables and a new Evaluator are built for each call. The globals
			// context is the current one from calcRequirements, or null when none are given.
			ParserIdentifierTables pt = TreeNodeProxyUtilities.newIdentifierTables( treeNode );
			Evaluator parser = Evaluator.create( treeNode, pt.getNumericFormattingHelper() );
			TreeGlobalsCache context = calcRequirements == null ? null : calcRequirements.getTreeGlobalsCacheCurrent();
			if (bNumeric)
				retobj = parser.evaluateNumeric( exp, pt, context );
			else
				retobj = parser.evaluate( exp, pt, context );
		}
		else
		{
			initRealNode();
			IAnalysisNodeProxy startNode = realNode;
			if ( calcRequirements == null )
				calcRequirements = analysisRoot.setCalcReq( null );
			
			// Parses at treeNode's analysis node. Errors here are only shown;
			// getErrorData reflects evaluate(String) alone.
			ParserBag pb = ParserBagFactory.getParserBag( startNode, calcRequirements,
						"Expression at node: " + startNode.getLabelTrimmed() );
			// The parseDouble result is boxed so that both modes share the Object return type.
			retobj = bNumeric ?
					Double.valueOf( pb.parseDouble( exp ) ) : pb.parse( exp );
			if ( pb.isError() )
			{
				pb.showError( exp );
			}
		}

		return retobj;
	}
	
	public CalculationErrorData getErrorData()
	{
		return errorData;
	}

	public double evaluateReward( String exp, AnalysisBase.CalcRequirements calcReq )
	{
		return evaluateReward( exp, calcReq, analysisRoot );
	}

	/* Leaves and Markov nodes are evaluated directly; other nodes sum their children weighted by branch probability */
	private double evaluateReward( String exp, AnalysisBase.CalcRequirements calcReq, AnalysisNode analysisNode )
	{
		double rslt=0;
		// Example: a node with two leaf children at branch probabilities 0.3 and 0.7, whose
		// expression values are 10 and 20, yields 0.3*10 + 0.7*20 = 17. A Markov node is parsed as
		// a whole, and its children are not recursed into.
		if ( analysisNode.getKids().size() == 0  || analysisNode instanceof MarkovAnalysisNode  )
		{
			ParserBag pb = ParserBagFactory.getParserBag( analysisNode, calcReq,
							"Expression \"" + exp + "\" at node: " + analysisNode.getLabelTrimmed() );
			rslt = pb.parseDouble( exp );
		}
		else
		{
			for ( IAnalysisNodeProxy child : analysisNode.getKids() )
			{
				// Each child is cast to AnalysisNode, so every child proxy must be one. Its weight
				// is the current branch probability from its analysis data.
				rslt += evaluateReward( exp, calcReq, (AnalysisNode)child ) *
							((AnalysisNode)child).getAnalysisData().getBranchProbNow();
			}
		}
		
		return rslt;
	}

}
