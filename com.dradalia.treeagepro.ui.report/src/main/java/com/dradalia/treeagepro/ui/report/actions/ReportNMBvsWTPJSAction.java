/*
 * Report action for the net monetary benefit versus willingness-to-pay graph of a
 * cost-effectiveness decision node. getCEDecisionNode takes that node from a stored analysis or
 * from a single selected decision node. Enablement, the editor input and the parameter defaults
 * each call getCEDecisionNode again. setReportParameters opens the Monte Carlo parameters dialog
 * and fills both the report parameters and the analysis options from it. doRun proceeds only after
 * the EV precondition passes.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IWorkbenchPage;

public class ReportNMBvsWTPJSAction extends AbstractReportAction {
	public static final String NMBWTPDATA = "nmbVsWTPdata";

	public ReportNMBvsWTPJSAction(IWorkbenchPage page) {
		super(page);
	}

	@Override
	public String getReportId() {
		return "nmb-vs-wtp";
	}

	@Override
	protected boolean canGetReportDataContext() {
		return getCEDecisionNode() != null;
	}

	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		TreeNode ceDecisionNode = getCEDecisionNode();
		return ceDecisionNode != null 
				? new AnalysisReportEditorInput(ceDecisionNode, getReportId(), 0)
				: null;
	}

	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> editorInput) {
		var treePreferencesCache = getTreePreferencesCache(editorInput);
		// Defaults come from this input's tree preferences cache and from the decision node as
		// resolved at this moment.
		MonteCEParametersData nmbCEData = MonteCEParametersData.getNetBenefitParams(treePreferencesCache, getCEDecisionNode());

		MonteCarloRichParametersDialog dialog = new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.NMB_VS_WTP_PARAMS, nmbCEData, Optional.empty());
		
		// Cancel returns false and leaves the input's report parameters untouched.
		if (dialog.open() == Dialog.OK) {
			// Create report parameters from the dialog.
			ReportParameters reportParameters = getPreferenceParameters(editorInput);
			editorInput.setReportParameters(reportParameters);
			
			// The dialog's design parameters go into the report parameters and, on the next line,
			// into the SimpleParams options. That cast relies on the context object being
			// SimpleParams.
			reportParameters.appendReportDesignParameters(dialog.getReportParameters());
			// Otherwise the analysis options stay empty.
			((SimpleParams) editorInput.getContextObject()).getOptions().putAll(dialog.getReportParameters().getReportDesignParameters());
		} else {
			return false;
		}
		return true;
	}

	/**
	 * With a stored analysis, the node is the master tree node of the first selected node.
	 * Otherwise it is the one selected node, provided it is a decision node and the active
	 * preference set uses cost-effectiveness calculation. It is null when neither applies.
	 */
	private TreeNode getCEDecisionNode() {
		TreeNode decisionNode = null;

		TreeDocument treeDocument = getTreeDocument();
		if (getStoredAnalysis() != null && treeDocument != null) {
			//This is existing analysis. We want the info from the analysis.
			TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(treeDocument);
			CEAnalysisParams params = new CEAnalysisParams(getStoredAnalysis(), proxy);
			decisionNode = params.getSelection().get(0).getTreeNodeMaster( );
		} else if (treeDocument != null && treeDocument.getActivePreferencesSet() != null &&
				TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treeDocument.getActivePreferencesSet())
				&& getStructuredSelection().size() == 1) {

			// New analysis.
			TreeNode selectedNode = getTreeNode();
			if (selectedNode != null) {
				if (SemanticUtil.isDecisionNode(selectedNode)) {
					decisionNode = selectedNode;
				}
			}
		}
		return decisionNode;
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		if (AnalysisPreconditions.verifyEV(getTreeDocument())) {
			super.doRun(monitor);
		}
	}

	@Override
	protected String getEnabledTooltip() {
		return "Net Monetary Benefit vs. Willingness to Pay Analysis Graph";
	}
	
	@Override
	protected Optional<String> getDisabledTooltip() {
		// The inherited disabled tooltip takes precedence; this hint is used only when that one is
		// empty.
		return super.getDisabledTooltip()
			.or(() -> Optional.of("Enabled for CE models when Decision node is selected"));	
	}
}
