package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCarloCostEffDataManager;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.list.TDoubleList;
import gnu.trove.list.array.TDoubleArrayList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Copies Monte Carlo cost-effectiveness results from oldDB into newDB for the chosen iteration
 * range. The copy also keeps per-strategy samples and derives net benefit.
 */
public class MonteCostEffNMBChart {

	static final String SQL_SELECT_FROM = "Select * from ";

	protected static final int COST_ATTR = 0;
	protected static final int EFF_ATTR = 1;
	protected static final int NMB_ATTR = 2;

	// Sampled cost and effectiveness values, one list per strategy.
	List<TDoubleList> costs;
	List<TDoubleList> effs;

	// The old data manager is the one being read from,
	// the new one is the one being written to.
	protected MonteCarloBaseDataManager oldDB;
	protected MonteCarloBaseDataManager newDB;

	protected MonteCEParametersData monteCEParametersData;

	protected ArrayList<String> strategyNames;

	protected Double wtp;

	protected final Map<String, Object> dataProviderParams;

	public MonteCostEffNMBChart(
		MonteCarloBaseDataManager newDB,
		MonteCarloBaseDataManager oldDB,
		Map<String, Object> dataProviderParams,
		MonteCEParametersData monteCEParametersData) {

		this.oldDB = oldDB;
		this.newDB = newDB;
		this.monteCEParametersData = monteCEParametersData;
		this.wtp = monteCEParametersData.getWillingnessToPay();
		this.dataProviderParams = dataProviderParams;
	}

