/*
 * Runs the net monetary benefit versus willingness-to-pay report for a cost-effectiveness decision
 * node. The node is resolved as in the CE graph action, from a stored analysis or from a single
 * selected decision node, and both enablement and the report input depend on it. Before running, a
 * Monte Carlo parameters dialog seeded from the tree's preferences collects settings. On OK they
 * are appended to fresh preference parameters on the input and also copied into the input's
 * SimpleParams options; Cancel stops the run. Running is further gated by the expected-value
 * check.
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
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class ReportNMBvsWTPAction extends AbstractReportAction {

	public ReportNMBvsWTPAction(IWorkbenchPage page) {
		super(page);
	}

	public ReportNMBvsWTPAction(IWorkbenchPart part) {
        super(part);
    }

	/**
	 * Same as ReportCostEffectGraphAction.getCEDecisionNode().
	 */
	private TreeNode getCEDecisionNode() {
        TreeDocument treeDocument = getTreeDocument();
        if (getStoredAnalysis() != null && treeDocument != null) {
            TreeDocumentProxy documentProxy = TreeDocumentProxy.getAdapter(treeDocument);
            CEAnalysisParams params = new CEAnalysisParams(getStoredAnalysis(), documentProxy);
            // Only the first entry of the stored analysis selection is used.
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
    protected boolean canGetReportDataContext() {
        return null != getCEDecisionNode();
    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        TreeNode ceDecisionNode = getCEDecisionNode();
        if (ceDecisionNode != null) {
            // A new input is built on each call, keyed by this action's report id.
            return new AnalysisReportEditorInput(ceDecisionNode, getReportId(), 0L);
        }
        return null;
    }

    @Override
	public String getReportId() {
		// Identifies the report design; getReportDataContext passes it into the editor input.
		return "nmb-vs-wtp";
	}

	/**
	 * Prompt the user for choices for parameters that are stored in the input's report parameters.
	 * @return <code>true</code> OK to continue with response, <code>false</code> to cancel.
	 */
	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> reportContext) {
		// The decision node is resolved again here, so it must still be found when the parameters
		// are set.
		MonteCEParametersData ceParameters = MonteCEParametersData.getNetBenefitParams(getTreePreferencesCache(reportContext), getCEDecisionNode()); 
		MonteCarloRichParametersDialog pd = new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.NMB_VS_WTP_PARAMS, ceParameters, Optional.empty());
		if (pd.open() == Window.OK) {
            // Unlike the CE graph action, parameters already on the input are replaced with fresh
            // preference parameters each time OK is pressed.
            ReportParameters reportParameters = getPreferenceParameters(reportContext);
            reportContext.setReportParameters(reportParameters);
			// reportParameters is the object just set on the input, so appending after setting
			// still updates the input.
			reportParameters.appendReportDesignParameters(pd.getReportParameters());
			// duplicate into SimpleParams
			((SimpleParams)reportContext.getContextObject()).getOptions().putAll(pd.getReportParameters().getReportDesignParameters());
		}
		else
			return false;

        return true;
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		// super.doRun is skipped when verifyEV returns false, so no report is produced.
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
        // The superclass's reason takes precedence; this text is shown only when it gives none.
        return super.getDisabledTooltip()
                .or(() -> Optional.of("Enabled for CE models when Decision node is selected")); //$NON-NLS-1$
    }

}
