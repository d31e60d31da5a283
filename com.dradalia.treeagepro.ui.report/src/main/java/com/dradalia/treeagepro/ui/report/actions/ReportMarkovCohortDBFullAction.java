/*
 * Runs the full Markov cohort report. The report id depends on whether the tree preferences use
 * the cost-effectiveness method. Before each run, a dialog built on the primary selected Markov
 * node collects parameters. On OK these either become the input's parameters or are copied into
 * the ones already attached. On cancel the run stops.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.ui.report.dialogs.MarkovCohortFullParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ReportMarkovCohortDBFullAction extends ReportMarkovCohortDBAction {

	public ReportMarkovCohortDBFullAction(final IWorkbenchPage page) {
		super(page);

		setText(Messages.cmd_ReportMarkovCohortFullAction_text);
	}

	@Override
	public String getReportId() {

		// Without a tree document there is no report id, and null is returned.
		TreeDocument doc = getTreeDocument();
		if (doc == null) {
			return null;
		}
		// For example, a tree set to the cost-effectiveness method gets "markov-cohort-full-CE".
		if (getTreePreferences(doc).isCostEffectivenessCalcMethod()) {
			return "markov-cohort-full-CE";
		} else {
			return "markov-cohort-full";
		}
	}

	@Override
	protected String getEnabledTooltip() {
		return "Run Markov Cohort Analysis (Full)";
	}

	/**
	 * Unlike the page constructor, this one sets no text of its own.
	 */
	public ReportMarkovCohortDBFullAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> input) {
		// Assumes the context object is a SimpleParams and its primary selection is a
		// MarkovAnalysisNode; anything else fails the cast.
		SimpleParams provider = (SimpleParams) input.getContextObject();
		MarkovAnalysisNode node = (MarkovAnalysisNode) provider.getPrimarySelection();

		final MarkovCohortFullParametersDialog dlg = new MarkovCohortFullParametersDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), node);

		if (dlg.open() == Window.OK) {
			if (input.getReportParameters() == null) {
				input.setReportParameters(dlg.getReportParameters());
			}
			else {
				// The existing parameters object stays attached to the input, and the dialog's
				// values are handed to its copyFrom.
				input.getReportParameters().copyFrom(dlg.getReportParameters());
			}
			return true;
		}

		// A cancelled dialog aborts the action by returning false.
		return false;
	}
}
