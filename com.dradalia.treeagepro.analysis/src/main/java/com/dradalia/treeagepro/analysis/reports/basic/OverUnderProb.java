/*
 * Splits the probability of the outcomes below a node into the part whose value lies above a
 * target and the part at or below it. OverUnderParams holds the node, the target and the boundary
 * rule, either given directly or read from a stored analysis, and running it constructs
 * OverUnderProb. The constructor does all the work: it binds calculation requirements to the node,
 * rolls back subtree EVs, then walks the subtree. At each terminal or Markov node it adds that
 * node's path probability to overProb or underProb. The text and report getters only read those
 * totals.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.ForAllTreeNodeProxies;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.List;

/**
 * Works with {@link AnalysisNode}s rather than node proxies.
 */
public class OverUnderProb extends AnalysisBase
{
	public static class OverUnderParams extends BaseAnalysisParams
	{
		public OverUnderParams(AnalysisNode root, double value, boolean includeTarget, CalcRequirements calcRequirements)
		{
			super(root);
			this.root = root;
			userTargetValue = value;
			includeTargetUnder = includeTarget;
			calcReq = calcRequirements;
		}

		public OverUnderParams(StoredAnalysisPrefs.StoredAnalysis analysisDoc, TreeDocumentProxy tdp, CalcRequirements calcRequirements)
		{
			super(analysisDoc, tdp);
			calcReq = calcRequirements;
			ImmutableMap<String, String> properties = analysisDoc.getMap();
			String rootPath = StoredAnalysisPrefs.getRequiredProperty(properties, "node"); //$NON-NLS-1$
			// The stored node path is resolved from the tree's root analysis node; all three
			// properties are required and use the keys that storeNewAnalysisInternal writes.
			root = (AnalysisNode)TreeNodeProxyUtilities.readPathToNode(tdp.getRootAnalysisNode(), rootPath);
			userTargetValue = StoredAnalysisPrefs.getRequiredDoubleProperty(properties, "targetValue"); //$NON-NLS-1$
			includeTargetUnder = StoredAnalysisPrefs.getRequiredBooleanProperty(properties, "includeTargetInLowerRange"); //$NON-NLS-1$
		}

		@Override
		public StoredAnalysisPrefs.AnalysisType getAnalysisType()
		{
			return StoredAnalysisPrefs.AnalysisType.AOVERUNDER;
		}

		@Override
		protected AnalysisBase runInternal()
		{
			return new OverUnderProb(this, calcReq);
		}

        @Override
		public void storeNewAnalysisInternal()
		{
			// Requires a non-empty selection; the first selected node's path is written relative
			// to the tree root so the stored-analysis constructor can read it back.
			String nodepath = TreeNodeProxyUtilities.writePathToNode((IAnalysisNodeProxy)getSelection().get(0), getTree().getRootAnalysisNode(), true);
			toStoredAnalysis.setMap(ImmutableMap.of("node", nodepath, //$NON-NLS-1$
					"targetValue", Double.toString(userTargetValue), //$NON-NLS-1$
					"includeTargetInLowerRange", Boolean.toString(includeTargetUnder))); //$NON-NLS-1$
		}

		public static AbstractSummary getSummary(List<String> errors)
		{
			// Describes the three stored properties through addIfList and returns an empty
			// summary.
			AbstractSummary.addIfList(errors, "node=path (examples: \"$\", \"$2\", \"$1,2,3\")"); //$NON-NLS-1$
			AbstractSummary.addIfList(errors, "targetValue=number"); //$NON-NLS-1$
			AbstractSummary.addIfList(errors, "includeTargetInLowerRange=true|false"); //$NON-NLS-1$
			return new AbstractSummary();
		}

		public final AnalysisNode root;
		public final double userTargetValue;
		public final boolean includeTargetUnder;
		private final CalcRequirements calcReq;
	}

	public OverUnderProb(OverUnderParams myParams, CalcRequirements calcRequirements)
	{
		super();
		params = myParams;
		analysisNode = params.root;
		// setCalcReq returns the requirements actually used. The error data and PathProb share
		// them, so once a calculation error is set, path probabilities come back as 0.
		cr = analysisNode.setCalcReq(calcRequirements);
		setErrorData(cr.getErrorData());
		pathProb = new PathProb(cr);
		go();
	}

	public AnalysisNode getAnalysisNode()
	{
		return analysisNode;
	}

	private void overUnderProc(AnalysisNode currAnalysisNode, OverUnderParams callParams)
	{
		int comp = 0;

		switch (currAnalysisNode.getType() )
		{
		case TERMINAL_NODE:
		case MARKOV_NODE:
			double ev = currAnalysisNode.getEVStore().getEV();
			// With target 10 and ev 10: if the target belongs to the lower range, 10 > 10 fails
			// and the outcome counts as under; otherwise the very-close check makes it over.
			if ( ev > callParams.userTargetValue || (!callParams.includeTargetUnder && cr.getTreeGlobalsCacheCurrent().VeryCloseEV(ev, callParams.userTargetValue)))
				comp = 1;
			else // the else is needed because it could be over if they are very close
				comp = 0;
			// Multiplies chance-branch probabilities up to the analysed node. The result is 0 off
			// the optimal path (when that is checked) or where a logic node chose another branch,
			// so such outcomes add nothing.
			double pp = pathProb.getPathProbBetween( currAnalysisNode, analysisNode, true );
			if ( comp == 1 )
				overProb += pp;
			else
				underProb += pp;
			break;

		default:
			//nothing to do
			break;
		}
	}

	private void go()
	{
		analysisNode.calcSubtreeEVs(cr);
		// keepGoing always returns true, and params comes back to myMethod as its second argument.
		ForAllTreeNodeProxies.run(new ForAllTreeNodeProxies.OptimalSubtreeActionFunc()
		{
			public void myMethod(AnalysisNode subject, Object uniqVar2)
			{
				overUnderProc(subject, (OverUnderParams)uniqVar2);
			}
			public boolean keepGoing()
			{
				return true;
			}
		}, analysisNode, params, true);
	}

	public String getOverText()
	{
		// The wording follows the boundary rule: when the target counts as under, the upper range
		// is strictly above it.
		if ( params.includeTargetUnder )
			return Messages.OverUnderProb_ProbabilityAbove + params.userTargetValue;
		return Messages.OverUnderProb_ProbabilityAtOrAbove + params.userTargetValue;
	}

	public double getOverProb()
	{
		return overProb;
	}

	public String getUnderText()
	{
		if ( params.includeTargetUnder )
			return Messages.OverUnderProb_ProbabilityAtOrBelow + params.userTargetValue;
		return Messages.OverUnderProb_ProbabilityBelow + params.userTargetValue;
	}

	public double getUnderProb()
	{
		return underProb;
	}

	public String getReport()
	{
		CalculationErrorData errData = getErrorData();
		// On a calculation error the report is only the error details, not the totals.
		if (errData != null && errData.isError())
			return errData.getErrorDetails();

		String out = Messages.BasicEVTests_OverUnder + "\n"; //$NON-NLS-1$
		out += getOverText() + " : " + getOverProb() + "\r\n\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
		out += getUnderText() + " : " + getUnderProb() + "\r\n\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
		return out;
	}

	//
	// P R I V A T E   M E M B E R S
	//
	private final OverUnderParams params;
    private final CalcRequirements cr;
	private final PathProb pathProb;
	private double overProb, underProb;
	private final AnalysisNode analysisNode;
}
