package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.internal.DecisionInfoImpl;
import com.dradalia.treeagepro.core.analysis.EVStore;

/**
 * Implementation of the Rankings Report.
 */
public class Rankings extends AnalysisBase {
	/** Prefix for payoff names. */
	public static final String PAYOFF_PREFIX = "payoff";
	
	/** The node that was specified as a base of the rankings analysis. */
	private final AnalysisNode analysisNode;
	/** Results of analysis, either plain or cost effectiveness decision info, depending on the preference.
	 * Will be null until analysis is run */
	private DecisionInfo decisionInfo;
	
	/**
	 * Construct a rankings object for the specified node, run the analysis, and save the results.
	 * 
	 * @param analysisNode The node that the rankings analysis was requested on
	 */
	public Rankings(AnalysisNode analysisNode) {
		this.analysisNode = analysisNode;
		// Decides which decision info implementation is built after the parent store is
		// calculated.
		final boolean isCE = analysisNode.getTreeDocumentProxy().getPreferences().isCE();
		final AnalysisBase.CalcRequirements calcReq = analysisNode.setCalcReq(null);
		try {
			PostAnalysis.preAnalysis(calcReq, this);
			if (!isError()) {
				// Each stage runs only if the one before it left no error, so decisionInfo stays
				// null when any stage fails.
				EVStore evStore = analysisNode.calculateParentsStore(calcReq, true);
				if (!isError())
					decisionInfo = isCE ? new CEDecisionInfoImpl(analysisNode, evStore, calcReq)
							: new DecisionInfoImpl(analysisNode, evStore, calcReq);
			}
			if (!isError()) PostAnalysis.postAnalysis(calcReq, this);
		} finally {
			// Runs even when a stage throws, so the node is always left without the requirements
			// from this run.
			calcReq.prepareGC();
			analysisNode.getAnalysisData().setCalcReq(null);
		}
		// Reached only when no exception escaped; errors reported through the requirements become
		// this report's errors.
		setErrorData(calcReq.getErrorData());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AnalysisNode getAnalysisNode() {
		return analysisNode;
	}
	
	/**
	 * @return The body of this report, the decision information.  Will be null until the analysis has been run.
	 */
	public DecisionInfo getDecisionInfo() {
		return decisionInfo;
	}
}
