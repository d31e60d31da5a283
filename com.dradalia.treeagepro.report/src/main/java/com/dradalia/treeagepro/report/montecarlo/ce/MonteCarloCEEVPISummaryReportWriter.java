/*
 * Exports rows of the shared cost-effectiveness EVPI summary query as a sheet, turning the optimal
 * strategy number in the fifth column into the strategy's name.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public final class MonteCarloCEEVPISummaryReportWriter extends JDBCReportWriter {
    public MonteCarloCEEVPISummaryReportWriter(ReportHelper helper) {
        super(helper);
    }

    @Override
    protected String getQuery(ReportHelper treeData) {
        return MonteCarloReportCommon.getEVPISummaryQueryCE();
    }

    public static final String WTP_COLUMN = "Weight on Eff. (WTP)";
    public static final String EVPI_COLUMN = "EVPI (Incr. NMB)";
    public static final String INCR_COST_COLUMN = "Avg. Incr. Cost with Perfect Info";
    public static final String INCR_EFF_COLUMN = "Avg. Incr. Eff with Perfect Info";

    /**
     * The fifth header names the column getRows maps to a strategy name.
     */
    @Override
    public String[] getColNames() {
        return new String[] {
                WTP_COLUMN,
                EVPI_COLUMN,
                INCR_COST_COLUMN,
                INCR_EFF_COLUMN,
                "Optimal Strategy"
        };
    }

    @Override
    public Stream<List<Object>> getRows() {
        // A strategy number missing from the map is kept as the number.
        var strategyMap = getStrategiesMap();
        var rows = super.getRows();
        return rows.map(row -> {
            var strategyNumber = ((Number)row.get(4)).intValue();
            var strategyInfo = strategyMap.get(strategyNumber);
            // Builds a new five-element row instead of editing the old one; List.of rejects null,
            // so none of the first four values may be null.
            return List.of(
                    row.get(0),
                    row.get(1),
                    row.get(2),
                    row.get(3),
                    strategyInfo == null ? strategyNumber : strategyInfo.getName()
            );
        });
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo EVPI Summary";
    }
}
