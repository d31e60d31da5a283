/*
 * Exports the EVPI-versus-WTP query as a sheet, passing the inherited rows through unchanged and
 * only naming four columns.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MonteCarloEVPIVsWTPReportWriter extends JDBCReportWriter {
    public MonteCarloEVPIVsWTPReportWriter(ReportHelper helper) {
        super(helper);
    }

    @Override
    protected String getQuery(ReportHelper treeData) {
        return MonteCarloReportCommon.getEVPIvsWTPQuery();
    }

    @Override
    public String[] getColNames() {
        // Three headers reuse the EVPI detail writer's constants, so both sheets share those
        // labels.
        return new String[] {
                "WTP",
                MonteCarloCEEVPIDetailReportWriter.EVPI_COLUMN,
                MonteCarloCEEVPIDetailReportWriter.PERFECT_IC_COLUMN,
                MonteCarloCEEVPIDetailReportWriter.PERFECT_IE_COLUMN
        };
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo EVPI vs WTP";
    }
}
