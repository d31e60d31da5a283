/*
 * Builds Monte Carlo summary statistics and reads back their means from the stats tables through
 * SQL. generateStats forces a recalculation of each statistic group that the text options enable:
 * strategy values or net monetary benefit first, then extra payoffs, then trackers. It stops at
 * the first group entry whose stats come back null. Each query method fills the matching table
 * before it selects from it, either through generateStats or through direct getStats calls for
 * distributions. Each then returns the result set moved to its first row, or null when the query
 * matched nothing.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams.MyMonteTextOptions;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams.MyMonteTextOptions.MonteTextOptionTypes;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DistStats;

import java.sql.ResultSet;

public class MonteCarloStats {
	
	public static void generateStats(
			MonteCarloBaseDataManager data, MonteParams.MyMonteTextOptions myOptions
	) throws Exception {
		MonteCarloOutput monteOutput = data.getMonteCarloOutput();
		int stratCt = monteOutput.getStrategyCt();
		
		// Always true, so each getStats call rebuilds its statistics rather than reusing earlier
		// ones.
		boolean forceRecalc = true;
		if (myOptions.showStrategyVals() || myOptions.showNMB()) {
			for (int strat=0; strat<stratCt; strat++) {
				// A null result ends the whole method at once, so later strategies and the extra
				// payoff and tracker groups are not computed either.
				if (data.getKidStats(strat, forceRecalc, false, myOptions).getStats() == null)
					return;
			}
		}
		if (myOptions.showExtraPayoffs()) {
			int extraPay = monteOutput.extraPayoffsCt;
			for (int strat=0; strat<stratCt; strat++) {
				// Loops run strategy-major here but tracker-major in the tracker block; the calls
				// are independent, so only the call order differs.
				for (int payoff=0; payoff<extraPay; payoff++) {
					if (data.getStats(
							PrefConst.Attributes.ATTRIBUTE, PrefConst.MonteOutputTypes.EXTRAPAY,
							strat, payoff, forceRecalc, false
					).getStats() == null)
						return;
                }
			}
		}
		if (myOptions.showTrackers()) {
			int trackerCt = monteOutput.trackerCt;
			for (int tracker = 0; tracker < trackerCt; tracker++) {
				for (int strat = 0; strat < stratCt; strat++) {
					if (data.getStats(
							PrefConst.Attributes.TRACKER, PrefConst.MonteOutputTypes.TRACKER,
							strat, tracker, forceRecalc, false
					).getStats() == null)
						return;
                }
			}
		}
	}
	
	public static ResultSet getOptimalAverageEV(
			MonteCarloBaseDataManager data, boolean isMin
	) throws Exception {
		
		// Stays 0.0 when there are no report parameters, or when the willingnessToPay entry is
		// missing or neither a Double nor a String.
		double wtp = 0.0;
		if (data.getReportParameters() != null) {			// report parameters may be absent
			Object wtpParam = data.getReportParameters().getDataProviderParameters()
					.get("willingnessToPay");
            if (wtpParam instanceof Double) {
                wtp = (double) wtpParam;
            } else if (wtpParam instanceof String) {
                // String values are parsed with the tree's own preferences rather than
                // Double.parseDouble.
                wtp = data.getMonteCarloOutput().getTreePrefs().parseDouble((String)wtpParam);
            }
		}
		MyMonteTextOptions myOptions = new MyMonteTextOptions(
				MonteTextOptionTypes.SHOW_STRATEGYVALS.value, wtp
		);
		// Only the strategy-values group is enabled, so EV statistics are rebuilt with the
		// resolved willingness-to-pay before the EV table is queried.
		generateStats(data, myOptions);
		String sqlSelectRow = "SELECT TOP 1 * FROM public." + MonteCarloBaseDataManager.EV_STATS_TABLE.toUpperCase()
			+ " WHERE statistic = '" + DistStats.StatsBasic.MEAN_STAT.title
			+ "' AND attributeName = '" + PrefConst.Attributes.EV
			+ "' ORDER BY VAL " + (isMin ? "DESC" : "ASC");
		ResultSet res = data.execute(sqlSelectRow);
		return (res.first() ? res : null);
	}

	public static ResultSet getDistributionSamplerEVs(
			MonteCarloBaseDataManager data
	) throws Exception {
		MonteCarloOutput output = data.getMonteCarloOutput();
		MonteCarloLists list = output.getMonteLists();
		// With no distributions the sampling loop is skipped, but the table query below still
		// runs.
		if (list.getDistCount() > 0) {
			int[] sampleDist = list.getSampleTheseDistIndexes();
			boolean doParallel = output.getBasicParams().isDoParallelTrials();
			// Parallel trials keep one set of distribution samples per strategy, so stats are
			// built per strategy; otherwise only set 0 is built. For example, 2 strategies in
			// parallel and multivariate sizes [1, 2, 1] give 2 × 4 = 8 getStats calls.
			int parallelCt = doParallel ? output.getStrategyCt() : 1;
			for (int parallel=0; parallel<parallelCt; parallel++) {
				for (int sampleIndex = 0; sampleIndex < sampleDist.length; sampleIndex++) {
					// Entries of sampleDist are not read; only its length is used to count
					// distributions, and each one's variate count comes from the multivariate
					// array at the same position.
					int sampleCt = list.getDistsMultiVariate()[sampleIndex];
					for (int variant =0; variant<sampleCt; variant++) {
						data.getStats(
								PrefConst.Attributes.DIST, PrefConst.MonteOutputTypes.DIST,
								parallel, sampleIndex, variant, true, true, true
						);
					}
				}
			}
		}
		String sqlSelectRow = "SELECT * FROM public." + MonteCarloBaseDataManager.DIST_STATS_TABLE.toUpperCase()
			+ " WHERE statistic='"+ DistStats.StatsBasic.MEAN_STAT.title + "'"
			+ " ORDER BY DISTRIBUTION ASC, VARIATE ASC;";
		ResultSet res = data.execute(sqlSelectRow);
		return (res.first() ? res : null);
	}

	public static ResultSet getTrackerEVs(
			MonteCarloDataManager data
	) throws Exception {
        MyMonteTextOptions myOptions = new MyMonteTextOptions(
                MonteTextOptionTypes.SHOW_EXTRAPAYOFFS.value, Double.NaN
        );
		generateStats(data, myOptions);
		String sqlSelectRow = "SELECT * FROM public." + MonteCarloBaseDataManager.EXTRAPAY_STATS_TABLE.toUpperCase()
				+ " WHERE statistic='"+ DistStats.StatsBasic.MEAN_STAT.title + "'"
				+ " ORDER BY PAYOFF ASC, STRATEGY ASC;";
		// The extra-payoff result set is only moved to test its first row and is then dropped; the
		// returned set comes from the tracker query below.
		data.execute(sqlSelectRow).isFirst();
		myOptions = new MyMonteTextOptions(
				MonteTextOptionTypes.SHOW_TRACKERS.value, Double.NaN
		);
		// A second pass with only trackers enabled, so tracker statistics are computed after the
		// extra-payoff ones.
		generateStats(data, myOptions);
		sqlSelectRow = "SELECT * FROM public." + MonteCarloBaseDataManager.TRACKER_STATS_TABLE.toUpperCase()
				+ " WHERE statistic='"+ DistStats.StatsBasic.MEAN_STAT.title + "'"
				+ " ORDER BY TRACKER ASC, STRATEGY ASC;";
		ResultSet res = data.execute(sqlSelectRow);
		return (res.first() ? res : null);
	}
}
