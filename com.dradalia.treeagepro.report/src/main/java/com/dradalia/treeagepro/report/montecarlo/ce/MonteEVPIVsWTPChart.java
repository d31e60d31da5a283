/*
 * Tabulates the expected value of perfect information against willingness to pay. run copies the
 * two expected value statistics tables from the source database to the target, creates the
 * EVPIvsWTP table and writes one row for each WTP value in the configured range. Each row averages
 * three values over the simulation iterations in the selected range: the EVPI, and the
 * perfect-information incremental cost and effectiveness. All three are computed against the
 * strategy that is optimal overall at that WTP.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

public class MonteEVPIVsWTPChart extends MonteCostEffNMBChart {

	public static final String EVPI_VS_WTP_TABLE = "EVPIvsWTP";
	/**
	 * The order of these columns fixes the parameter positions set in fillEVPIVsWTPRow.
	 */
	private static final List<String> EVPI_VS_WTP_COLUMNS = List.of("wtp DOUBLE", "evpi DOUBLE", "perfectIC DOUBLE", "perfectIE DOUBLE");

	public MonteEVPIVsWTPChart(MonteCarloBaseDataManager newDB, MonteCarloBaseDataManager oldDB, Map<String, Object> dataProviderParams, MonteCEParametersData monteCEParametersData) {
		super(newDB, oldDB, dataProviderParams, monteCEParametersData);
	}

	@Override
	public void run() throws Exception {

		DatabaseManager.copyTable(oldDB, newDB, MonteCarloBaseDataManager.EV_STATS_TABLE);
		DatabaseManager.copyTable(oldDB, newDB, MonteCarloBaseDataManager.EV_STATS_VARI_COL_TABLE);

		newDB.createTable(EVPI_VS_WTP_TABLE, EVPI_VS_WTP_COLUMNS);

		// One prepared statement is reused for every WTP row and is closed after the loop.
		try (PreparedStatement pstmt = newDB.prepareInsertRequest(EVPI_VS_WTP_TABLE, EVPI_VS_WTP_COLUMNS.size())) {

			var wtpIntervals = MathUtils.fromTo(monteCEParametersData.getWillingnessToPayLow(), monteCEParametersData.getWillingnessToPayHigh(), monteCEParametersData.getWtpIntervals());

			for (Double wtpi : (Iterable<Double>) (Iterable) wtpIntervals) {

				fillEVPIVsWTPRow(wtpi, pstmt);
			}
		}
	}

	private void fillEVPIVsWTPRow(double wtpi, PreparedStatement pstmt) throws Exception {

		var monteCarloOutput = newDB.getMonteCarloOutput();
		var optStrat = MonteNetBenefitsEVPIChart.getOptimalStrategyOverall(monteCarloOutput, newDB, wtpi, true);
		double evpiSum = 0;
		double icSum = 0;
		double ieSum = 0;
		int count = 0;

		// The iteration rows are queried again from the source database for each WTP value.
		try (ResultSet simResVariRs = this.getCESimVariColIter()) {
			while (simResVariRs.next()) {

				EVPIDetailRow row = MonteNetBenefitsEVPIChart.getOneEVPI(simResVariRs, monteCarloOutput.getStrategyCt(), wtpi, optStrat, oldDB.isInvertEff());

				evpiSum += row.evpiINMB;
				icSum += row.perfectIC;
				ieSum += row.perfectIE;
				count++;
			}
		}

		pstmt.setDouble(1, wtpi);
		// Each sum is divided by the number of iterations read; for example, EVPI values of 10, 20
		// and 30 store 20.
		pstmt.setDouble(2, evpiSum / count);
		pstmt.setDouble(3, icSum / count);
		pstmt.setDouble(4, ieSum / count);
		pstmt.execute();
	}
}
