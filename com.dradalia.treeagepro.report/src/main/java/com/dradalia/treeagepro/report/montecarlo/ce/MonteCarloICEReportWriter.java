/*
 * Exposes a JDBC result set as a report sheet, and builds the SQL that pairs a comparator strategy
 * with a baseline strategy in each Monte Carlo iteration. getQuery reads the strategy numbers, the
 * iteration range and the effect inversion flag from the report design parameters, and returns the
 * text of a self-join. The result set passed to the constructor supplies both the column labels
 * and the row values, so it must stay open until the rows have been read.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class MonteCarloICEReportWriter implements ReportWriter {
	private final ResultSet rs;

	public MonteCarloICEReportWriter(ResultSet resultSet) {
		rs = resultSet;
	}

	@Override
	public String[] getColNames() {
		return getColumnNames(rs)//
				.toArray(String[]::new);
	}

	@Override
	public Stream<List<Object>> getRows() {
		// Each row becomes a list of its column values in metadata order. A SQLException on any
		// column is logged and rethrown unchecked, because the mapping lambda cannot throw a
		// checked exception.
		var resultset = JDBCUtil.resultSetToStream(() -> rs, set -> {
			var rs2 = set;

			return IntStream.range(0, rs.getMetaData().getColumnCount())
					.mapToObj((int i) -> {
						try {
							return rs2.getObject(i + 1);
						} catch (SQLException e) {
							LoggingUtil.getLog().error("", e);
							throw new RuntimeException(e);
						}
					}).toList();
		});
		return resultset;
	}

	private List<String> getColumnNames(ResultSet rs) {
		try {
			var md = rs.getMetaData();
			return IntStream.range(0, md.getColumnCount())
					.mapToObj((int i) -> {
						try {
							// Labels come from the result set metadata; JDBC numbers columns from
							// 1, hence i + 1.
							return rs.getMetaData().getColumnLabel(i + 1);
						} catch (SQLException e) {
							LoggingUtil.getLog().error("", e);
							throw new RuntimeException(e);
						}
					}).toList();
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			throw new RuntimeException(e);
		}
	}

	public static String getQuery(ReportParameters parameters) {
		// All five design parameters must be present, because the private overload takes
		// primitives and unboxing a missing entry throws NullPointerException.
		var startCol = (Integer) parameters.getReportDesignParameters().get("startIteration");
		var endCol = (Integer) parameters.getReportDesignParameters().get("endIteration");
		var invertEffect = (Boolean) parameters.getReportDesignParameters().get("invertIncrementalEff");

		var comparator = (Integer) parameters.getReportDesignParameters().get("comparator");
		var baseline = (Integer) parameters.getReportDesignParameters().get("baseline");

		return getQuery(comparator, baseline, invertEffect, startCol, endCol);
	}

	private static String getQuery(int comparator, int baseline, boolean invertIncrementalEff, int startCol, int endCol) {
		// Inversion turns the effect difference into baseline minus comparator, so a lower effect
		// value counts as a gain.
		var effectExpr = invertIncrementalEff ? "(S2.EFF - S1.EFF)" : "(S1.EFF - S2.EFF)";

		// S1 is the comparator row and S2 the baseline row of the same iteration, and the
		// iteration range includes both ends; for example, a comparator cost of 1200 and a
		// baseline cost of 1000 give an INCRCOST of 200.
		var s = "select S2.ITERATION, S1.COST as COSTCOMPARATOR, S2.COST as COSTBASELINE, S1.EFF as EFFCOMPARATOR, S2.EFF AS EFFBASELINE, (S1.STRATEGY) as comparator, (S2.STRATEGY) as baseline, (S1.COST - S2.COST) as INCRCOST, " + effectExpr
				+ " as INCREFFECT from PUBLIC.CESIMULATIONRESULTSFIXEDCOL as S1 " +
				" inner join " +
				" PUBLIC.CESIMULATIONRESULTSFIXEDCOL as S2 " +
				" on S2.ITERATION = S1.ITERATION" + " where S1.STRATEGY = " + comparator + " and S2.STRATEGY = " + baseline
				+ " AND S2.ITERATION >= " + startCol + " AND S2.ITERATION <= " + endCol +
				" order by S1.ITERATION";

		return s;
	}

	@Override
	public String getSheetName() {
		return "Incremental CE Scatter Plot";
	}
}
