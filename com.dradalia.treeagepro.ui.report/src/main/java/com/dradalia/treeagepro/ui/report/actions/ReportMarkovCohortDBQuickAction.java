/*
 * Runs the quick Markov cohort report. The id has a cost-effectiveness variant chosen from the
 * tree preferences. Before the run, the input is given a ReportParameters if it has none. Only
 * when the first selected Markov node has tunnels is a dialog shown. On OK, its report design
 * parameters are set on the input and also merged into the SimpleParams options.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.dialogs.MarkovQuickParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ReportMarkovCohortDBQuickAction extends ReportMarkovCohortDBAction {

	public ReportMarkovCohortDBQuickAction(final IWorkbenchPage page) {
		super(page);

		setText(Messages.cmd_ReportMarkovCohortQuickAction_text);
	}

	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> input) {

		// Created first so that the design parameters set after the dialog always have an object
		// to go into.
		if (input.getReportParameters() == null) {
			input.setReportParameters(new ReportParameters());
		}

		SimpleParams params = (SimpleParams) input.getContextObject();
		// Only the first selected node is used, cast to MarkovAnalysisNode.
		MarkovAnalysisNode node = (MarkovAnalysisNode) params.getSelection().get(0);
		// With zero tunnels, or after a cancelled dialog, the parameters stay as they were. The
		// method still returns true, so the report runs in every case.
		if (node.getTotalTunnels() > 0) {
			final MarkovQuickParametersDialog dlg = new MarkovQuickParametersDialog();

			if (dlg.open() == Window.OK) {
				input.getReportParameters().setReportDesignParameters(
						dlg.getReportParameters().getReportDesignParameters());

				// putAll overwrites any option that has the same key as a design parameter.
				params.getOptions().putAll(dlg.getReportParameters().getReportDesignParameters());
			}
		}

		return true;
	}

	@Override
	public String getReportId() {

		final TreeDocument doc = getTreeDocument();
		// Without a tree document the report id is null.
		if (doc == null) {
			return null;
		}
		if (getTreePreferences(doc).isCostEffectivenessCalcMethod()) {
			return "markov-cohort-quick-CE";
		} else {
			return "markov-cohort-quick";
		}
	}

	@Override
	protected String getEnabledTooltip() {
		return "Run Markov Cohort Analysis (Quick)";
	}
}
