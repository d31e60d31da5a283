package com.dradalia.treeagepro.analysis.requirements;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;

public abstract class AnalysisRequirementsBuilder {

	/**
	 * Its analysis node is always null.
	 */
	public static class DummyAnalysis extends AnalysisBase {
		
		public DummyAnalysis() {
			super(false);
		}

		@Override
		public AnalysisNode getAnalysisNode() { return null; }
	}

	/**
	 * Create an AnalysisRequirements object
	 * @param analysis the analysis object on which analysis will be performed
	 * @param analysisExpType the type of analysis that this object is providing the requirement for
	 * @param threadLocalData the thread local data whose tree document proxy is checked for freezing
	 * @param requirements the requirements whose tree globals cache is reused
	 * @param recordFreeze whether a frozen analysis yields no requirements
	 * @return the requirements, or null if the analysis is frozen and recordFreeze is set
	 */
	public static CalcRequirements createCalcRequirements(AnalysisBase analysis, 
			TreePreferencesCalcReqData.ExpValType analysisExpType,
			ThreadLocalData threadLocalData,
			CalcRequirements requirements,
			boolean recordFreeze) {

		// With recordFreeze false, a frozen analysis still gets requirements. requirements must be
		// non-null whenever they are built, since its globals cache is reused.
		if (recordFreeze && threadLocalData.getTreeDocumentProxy().isFrozen(analysis))
			return null;
		
		return new AnalysisRequirementsImpl(analysis, 
				analysisExpType, 
				threadLocalData,
				requirements.getTreeGlobalsCache());
	}

	public static CalcRequirements createCalcRequirements(AnalysisBase analysis, TreeDocumentProxy treeDocumentProxy) {

		// Returns null for a frozen analysis, so callers must handle null. Otherwise it behaves
		// like the three-argument form with no warmup node.
		if (treeDocumentProxy.isFrozen(analysis))
			return null;

		return new AnalysisRequirementsImpl(analysis, treeDocumentProxy, null);
	}

	public static CalcRequirements createCalcRequirements(AnalysisBase analysis, TreeDocumentProxy treeDocumentProxy, AnalysisNode originatingWarmupGlobalsNode) {
		if (treeDocumentProxy.isFrozen(analysis))
			return null;

		return new AnalysisRequirementsImpl(analysis, treeDocumentProxy, originatingWarmupGlobalsNode);
	}

	/********** Use the methods below to create dummy calc requirements. i.e. calc requirements which should only be used for non-calculation relevant actions */
	private static final AnalysisBase INSTANCE = AnalysisBase.createDummyAnalysis();

	/**
	 * Never returns null and skips the frozen check. Any analysis that is not a DummyAnalysis is
	 * replaced by one shared dummy analysis, so a real analysis is never attached.
	 */
	public static CalcRequirements createDummyCalcRequirements(AnalysisBase analysis, TreeDocumentProxy treeDocumentProxy, AnalysisNode originatingWarmupGlobalsNode) {
		if (!(analysis instanceof DummyAnalysis))
			analysis = INSTANCE;

		return new AnalysisRequirementsImpl(analysis, treeDocumentProxy, originatingWarmupGlobalsNode);
	}


	/**
	 * Same substitution as above, with maxValues passed through.
	 */
	public static CalcRequirements createDummyCalcRequirements(AnalysisBase analysis, TreeDocumentProxy treeDocumentProxy, AnalysisNode originatingWarmupGlobalsNode, int maxValues) {
		if (!(analysis instanceof DummyAnalysis))
			analysis = INSTANCE;

		return new AnalysisRequirementsImpl(analysis, treeDocumentProxy, originatingWarmupGlobalsNode, maxValues);
	}
}
