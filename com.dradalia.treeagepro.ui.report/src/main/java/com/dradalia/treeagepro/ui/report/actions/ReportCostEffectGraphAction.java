/*
 * Abstract base for the cost-effectiveness graph report action. The action is enabled only when a
 * CE decision node can be found. It runs only after the expected-value precondition check passes,
 * and it supplies preference-based report parameters only when the editor input has none. The
 * decision node comes from a stored analysis if there is one, else from a single selected decision
 * node in a tree whose active preferences use the cost-effectiveness calculation method.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Generate a Cost Effectiveness report
 */
public abstract class ReportCostEffectGraphAction extends AbstractReportAction {

	public static final String INVERT_AXES = "invertAxes";

	public ReportCostEffectGraphAction(IWorkbenchPage iPage) {
		super(iPage);
		setText(Messages.cmd_ReportCostEffectGraphAction_text);
	}

	protected boolean isOperationHistoryListener() {
		return true;
	}

	@Override
	protected boolean canGetReportDataContext() {
		return null != getCEDecisionNode();
	}

	/**
	 * A stored analysis wins, and the first entry of its CE selection gives the node. Otherwise
	 * all the selection and preference conditions must hold; any failure returns null and disables
	 * the action.
	 */
	protected TreeNode getCEDecisionNode() {
		TreeDocument treeDocument = getTreeDocument();
		
		if (getStoredAnalysis() != null && treeDocument != null) {
			TreeDocumentProxy documentProxy = TreeDocumentProxy.getAdapter(treeDocument);
			CEAnalysisParams params = new CEAnalysisParams(getStoredAnalysis(), documentProxy);
			return params.getSelection().get(0).getTreeNodeMaster();
		} 
		if (treeDocument != null && treeDocument.getActivePreferencesSet() != null) {
			if (TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treeDocument.getActivePreferencesSet())
					&& getStructuredSelection().size() == 1) {
				TreeNode treeNode = getTreeNode();
				if (treeNode != null && SemanticUtil.isDecisionNode(treeNode)) {
					return treeNode;
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected boolean setReportParameters(final IReportContextEditorInput<?> editorInput) {
		// Existing parameters are kept, and the method always returns true, so this step never
		// cancels the run.
		if (editorInput != null && editorInput.getReportParameters() == null) {
			editorInput.setReportParameters(getPreferenceParameters(editorInput));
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
		// The superclass's reason is used when present; the fixed text is only a fallback.
		return super.getDisabledTooltip()
				.or(() -> Optional.of("Enabled for CE models when Decision node is selected")); //$NON-NLS-1$
	}
	
}
