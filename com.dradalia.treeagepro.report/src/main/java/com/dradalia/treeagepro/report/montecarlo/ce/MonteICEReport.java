/*
 * Sorts each iteration's incremental cost and effect of a comparator strategy over a baseline into
 * six cost-effectiveness components plus an indifference bucket, then writes one row per bucket
 * with its count and share. run creates EllipseICEReportTable and calls fillOneICEScatter with the
 * analysis WTP; that method gets the counts from componentize and inserts them. Row i of allTexts
 * labels counter a[i], so the two arrays must keep the same order and length.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCarloCostEffDataManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class MonteICEReport extends MonteCostEffNMBChart{
	
	 static final String[][] allTexts = {
		    // Component, quadrant, IE sign, IC sign, ICER label
			{"C1", 		"IV",	"IE>0", "IC<0", "Superior"},
		    {"C2", 		"I",	"IE>0", "IC>0", "ICER<{0}"},
		    {"C3", 		"III",	"IE<0", "IC<0", "ICER>{0}"},
		    {"C4", 		"I",	"IE>0", "IC>0", "ICER>{0}"},
		    {"C5", 		"III",	"IE<0", "IC<0", "ICER<{0}"},
		    {"C6", 		"II",	"IE<0", "IC>0", "Inferior"},
		    {"Indiff", 	"origin", "IE=0", "IC=0", "0/0"}
		  };

	
	private final Integer comparator;
	private final Integer baseline;
	
	public MonteICEReport(MonteCarloBaseDataManager newDB, MonteCarloBaseDataManager oldDB, Map<String, Object> dataProviderParams, MonteCEParametersData monteCEParametersData) {
		super(newDB, oldDB, dataProviderParams, monteCEParametersData);
		
		
		comparator = (Integer) dataProviderParams.get("comparator");
		baseline = (Integer) dataProviderParams.get("baseline");
	}
	
	@Override
	public void run() {
		try {
			newDB.createTable(
					"EllipseICEReportTable", 
					MonteCarloCostEffDataManager.CEOutputTableColumns.ICE_REPORT_TABLE);
			
			fillOneICEScatter(monteCEParametersData.getWillingnessToPay());
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
	
	int []  componentize() throws SQLException {
		int a[] = new int[7];
		double IC0 = monteCEParametersData.getCostIndifferenceThreshold();
		double IE0 = monteCEParametersData.getEffIndifferenceThreshold();
		// The indifference bucket is used only when a threshold is positive; with IC0 at 100 and
		// IE0 at 0, a cost difference of 50 with an effect difference of exactly 0 lands in
		// Indiff.
		boolean ind = IC0 > 0 || IE0 > 0;
		var query = "select (S1.COST - S2.COST) as INCRCOST, "+
				(monteCEParametersData.isInvertEff() ? "(S2.EFF - S1.EFF)" : "(S1.EFF - S2.EFF)")
				+" as INCREFFECT" +
				" from PUBLIC.CESIMULATIONRESULTSFIXEDCOL as S1" +
				" inner join" +
				"  PUBLIC.CESIMULATIONRESULTSFIXEDCOL as S2 " +
				" on S2.ITERATION = S1.ITERATION" +
				" where S1.STRATEGY = " + comparator + " and S2.STRATEGY = " + baseline + ";";
		
		var rs = oldDB.execute(query);
		while(rs.next()) {
			var deltaCost = rs.getDouble(1);
			var deltaEff =  rs.getDouble(2);
			
			// Within the indifference thresholds
			if (ind && deltaCost <= IC0 && deltaCost >= -IC0 && deltaEff <= IE0 && deltaEff >= -IE0) {
				a[6]++;
				continue;
			} 
	
			// A cost difference very close to zero is classified by the effect difference alone: a
			// gain goes to C1, a near-zero effect to C5 and a loss to C6.
			if (MathUtils.veryClose(deltaCost, 0)) {
				if (deltaEff > 0) {
					a[0]++;
				} else {
					if (MathUtils.veryClose(deltaEff, 0)) {
						a[4]++;
					} else {
						a[5]++;
					}
				}
				continue;
			}
			if (deltaEff >= 0 && deltaCost < 0){
				a[0]++;
				continue;
			}
			if (deltaEff <= 0 && deltaCost > 0) {
				a[5]++;
				continue;
			}

			// Only iterations where both differences are positive, or both are negative, reach
			// this point, so the ICER is compared with the WTP within each of those quadrants.
			double icer = deltaCost/deltaEff;

			if(deltaEff > 0 && deltaCost > 0) {
				if (icer < wtp) {
					a[1]++;
				} else {
					a[3]++;
				}
			} else {
				// For example, a cost of -2000 and an effect of -0.1 give 20000, which is not
				// above a WTP of 50000, so the iteration counts in C5.
				if (icer > wtp) { 
					a[2]++;
				} else {
					a[4]++;
				}
			}
		}
		rs.close();
		return a;
	}

	private void fillOneICEScatter(double wtpi) throws SQLException {
		var countInQuad = componentize();
		var stmt = this.newDB.prepareInsertRequest("EllipseICEReportTable", 10);
		// The total is the number of compared iterations, so each proportion is that bucket's
		// share of them.
		int tot = 0;
		for(var a : countInQuad) {
			tot+=a;
		}
		
		for (int i = 0; i < countInQuad.length; i++) {
			var ct = countInQuad[i];
			// Every bucket gets a row, even with a count of zero, and NLS.bind fills the {0} in
			// its ICER label with this WTP.
			stmt.setDouble(1, wtpi);
			stmt.setString(2, "");
			stmt.setString(3, "");
			// Component 
			stmt.setString(4, allTexts[i][0]);
			// Quadrant 
			stmt.setString(5, allTexts[i][1]);
			// IE>0
			stmt.setString(6, allTexts[i][2]);
			// IC<0
			stmt.setString(7, allTexts[i][3]);
			// ICER
			stmt.setString(8, NLS.bind(allTexts[i][4], wtpi));
			// Frequency
			stmt.setInt(9, ct);
			// Proportion
			stmt.setDouble(10, (double) ct / tot);
			stmt.execute();
		}
		stmt.close();

	}
}
