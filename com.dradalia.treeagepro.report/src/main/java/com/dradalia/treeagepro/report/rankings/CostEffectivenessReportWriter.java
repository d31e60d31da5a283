/*
 * Writes one row per tableData entry from the stored cost-effectiveness rankings. The fixed column
 * list matches the order of the values in getRows. Unlike CERankingsReportWriter, it shows
 * incremental values on every row and has no extra payoff or tracker columns.
 */
package com.dradalia.treeagepro.report.rankings;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public final class CostEffectivenessReportWriter implements ReportWriter {
	private final CERankingsStrategies strategies;

	public CostEffectivenessReportWriter(ReportHelper helper) {
		strategies = CERankingsStrategies.get(helper);
	}

	@Override
	public String[] getColNames() {
		return new String[] {
				"Dominance",
				"Strategy",
				"Cost",
				"Eff",
				"Incr Cost",
				"Incr Eff",
				"ICER",
				"C/E",
				"Order"
		};
	}

	@Override
	public Stream<List<Object>> getRows() {
		return strategies
				.tableData()
				.stream()
				.map(
						item ->
								List.of(
										item.subset(),
										item.name(),
										item.cost(),
										item.eff(),
										item.incrCost(),
										item.incrEff(),
										item.icer(),
										item.costEff(),
										item.order()
								));
	}
}
