/*
 * Serves a two-way sensitivity chart report whose menu holds edit-graph, metadata and text report
 * actions. Which text reports appear depends on the calculation method: simple gives the standard,
 * flat and HTML variants, cost-effectiveness gives only the standard one, and any other method
 * gives none. Each text action is handed to ContributionsHelper as a factory under the 'Text
 * Reports\?' key. fillDataArea loads preference parameters before the chart is filled.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.EditGraphAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class SensitivityTwoWayBaseReport extends ChartReportViewer {

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
		
		// Added on every call, whatever firstTime is.
		menuManager.add(new EditGraphAction(viewer));

		SensitivityMetadataReport.addAction(menuManager, reportHelper);
		
		
		// Simple is tested first, so if both methods reported true, only the three simple variants
		// would be added.
		if (reportHelper.isSimpleCalcMethod()){
			addTextReportAction(menuManager, Messages.SensitivityBaseReport_TextReport,
					"sensitivity-text-2way", reportHelper);
			addTextReportAction(menuManager, Messages.SensitivityBaseReport_TextReport + " (flat)",
					"sensitivity-text-2way-flat", reportHelper);
			addTextReportAction(menuManager, Messages.SensitivityBaseReport_TextReport + " (html)",
					"sensitivity-text-2way-html", reportHelper);
		} else if (reportHelper
				.isCostEffectivenessCalcMethod()){
			addTextReportAction(menuManager, Messages.SensitivityBaseReport_TextReport,
					"sensitivity-text-2way", reportHelper);
		}

	}
	
	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		putPreferenceParameters(reportHelper);
		super.fillDataArea(parent, reportHelper);
	}

	
	/**
	 * Wraps getReportAction in a factory, so the action is built only when ContributionsHelper
	 * invokes it with a key.
	 */
	private static void addTextReportAction(IContributionManager menuManager, String reportName,
			String reportDesignId, ReportHelper reportHelper) {
		ContributionsHelper
				.contributeAction(menuManager, "Text Reports\\?", (key) -> {
					return getReportAction(
							reportName, reportDesignId, reportHelper);
				});
	}
	
	/**
	 * Package-visible; binds the design id to the active workbench page and the helper's data
	 * context input.
	 */
	static IAction getReportAction(String reportName, String reportDesignId, ReportHelper reportHelper) {
		IReportContextEditorInput editorInput = reportHelper.getDataContextInput();
		return new SensitivityReportAction(reportName, reportDesignId, PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage(), editorInput);
	}
}
