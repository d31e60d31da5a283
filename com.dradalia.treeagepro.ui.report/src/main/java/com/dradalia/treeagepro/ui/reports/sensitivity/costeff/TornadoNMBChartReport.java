/*
 * Tornado chart report for the NMB attribute, built on the shared tornado chart behaviour with its
 * own drop-down menu and title. makeContributions fills the menu, getAttribute selects NMB, and
 * getTitle builds the chart title.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartHelper;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class TornadoNMBChartReport extends TornadoChartReport
{
	@Override
	public void makeContributions(final IToolBarManager toolBarManager,
			final IContributionManager dropDownMenuManager,
			final Composite parent, final ReportHelper reportHelper, final boolean browserSupportAvailable)
	{
		// Each menu helper gets the same menu manager and report helper; only the text and one-way
		// sensitivity helpers also take a report identifier string.
		createTornadoTextReports(dropDownMenuManager, reportHelper, "tornadoNMBText");

		SensitivityMetadataReport.addAction(dropDownMenuManager, reportHelper);

		createOneWaySensitivityReports(dropDownMenuManager, reportHelper, "sensitivity-1way-NMB-chart");
		addChartSettingsSection(dropDownMenuManager, reportHelper);
	}

	@Override
	protected PrefConst.Attributes getAttribute()
	{
		return PrefConst.Attributes.NMB;
	}

	@Override
	protected String getTitle(final ReportHelper reportHelper, final String sTitle)
	{
		// The title comes from TornadoChartHelper, using the inherited strategyName and the passed
		// title; reportHelper is not used here.
		return TornadoChartHelper.getNMBTitle(strategyName, sTitle);
	}
}
