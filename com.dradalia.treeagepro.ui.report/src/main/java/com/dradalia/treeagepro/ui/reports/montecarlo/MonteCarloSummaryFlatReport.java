/*
 * A Monte Carlo summary text report viewer whose overridden makeContributions has an empty body,
 * so it adds nothing to the toolbar or the menu.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloSummaryFlatReport extends TextReportViewer
{

    @Override
    public void makeContributions(IToolBarManager tbm,
            IContributionManager menu, Composite parent, ReportHelper helper,
            boolean showTabLabels)
    {

    }

}
