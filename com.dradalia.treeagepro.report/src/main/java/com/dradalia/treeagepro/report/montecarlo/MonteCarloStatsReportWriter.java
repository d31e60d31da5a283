/*
 * Writes the Monte Carlo statistics sheet, with one row per statistic item and the statistic label
 * as the first cell. Items come from MonteCarloReportCommon. Items that can be calculated are
 * computed with the confidence level from the report parameters, and the lower and upper bound
 * labels are rewritten to show that level.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.math.DistStats;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class MonteCarloStatsReportWriter extends MonteCarloReportWriter<MonteCarloReportCommon.MonteCarloStatsReportItem> {
    /**
     * Report parameters, read for "confidence_interval". The value is a whole percentage, and 95
     * is used when it is missing.
     */
    private final Map<String, Object> parameters;

    public MonteCarloStatsReportWriter(ReportHelper helper, Checked.Supplier<ResultSet, SQLException> resultSetSupplier) {
        super(helper, resultSetSupplier, "Statistic");
        parameters = helper.getParameters();
    }

    @Override
    protected List<PrefConst.Attributes> ceAttributes() {
        return List.of(PrefConst.Attributes.COST, PrefConst.Attributes.EFF, PrefConst.Attributes.NMB);
    }

    @Override
    protected Object getFirstColumn(MonteCarloReportCommon.MonteCarloStatsReportItem item) {
        var confidenceInterval = parameters.get("confidence_interval");
        if (confidenceInterval == null) {
            confidenceInterval = "95";
        }
        // Only the lower and upper bound labels change. With a confidence interval of 90, the
        // "95%" inside them becomes "90%", and every other label passes through unchanged.
        return !item.statistic.equals(DistStats.StatsBasic.LOWER_BOUND.title) && !item.statistic.equals(DistStats.StatsBasic.UPPER_BOUND.title) ?
                item.statistic : item.statistic.replace("95%", confidenceInterval + "%");
    }

    @Override
    protected Stream<MonteCarloReportCommon.MonteCarloStatsReportItem> getItems() {
        return MonteCarloReportCommon.getStatReportItems(resultSetSupplier, output, attributes, extraPayoffs)
                .peek(item -> {
                    if (item instanceof MonteCarloReportCommon.CalculatableMonteCarloStatsReportItem calcItem) {
                        final var confInt = parameters.get("confidence_interval");
                        // The percentage is cast to int and divided by 100, so 90 gives 0.9, and a
                        // missing value gives 0.95.
                        final double confidenceInterval = confInt == null ? 0.95 : ((int) confInt) / 100.0;
                        calcItem.calculate(confidenceInterval);
                    }
                });
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo Statistics";
    }
}