	/**
	 * The lower bound is added only when endIter > 1. With endIter 1, only rows with iteration <=
	 * 1 are returned and startIter is ignored.
	 */
	ResultSet getCESimVariColIter() throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_SELECT_FROM);
		sb.append("SimulationResultsVariCol");

		int endIter = monteCEParametersData.getEndIteration();
		int startIter = monteCEParametersData.getStartIteration();

		sb.append(" WHERE iteration <= ").append(endIter);
		if (endIter > 1)
			sb.append(" AND iteration >= ").append(startIter);

		var resultset = oldDB.execute(sb.toString());

		return resultset;
	}

	public void copyCESimVariColTable() throws SQLException {

		StringBuilder q = new StringBuilder();
		final MonteCarloOutput output = newDB.getMonteCarloOutput();
		ResultSet rs = null;

		q.append(SQL_SELECT_FROM);
		q.append("SimulationResultsVariCol");

		int endIter = monteCEParametersData.getEndIteration();
		int startIter = monteCEParametersData.getStartIteration();

		int j = 3; // parameter index of the first strategy's cost

		q.append(" WHERE iteration <= ").append(endIter);
		if (endIter > 1)
			q.append(" AND iteration >= ").append(startIter);

		rs = oldDB.execute(q.toString());

		// Column count of the source table, compared with the generated table's column count
		int numCols = rs.getMetaData().getColumnCount();

		String[][] variCols = new MonteCarloBaseDataManager.VariColumnTableGenerator(newDB, true).execute();

		int n1 = output.getStrategyCt();
		
		// Iteration, WTP, then cost, effectiveness and net benefit per strategy
		PreparedStatement istm = newDB.prepareInsertRequest(MonteCarloBaseDataManager.VariColumnTableGenerator.getTable(), n1 * 3 + 2);

		// k selects how source columns are walked in the loop below. A source written by this copy
		// has the generated value columns plus iteration and weight.
		boolean columnsAreVarying = numCols < variCols[0].length + 2;
		int k = columnsAreVarying ? 1 : 0;

		while (rs.next()) {

			// Iteration
			istm.setInt(1, rs.getInt(1));

			istm.setDouble(2, wtp);

			// When k is 0 the source has an extra column before and after each strategy's values, which is skipped
			int m = 1;
			if (k == 0)
				m++;

			for (int i = 0; i < n1; ++i) {

				m++;
				double c = rs.getDouble(m);
				m++;
				double e = rs.getDouble(m);

				// Strategy i is written to parameters 3i+3, 3i+4 and 3i+5. For example, i = 1 uses
				// 6, 7 and 8.
				istm.setDouble((i * 3) + j, c);
				istm.setDouble((i * 3) + j + 1, e);
				// Net benefit uses the WTP fixed at construction and oldDB's effectiveness
				// inversion flag.
				istm.setDouble((i * 3) + j + 2, MathUtils.netBenefit(c, e, true, wtp, oldDB.isInvertEff()));

				if (k == 0)
					m++;
			}

			istm.execute();
		}
	}

	/**
	 * Creates the ellipse tables in newDB, then copies the source rows unchanged: two int columns
	 * followed by five doubles. The source must have at least seven columns.
	 */
	public void copyICEEllipseParamsTable() throws SQLException {

		MonteCarloCostEffDataManager.createICEEllipseTables(newDB);
		StringBuffer q = new StringBuffer();
		ResultSet rs = null;

		final String SELECT_FROM = SQL_SELECT_FROM;
		final String ICEELLIPSE = "EllipseICEScatterParamsActualTable";

		q.setLength(0);
		q.append(SELECT_FROM);
		q.append(ICEELLIPSE);

		rs = oldDB.execute(q.toString());
		PreparedStatement istm = newDB.prepareInsertRequest(ICEELLIPSE, 7);

		while (rs.next()) {

			istm.setInt(1, rs.getInt(1));
			istm.setInt(2, rs.getInt(2));

			istm.setDouble(3, rs.getDouble(3));
			istm.setDouble(4, rs.getDouble(4));
			istm.setDouble(5, rs.getDouble(5));
			istm.setDouble(6, rs.getDouble(6));

			istm.setDouble(7, rs.getDouble(7));

			istm.execute();
		}
	}

	/**
	 * Copies the cost and effectiveness values of each iteration and strategy into the new database
	 * and collects them per strategy.
	 */
	public void run() throws Exception {

		var monteCarloOutput = newDB.getMonteCarloOutput();
		StringBuilder q = new StringBuilder();
		ResultSet rs = null;

		// The fixed-column table must exist in newDB before the insert statement is prepared on
		// it.
		MonteCarloCostEffDataManager.createFixedCESimulationTable(newDB);
		final String TABLENAME = "CESimulationResultsFixedCol";

		int n = monteCarloOutput.getStrategyCt();
		PreparedStatement istm;

		int iter = 1;
		int strategy = 1;
		double cost = 0;
		double eff = 0;

		final int startIter = monteCEParametersData.getStartIteration();
		final int endIter = monteCEParametersData.getEndIteration();

		q.append(SQL_SELECT_FROM);
		q.append(TABLENAME);

		q.append(" WHERE iteration <= ").append(endIter);
		if (endIter > 1)
			q.append(" AND iteration >= ").append(startIter);

		// Sorted by iteration, then strategy
		q.append(" ORDER BY Iteration, Strategy");

		rs = oldDB.execute(q.toString());

		// New lists on every run, so samples from an earlier run are dropped.
		costs = createList(n);
		effs = createList(n);

		istm = newDB.prepareInsertRequest(TABLENAME, 4);

		while (rs.next()) {

			iter = rs.getInt(1);
			strategy = rs.getInt(2);
			cost = rs.getDouble(3);
			eff = rs.getDouble(4);

			// Strategy numbers are 1-based. A value outside 1..n throws IndexOutOfBoundsException.
			costs.get(strategy - 1).add(cost);
			effs.get(strategy - 1).add(eff);

			int i = 1;
			istm.setInt(i++, iter);
			istm.setInt(i++, strategy);
			istm.setDouble(i++, cost);
			istm.setDouble(i++, eff);
			istm.execute();
		}
	}

	/**
	 * Returns n empty, mutable per-strategy lists inside an unmodifiable outer list. n 0 gives an
	 * empty list.
	 */
	private static List<TDoubleList> createList(int n) {

		var ar = Stream.<TDoubleList>builder();

		for (int i0 = 0; i0 < n; i0++) {
			
			ar.add(new TDoubleArrayList());
		}

		return ar.build().toList();
	}
}
