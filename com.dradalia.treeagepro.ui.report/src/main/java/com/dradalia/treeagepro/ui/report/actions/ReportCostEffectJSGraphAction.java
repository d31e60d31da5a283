/*
 * Report action for the cost-effectiveness graph of a decision node. getCEDecisionNode picks that
 * node from a stored analysis or from the current single selection. Both enablement and the editor
 * input built in getReportDataContext depend on that node. doRun passes to the inherited run only
 * after AnalysisPreconditions.verifyEV accepts the tree. setReportParameters adds preference-based
 * parameters only when the input has none.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public final class ReportCostEffectJSGraphAction extends AbstractReportAction {
	public ReportCostEffectJSGraphAction(IWorkbenchPage page) {
		super(page);
		setText(Messages.cmd_ReportCostEffectGraphAction_text);
	}

	protected boolean isOperationHistoryListener() {
		return true;
	}

	@Override
	protected boolean canGetReportDataContext() {
		return getCEDecisionNode() != null;
	}

	/**
	 * With a stored analysis, the master tree node of the first selected analysis node is used.
	 * Otherwise a node is returned only when the active preference set uses cost-effectiveness
	 * calculation, exactly one item is selected and that node is a decision node. It returns null
	 * in every other case, including a missing tree document.
	 */
	protected TreeNode getCEDecisionNode() {
	    TreeDocument treeDocument = getTreeDocument();
		if (getStoredAnalysis() != null && treeDocument != null) {
			//This is existing analysis. We want the info from the analysis.
			TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(treeDocument);
			CEAnalysisParams params = new CEAnalysisParams(getStoredAnalysis(), proxy);
			return params.getSelection().get(0).getTreeNodeMaster();
		} else if (treeDocument  != null && treeDocument.getActivePreferencesSet() != null &&
				TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treeDocument.getActivePreferencesSet())
                && getStructuredSelection().size() == 1) {
			
			// New analysis.
			TreeNode treeNode = getTreeNode();
			if (treeNode != null) {
				if (SemanticUtil.isDecisionNode(treeNode))
					return treeNode;
			}
		}
		return null;
	}

	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> editorInput) {
		// Parameters already on the input are kept, and the method returns true either way, so it
		// never stops the run.
		if (editorInput != null && editorInput.getReportParameters() == null) {
			ReportParameters preferenceParameters = getPreferenceParameters(editorInput);
			editorInput.setReportParameters(preferenceParameters);
		}

		return true;
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		if (AnalysisPreconditions.verifyEV(getTreeDocument())) {
			super.doRun(monitor);
		}
	}

	@Override
	protected String getEnabledTooltip() {
		return "Cost Effectiveness Analysis Graph";
	}

	@Override
	protected Optional<String> getDisabledTooltip() {
		// The inherited disabled tooltip wins when present; this CE-specific hint is only the
		// fallback.
		return super.getDisabledTooltip()
			.or(() -> Optional.of("Enabled for CE models when Decision node is selected"));	
	}

	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		TreeNode ceDecisionNode = getCEDecisionNode();
		return ceDecisionNode != null 
				? new AnalysisReportEditorInput(ceDecisionNode, "cost-effect", getModificationStamp())
				: null;
	}
}
