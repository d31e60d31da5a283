/*
 * Runs a cost-effectiveness analysis on the first selected node and hands back its ranked decision
 * info. runInternal builds a CEAnalysis, whose execute attaches calculation requirements to the
 * node, runs the pre-analysis hook, computes the parent store, wraps it in a CEDecisionInfoImpl
 * and runs the post-analysis hook. Errors at any stage stop later stages and end in a thrown
 * WrappedNodeException. A run built from parent params is not stored again while the tree's last
 * stored analysis equals those parent params.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.util.WrappedException;

public final class CEAnalysisParams extends SimpleParams {
	public static final class CEAnalysis extends AnalysisBase {
		private final AnalysisNodeImpl node;

		public CEAnalysis(CEAnalysisParams params) {

			super();
			// Only the first selected node is analysed; an empty selection throws here.
			node = (AnalysisNodeImpl) params.getSelection().get(0);
		}

		public CEDecisionInfo execute() {

			// The requirements are set on the node before the analysis starts and cleared in the
			// finally block, so they belong to this one run.
			CalcRequirements calcReq = node.setCalcReq(null);
			CEDecisionInfo decInfo = null;

			try {
				PostAnalysis.preAnalysis(calcReq, this);
				if (!isError()) {
					EVStore rootEV = node.calculateParentsStore(calcReq, true);

					if (!isError()) {
						decInfo = new CEDecisionInfoImpl(
								node,
								rootEV,
								calcReq
								);
					}
				}

				if (!isError()) {
					PostAnalysis.postAnalysis(calcReq, this);
				}
			} finally {
				// Runs even when an exception escapes, so the requirements are released and the
				// node never keeps them after the run.
				calcReq.prepareGC();
				node.getAnalysisData().setCalcReq(null);
			}

			if (!isError() && !node.getKids().isEmpty()) {
				// Copies the first child's calculation error data into this analysis before the
				// error check below.
				setErrorData(node.getKid(0).getAnalysisData()
						.getNodeCalcErrorData());

			}

			if (isError()) {
				throw new WrappedException.WrappedNodeException(null, getErrorData());
			}

			return decInfo;
		}

		@Override
		public AnalysisNode getAnalysisNode() {
			return this.node;
		}
	}

	private SimpleParams parentParams;
	
	public CEAnalysisParams(SimpleParams parentParams) {

		super(parentParams.getSelection().get(0), StoredAnalysisPrefs.AnalysisSubtype.COST_EFF);
		this.parentParams = parentParams;
	}

	public CEAnalysisParams(StoredAnalysisPrefs.StoredAnalysis storedAnalysis, TreeDocumentProxy tree) {


		super(storedAnalysis, tree);
	}

	@Override
	protected AnalysisBase runInternal() {

		return new CEAnalysis(this);
	}

	@Override
	public void storeNewAnalysis() {

		// Storing is skipped when this analysis came from parent params that are already the
		// tree's last stored analysis.
		if (tree != null && tree.getLastAbstract() instanceof SimpleParams &&
				tree.getLastAbstract().equals(this.parentParams)) {
			return;
		}
		super.storeNewAnalysis();
	}

	@Override
	public StoredAnalysisPrefs.AnalysisType getAnalysisType() {

		return StoredAnalysisPrefs.AnalysisType.ASIMPLE;
	}
}
