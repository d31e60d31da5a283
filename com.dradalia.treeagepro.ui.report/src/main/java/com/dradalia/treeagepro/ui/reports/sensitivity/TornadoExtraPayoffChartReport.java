/*
 * Tornado chart for an extra payoff. It reuses the base chart but takes the attribute, payoff name
 * and preference prefix from the extra payoff chosen in the report, and contributes the base menu
 * items under report ids for the extra payoff text and one-way charts.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class TornadoExtraPayoffChartReport extends TornadoChartReport {
    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.ATTRIBUTE;
    }

    @Override
    protected String getPayoffName(ReportHelper helper, boolean inTitle) {
        return SensitivityTextReportUtil.getPayoffName(helper, inTitle);
    }

    @Override
    protected String getPayoffPref(ReportHelper helper) {
        // Example: payoff 2 gives the prefix forPayoff2.
        return "forPayoff" + String.valueOf(SensitivityTextReportUtil.getPayoff(helper));
    }

    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
            ReportHelper helper, boolean isEmptyReport) {
        createTornadoTextReports(menuManager, helper, "tornadoExtraPayoffText");
        SensitivityMetadataReport.addAction(menuManager, helper);
        createOneWaySensitivityReports(menuManager, helper, "sensitivity-1way-extra-payoff-chart");
        addChartSettingsSection(menuManager, helper);
    }
}
