/*
 * Builds the EVPIDetail table in one store from simulation results in another, all during
 * construction. It creates the table, takes the strategy with the highest mean EV from the old
 * store, then inserts one row per SimulationResultsVariCol iteration. Any exception is logged and
 * ends the work, leaving rows already inserted.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DistStats;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MonteCarloEVPIChart {

	public static final String EVPI_DETAIL_TABLE = "EVPIDetail";

	/**
	 * The column order must match the order in which getOneEVPI appends values.
	 */
	public static final String EVPI_DETAIL_COLS =
			" iteration INT, "
					+ "evpi DOUBLE,  "
					+ "iterOptimal SMALLINT, iterOptimalEV DOUBLE,  "
					+ "overallOptimal SMALLINT, "
					+ "overallOptimalEV DOUBLE";

	private ResultSet optimalEVInfo;
	private MonteCarloOutput monteCarloOutput;
	private int strategyCt;
	private int optimalStrategyOverall;

	private final MonteCarloBaseDataManager oldDB, newDB;

	public MonteCarloEVPIChart (
			MonteCarloBaseDataManager newDB,
			MonteCarloBaseDataManager oldDB) {

		this.oldDB = oldDB;
		this.newDB = newDB;

		createNewEVPIDetails();
	}

	private void createNewEVPIDetails() {
		try {
			StringBuilder sb = new StringBuilder();
			sb.setLength(0);

			sb.append("CREATE TABLE ").append(EVPI_DETAIL_TABLE).append(
					" (").append(EVPI_DETAIL_COLS).append(")");
			newDB.execute(sb.toString());

			monteCarloOutput = newDB.getMonteCarloOutput();
			strategyCt = monteCarloOutput.getStrategyCt();

			optimalEVInfo = getOptimalAverageEV(oldDB);

			calcEVPIfromResult();

		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	private void calcEVPIfromResult() throws Exception {
		// Calculate EVPI's and save into new Table
		try {
			optimalStrategyOverall = optimalEVInfo.getInt("StrategyIndex");
		} finally {
			if (optimalEVInfo != null)
				optimalEVInfo.close();
		}
		String insertBegin = "INSERT INTO " + EVPI_DETAIL_TABLE + " VALUES(";

		// Read SimulationResultsVariCol from the old database
		ResultSet rsVariCol = oldDB.execute("SELECT * FROM SimulationResultsVariCol");

		try {
			while (rsVariCol.next()) {

				StringBuilder queryVar = new StringBuilder();
				queryVar.append(insertBegin);

				getOneEVPI(queryVar, rsVariCol);

				queryVar.append(")");
				newDB.execute(queryVar.toString());
			}
		} finally {
			rsVariCol.close();
		}

	}

	private void getOneEVPI(
			StringBuilder query,
			ResultSet rsVariCol) throws SQLException {
		int colIndex = 0;
		double maxStrategyValue = 0;
		int maxStrategyNum = 0;
		double optimalStrategyValue = 0;
		double evpi = 0;

		// Columns are read by position: column 1 is the iteration, and columns 2 to strategyCt+1
		// hold each strategy's value in strategy order.
		query.append(rsVariCol.getInt(++colIndex)).append(",");  // iteration

		for (int st = 1; st <= strategyCt; st++) {

			double revenue = rsVariCol.getDouble(++colIndex);  // value of each strategy

			// The st == 1 test seeds the maximum even with negative values; on ties the earlier
			// strategy is kept.
			if ((st == 1) || (revenue > maxStrategyValue)) { // Find max
				maxStrategyValue = revenue;
				maxStrategyNum = st;
			}
			if (st == optimalStrategyOverall)
				optimalStrategyValue = revenue;
		}

		// EVPI is 0 when the iteration's best strategy is the overall optimal one. For example,
		// values 10, 14, 12 with overall optimal 3 give best 2 and EVPI 14 - 12 = 2.
		if (optimalStrategyOverall != maxStrategyNum) { // different
			evpi = maxStrategyValue - optimalStrategyValue;
		}

		query.append(evpi).append(",");  // EVPI
		query.append(maxStrategyNum).append(",");
		query.append(maxStrategyValue).append(",");
		query.append(optimalStrategyOverall).append(",");
		query.append(optimalStrategyValue);

	}

	private static ResultSet getOptimalAverageEV(
			final MonteCarloBaseDataManager dbStore
	) throws Exception {
		ResultSet res = dbStore.execute(
				"SELECT TOP 1 * FROM public."
						+ MonteCarloBaseDataManager.EV_STATS_TABLE.toUpperCase()
						+ " WHERE statistic = '" + DistStats.StatsBasic.MEAN_STAT.title + "'"
						+ " AND attributeName = '" + PrefConst.Attributes.EV + "'"
						+ " ORDER BY Val DESC");

		// Returns the cursor already on its top row, or null when no row matches.
		return (res.next()) ? res : null;
	}
}
