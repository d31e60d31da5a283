/*
 * Specialises the tornado chart report for incremental values: it selects the INCR attribute,
 * builds the title through TornadoChartHelper's incremental title, and fills the report menu with
 * incremental actions. makeContributions adds four menu entries in a fixed order: the text report,
 * the metadata action, the one-way sensitivity reports keyed "sens1way-Incr", and the
 * chart-settings section.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartHelper;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class TornadoIncrChartReport extends TornadoChartReport {
    
    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.INCR;
    }

    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager,
                                  Composite buttonArea, ReportHelper helper, boolean printing) {
        // Create the actions for the menu
        createTornadoIncrTextReports(menuManager, helper);
        SensitivityMetadataReport.addAction(menuManager, helper);
        createOneWaySensitivityReports(menuManager, helper, "sens1way-Incr");
        addChartSettingsSection(menuManager, helper);
    }

    @Override
    protected String getTitle(ReportHelper helper, String title) {
        return TornadoChartHelper.getIncrTitle(helper, "Incremental", null);
    }
    
    /**
     * Builds a ReportAction for the "tornadoIncrText" report on the active workbench page, passing
     * this report's data context input. The call chain needs an active workbench window and an
     * active page.
     */
    private static void createTornadoIncrTextReports(IContributionManager menuManager, ReportHelper helper)
    {
        ReportAction a = new ReportAction("Tornado Incr. Report", "tornadoIncrText",
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput());
        menuManager.add(a);
    }
}
