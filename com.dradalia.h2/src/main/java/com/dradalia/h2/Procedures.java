package com.dradalia.h2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Java functions for H2 (CREATE ALIAS ... FOR "com.dradalia.h2.Procedures.name"). H2 passes the
 * calling connection as the first argument. The table-building work belongs to the application,
 * which installs its builders through the static setters.
 */
public final class Procedures {

	/** URL of the connection H2 passes when it only asks a function for its result columns. */
	private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

	/** Points on one confidence ellipse. */
	private static final int ELLIPSE_POINTS = 100;

	private Procedures() {
	}

	/**
	 * Runs the query (value, probability, count rows) and lets the installed histogram builder
	 * write the histogram into the table. Returns false when no builder is installed.
	 */
	public static boolean probDist(Connection conn, String query, String tableName) throws SQLException {
		HistogramDataBuilder builder = HistogramDataBuilder.builder;
		if (builder == null) {
			return false;
		}
		try (Statement read = conn.createStatement();
				ResultSet rs = read.executeQuery(query);
				Statement write = conn.createStatement()) {
			return builder.fillTable(write, rs, tableName);
		}
	}

	/**
	 * Runs the query (variable 1, variable 2, strategy index, strategy, value rows of the two-way sensitivity
	 * table ecName) and lets the installed isocontours builder write the region polygons of each threshold into
	 * the contour table ctName, made when missing. Returns false when no builder is installed.
	 */
	public static boolean isocontours(Connection conn, String query, Double[] thresholds, String ecName, String ctName)
			throws SQLException {
		IsocontoursDataBuilder builder = IsocontoursDataBuilder.builder;
		if (builder == null) {
			return false;
		}
		try (Statement read = conn.createStatement();
				ResultSet rs = read.executeQuery(query);
				Statement write = conn.createStatement()) {
			write.execute("CREATE TABLE IF NOT EXISTS " + ctName
					+ " (id INT, strategyIndex INT, strategy VARCHAR, x DOUBLE, y DOUBLE, threshold DOUBLE)");
			return builder.fillTable(write, rs, thresholds, ecName, ctName);
		}
	}

	/**
	 * The ellipse that holds the given share (0..1] of a bivariate normal fitted to the query's
	 * first two columns (x, y): rows PERCENTILE, X, Y tracing its outline.
	 */
	public static ResultSet confidenceEllipse(Connection conn, String query, double percentile) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("PERCENTILE", Types.DOUBLE, 17, 0);
		result.addColumn("X", Types.DOUBLE, 17, 0);
		result.addColumn("Y", Types.DOUBLE, 17, 0);
		if (COLUMN_LIST_URL.equals(conn.getMetaData().getURL())) {
			return result;
		}
		long n = 0;
		double mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0;
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				double x = rs.getDouble(1);
				double y = rs.getDouble(2);
				n++;
				// running means and co-moments (Welford)
				double dx = x - mx;
				mx += dx / n;
				double dy = y - my;
				my += dy / n;
				sxx += dx * (x - mx);
				syy += dy * (y - my);
				sxy += dx * (y - my);
			}
		}
		if (n < 2 || percentile <= 0 || percentile > 1) {
			return result;
		}
		double cxx = sxx / (n - 1), cyy = syy / (n - 1), cxy = sxy / (n - 1);
		// radius of the chi-square (2 degrees of freedom) quantile
		double r = percentile >= 1 ? Math.sqrt(-2 * Math.log(1e-12)) : Math.sqrt(-2 * Math.log(1 - percentile));
		// Cholesky factor of the covariance matrix maps the unit circle onto the ellipse
		double l11 = Math.sqrt(cxx);
		double l21 = l11 == 0 ? 0 : cxy / l11;
		double l22 = Math.sqrt(Math.max(0, cyy - l21 * l21));
		for (int i = 0; i <= ELLIPSE_POINTS; i++) {
			double t = 2 * Math.PI * i / ELLIPSE_POINTS;
			double u = r * Math.cos(t), v = r * Math.sin(t);
			result.addRow(percentile, mx + l11 * u, my + l21 * u + l22 * v);
		}
		return result;
	}

	/**
	 * Builds a histogram table from a query result. The application installs one builder.
	 */
	public abstract static class HistogramDataBuilder {
		private static HistogramDataBuilder builder;

		public static void setHistogramDataBuilder(HistogramDataBuilder b) {
			builder = b;
		}

		protected abstract boolean fillTable(Statement statement, ResultSet resultSet, String tableName);
	}

	/**
	 * Builds the isocontour table of a sensitivity region from a query result. The latest builder
	 * constructed is the installed one.
	 */
	public abstract static class IsocontoursDataBuilder {
		private static IsocontoursDataBuilder builder;

		public static void setIsocontoursDataBuilder(IsocontoursDataBuilder b) {
			builder = b;
		}

		protected abstract boolean fillTable(Statement st, ResultSet is, Double[] thresholds, String ecName,
				String ctName);
	}
}
