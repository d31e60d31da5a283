/*
 * Writes the Markov state probability sheet. Rows from StateProbData are grouped by stage, and
 * each stage becomes one output row: the stage value followed by its state probabilities, under
 * column names taken from the first stage.
 */
package com.dradalia.treeagepro.report.markov;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MarkovStateProbReportWriter implements ReportWriter {
	private final Map<Double, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>> stageToRowsMap;
	private final List<String> states;
	public MarkovStateProbReportWriter(ReportHelper report) throws SQLException {
		List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> rows = MarkovCohortSummaryReportCommon.getStateProbRows(report.getDatabaseManager());
		// The LinkedHashMap keeps stages in the query's order.
		this.stageToRowsMap = rows.stream().collect(Collectors.groupingBy(
				MarkovCohortSummaryReportCommon.MarkovStateProbRow::stage,
				LinkedHashMap::new,
				Collectors.toList()
		));
		this.states = MarkovCohortSummaryReportCommon.getStates(
				MarkovCohortSummaryReportCommon.getMarkovStateTunnelIndexToStateProbRowsMap(rows)
		);
	}

	@Override
	public Stream<? extends List<Object>> getRows() {

		List<List<Object>> rows = new ArrayList<>();

		stageToRowsMap.entrySet().stream().forEach((entry) -> {
			List<Object> row = new ArrayList<>();
			Double stage = entry.getKey();
			List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data = entry.getValue();
			row.add(stage);
			// Probabilities are added in the stage's row order, which lines up with the columns
			// only when every stage lists the same states as the first one.
			for (MarkovCohortSummaryReportCommon.MarkovStateProbRow item : data) {
				row.add(item.prob());
			}
			rows.add(row);
		});
		return rows.stream();
	}

	public int getStages() {
		return stageToRowsMap.size();
	}

	public List<String> getStates() {
		return states;
	}

	@Override
	public String[] getColNames() {
		// Needs at least one stage, because with no rows next() throws NoSuchElementException.
		List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> firstRow = stageToRowsMap.values().iterator().next();
		List<String> colNames = new ArrayList<>();
		colNames.add("Stage");
		for (MarkovCohortSummaryReportCommon.MarkovStateProbRow item : firstRow) {
			colNames.add(item.state());
		}
		return colNames.toArray(i -> new String[i]);
	}
}
