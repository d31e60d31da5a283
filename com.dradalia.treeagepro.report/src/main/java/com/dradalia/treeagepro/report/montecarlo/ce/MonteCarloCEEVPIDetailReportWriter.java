/*
 * Exports the rows of the shared EVPI detail query as a sheet, replacing the iteration-best and
 * overall-optimal strategy numbers with strategy names. Its public column labels are reused by the
 * EVPI-versus-WTP writer.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public final class MonteCarloCEEVPIDetailReportWriter extends JDBCReportWriter {
    public MonteCarloCEEVPIDetailReportWriter(ReportHelper helper) {
        super(helper);
    }

    @Override
    protected String getQuery(ReportHelper treeData) {
        return MonteCarloReportCommon.getEVPIDetailQuery();
    }

    /**
     * The EVPI and perfect-information labels are also used by MonteCarloEVPIVsWTPReportWriter, so
     * renaming them changes that sheet too.
     */
    public static final String WTP_COLUMN = "Weight (WTP)";
    public static final String ITER_OPTIMAL_COLUMN = "Iteration Best Strategy";
    public static final String OVERALL_OPTIMAL_COLUMN = "Simulation Optimal Strategy";
    public static final String ITER_NMB_COLUMN = "NMB (Iteration Strategy)";
    public static final String OVERALL_OPTIMAL_NMB_COLUMN = "NMB (Optimal Strategy)";
    public static final String EVPI_COLUMN = "EVPI (Incr. NMB)";
    public static final String ITER_COST_COLUMN = "Cost (Iteration Strategy)";
    public static final String OVERALL_OPTIMAL_COST_COLUMN = "Cost (Optimal Strategy)";
    public static final String PERFECT_IC_COLUMN = "Incr. Cost with PI";
    public static final String ITER_EFF_COLUMN = "Eff (Iteration Strategy)";
    public static final String OVERALL_OPTIMAL_EFF_COLUMN = "Eff (Optimal Strategy)";
    public static final String PERFECT_IE_COLUMN = "Incr. Eff with PI";

    /**
     * Positions 2 and 3 here are the columns getRows turns from numbers into names.
     */
    @Override
    public String[] getColNames() {
        return new String[] {
                "Iteration",
                WTP_COLUMN,
                ITER_OPTIMAL_COLUMN,
                OVERALL_OPTIMAL_COLUMN,
                ITER_NMB_COLUMN,
                OVERALL_OPTIMAL_NMB_COLUMN,
                EVPI_COLUMN,
                ITER_COST_COLUMN,
                OVERALL_OPTIMAL_COST_COLUMN,
                PERFECT_IC_COLUMN,
                ITER_EFF_COLUMN,
                OVERALL_OPTIMAL_EFF_COLUMN,
                PERFECT_IE_COLUMN
        };
    }

    @Override
    public Stream<List<Object>> getRows() {
        // A strategy number missing from this map is shown as the number itself.
        var strategyMap = getStrategiesMap();
        var rows = super.getRows();
        // Rows are changed in place with set, so the lists from super.getRows must be mutable.
        return rows.map(row -> {
            var iterOptimal = ((Number)row.get(2)).intValue();
            var overallOptimal = ((Number)row.get(3)).intValue();
            var iterStrategy = strategyMap.get(iterOptimal);
            // The cast to Object gives one type whether the value is the Integer fallback or the
            // String name.
            var iterOptimalName = (Object) (iterStrategy == null ? iterOptimal : iterStrategy.getName());
            var overallStrategy = strategyMap.get(overallOptimal);
            var overallOptimalName = (Object) (overallStrategy == null ? overallOptimal : overallStrategy.getName());
            row.set(2, iterOptimalName);
            row.set(3, overallOptimalName);
            return row;
        });
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo EVPI Detail";
    }
}
