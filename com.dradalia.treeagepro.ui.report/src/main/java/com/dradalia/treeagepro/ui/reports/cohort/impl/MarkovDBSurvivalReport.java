/*
 * Survival chart viewer that adds a menu action to cycle the chart's filter parameter, and gives
 * the filter a default before the data area is filled. The filter is stored under the "_filter"
 * key. The action rewrites it and then reruns the chart through the base run.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class MarkovDBSurvivalReport extends ChartReportViewer {

    private static final String SURVIVAL = "Survival";
    private static final String NON_SURVIVAL = "Non-survival";

    private static final String _FILTER = "_filter";

    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, final ReportHelper helper, boolean commandsOnly) {

        super.makeContributions(toolBarManager, menuManager, parent, helper, commandsOnly);

        final IReportContextEditorInput reportInput = helper.getDataContextInput();

        // Uses the current input's report id, so running the action reopens the same report with
        // the new filter.
        MarkovReportChartAction action =
                new MarkovReportChartAction(Messages.cmd_MarkovDBSurvivalReport_ToggleFilter, reportInput.getReportId(),
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), reportInput) {

                    @Override
                    public void run() {
                        // Cycles the filter: "Non-survival" becomes "", "" becomes "Survival", and
                        // any other value, including "Survival", becomes "Non-survival".
                        String s = (String) MarkovDBSurvivalReport.getParameters(helper).getReportDesignParameters().get(_FILTER);
                        MarkovDBSurvivalReport.getParameters(helper).putReportDesignParameter(
                                _FILTER,
                                s.equals(NON_SURVIVAL) ? "" : s.equals("") ? SURVIVAL : NON_SURVIVAL);

                        // Runs after the parameter is updated, so the chart is built with the new
                        // filter.
                        super.run();
                    }
                };
        menuManager.add(action);

    }

    @Override
    public void fillDataArea(Composite composite, ReportHelper helper) {
        // ensure the default filter is set
        String filterValue = (String) helper.getParameters().get(_FILTER);
        // Only a missing value is replaced; an existing empty string is kept.
        if (filterValue == null) {
            helper.getParameters().put(_FILTER, NON_SURVIVAL);
        }
        
        // The default is set before the base fill, so the base sees a filter value.
        super.fillDataArea(composite, helper);        
    }    
}
