/*
 * Provides the distribution chart report action for a tree document. It is enabled only while the
 * document has an active root node. Its report context wraps that root in a SimpleParams, tagged
 * with the "dist" key and the action's modification stamp. Before the report runs, an input
 * without parameters gets a ReportParameters holding an empty data-provider map.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.HashMap;

import org.eclipse.ui.IWorkbenchPage;

public class DistributionChartAction extends AbstractReportAction {

	/**
	 * Report key passed to AnalysisReportEditorInput to choose the distribution report.
	 */
	private static final String DIST = "dist"; //$NON-NLS-1$

	protected TreeDocument treeDocument;
	protected DistributionSampler dSampler;

	public DistributionChartAction(IWorkbenchPage page, TreeDocument treeDocument, DistributionSampler dSampler) {
		super(page);

		setText(Messages.cmd_DistributionChartAction_distributionChart);

		this.treeDocument = treeDocument;
	}

	@Override
	protected String getEnabledTooltip() {
		return Messages.cmd_DistributionChartAction_distributionChart;
	}

	@Override
	protected boolean canGetReportDataContext() {
		// Both checks are needed because getReportDataContext builds its SimpleParams from the
		// active root node.
		if (treeDocument != null && treeDocument.getActiveRootNode() != null) {
			return true;
		}

		return false;
	}

	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {

		TreeDocumentProxy.getAdapter(treeDocument);
		final SimpleParams params = new SimpleParams(treeDocument.getActiveRootNode());

		IReportContextEditorInput<?> input = new AnalysisReportEditorInput(params, DIST,
				getModificationStamp());

		return input;
	}

	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> input) {
		// Existing parameters are kept as they are. The method returns true even for a null input,
		// so the action is never cancelled here.
		if (input != null && input.getReportParameters() == null) {
			ReportParameters parameters = new ReportParameters();
			parameters.setDataProviderParameters(new HashMap<String, Object>());
			input.setReportParameters(parameters);
		}

		return true;
	}

}
