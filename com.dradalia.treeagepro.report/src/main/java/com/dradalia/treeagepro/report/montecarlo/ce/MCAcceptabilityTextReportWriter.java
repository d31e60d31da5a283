/*
 * Produces the acceptability sheet. The constructor runs the CEAC query once and keeps every row.
 * Strategy headers are ordered by strategy index. getRows groups the rows by weight, giving one
 * output row per weight. An SQLException during loading is rethrown as a RuntimeException.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MCAcceptabilityTextReportWriter implements ReportWriter {

	public static final String WILLINGNESS_TO_PAY = "Willingness-to-Pay";

	private List<MCAceptabilityRow> data;
	private List<String> strategies;

	public MCAcceptabilityTextReportWriter(ReportHelper reportHelper) {
		try {
			data = extractFromDB(reportHelper).toList();
			// Distinct name and index pairs sorted by index give the header order after Weight. If
			// one index appears with two different names, both names appear.
			strategies = data.stream()
					.map(it -> new Pair<>(it.strategy, it.strategyIndex))
					.distinct()
					.sorted(Comparator.comparing(Pair::right))
					.map(Pair::left)
					.toList();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static Stream<MCAceptabilityRow> extractFromDB(ReportHelper reportHelper) throws SQLException {
		ResultSet result = reportHelper.getDatabaseManager().execute(MontecarloCEACReportWriter.getQuery());
		// The supplier returns the result set that was already executed, and each row becomes one
		// MCAceptabilityRow.
		return JDBCUtil.resultSetToStream(() -> result, rs -> {
			double weight = rs.getDouble("WEIGHT");
			int strategyIndex = rs.getInt("STRATEGY");
			String strategyName = rs.getString("STRATEGYNAME");
			double accept = rs.getDouble("ACCEPTABILITY");
			return new MCAceptabilityRow(weight, strategyIndex, strategyName, accept);
		});
	}

	@Override
	public String getSheetName() {
		return "Acceptability";
	}

	@Override
	public String[] getColNames() {
		return Stream.concat(Stream.of("Weight"), strategies.stream()).toArray(String[]::new);
	}

	@Override
	public Stream<? extends List<Object>> getRows() {
		// Rows with the same weight form one output row, and weights are sorted in ascending
		// order. For example, (0.5, A, 0.3) and (0.5, B, 0.7) give [0.5, 0.3, 0.7]. Values keep
		// the order in which the rows were read, and that order must match the header order for
		// the columns to line up.
		return data.stream().collect(Collectors.groupingBy(it -> it.weight)).entrySet().stream()
				.sorted(Comparator.comparing(entry -> entry.getKey()))
				.map(e -> Stream.<Object>concat(Stream.of(e.getKey()), e.getValue().stream().map(it -> it.value)).toList());
	}

	/**
	 * value holds the ACCEPTABILITY column, and strategyIndex is used only for sorting the
	 * headers.
	 */
	public record MCAceptabilityRow(double weight, int strategyIndex, String strategy, double value) {
	}
}
