/*
 * Opens the montecarlo-pdf report, labelled Dashboard Graph, for whichever distribution the
 * dashboard shows.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.dashboard;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

/**
 * Simple report action that launches the regular MonteCarloPDFReport
 *
 */
public class MonteCarloPDFReportAction extends ImmutableReportAction {
    private final MonteCarloDashboard dashboard;

    public MonteCarloPDFReportAction(ReportHelper helper, MonteCarloDashboard dashboard) {
        super("Dashboard Graph", "montecarlo-pdf", helper);
        this.dashboard = dashboard;
    }

    @Override
    protected ImmutableMap<String, Object> getReportParameters() {
        // The selection is read on each call and sent as the enum name, which MonteCarloPDFReport
        // turns back into an attribute.
        return ImmutableMap.of(MonteCarloPDFReport.ATTRIBUTE_PARAM, dashboard.getPDFGraph().getSelectedAttribute().name());
    }
}
