/*
 * Draws the two-way net monetary benefit sensitivity chart and fills its view menu itself instead
 * of inheriting entries. The menu gets a graph editing action, a two-way text report action only
 * for the cost-effectiveness calculation method, and whatever SensitivityMetadataReport.addAction
 * contributes. Preference parameters are put in place before the inherited chart fill runs.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.ui.reports.impl.EditGraphAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class SensitivityTwoWayNMBBaseReport extends ChartReportViewer
{
	@Override
	public void makeContributions( IToolBarManager toolBarManager, IContributionManager viewMenu, Composite dataArea, ReportHelper helper, boolean framed )
	{
		// super.makeContributions is not called, so none of the inherited menu or toolbar entries
		// are added here.
		viewMenu.add(new EditGraphAction(viewer));
		if (helper.isCostEffectivenessCalcMethod()) {
			viewMenu.add(createTextAction( Messages.SensitivityBaseReport_TextReport,  "sensitivity-text-2way", helper )); //$NON-NLS-1$
		}
		SensitivityMetadataReport.addAction(viewMenu, helper);
	}

	@Override
	public void fillDataArea(Composite dataArea, ReportHelper helper)
	{
		// Preference parameters must be set before the chart is filled so that the fill can see
		// them.
		putPreferenceParameters(helper);
		super.fillDataArea(dataArea, helper);
	}


	protected IAction createTextAction( String text, String metadataName, ReportHelper helper )
	{
		return new SensitivityReportAction(text, metadataName, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput());
	}
}
