package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst.CEType;
import com.dradalia.treeagepro.preferences.PrefConst.MonteOutputTypes;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DistStats.StatsBasic;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Utility methods for extracting numerical info needed to display prediction intervals.
 */
public class PredictionIntervalsUtil {
  /**
   * Maps the selected Monte Carlo output type to a prediction interval query.
   * @param monteType	Monte Carlo output type
   * @param obj		Context specific arguments
   * @return	Query to retrieve prediction interval information
   */
  private static String buildStatsQuery(MonteOutputTypes monteType, Object... obj) {
	  // The layout of obj depends on the type. EV and TRACKER take a strategy index and a name.
	  // EXTRAPAY takes a strategy index and a payoff number. DIST takes a distribution, a variate
	  // and an optional strategy. INCR ignores obj. Any other type returns null, so getBounds
	  // returns null.
	  switch (monteType) {
	    case EV:
	      return String.format("SELECT * FROM %s WHERE StrategyIndex=%d AND AttributeName='%s'",
	          MonteCarloBaseDataManager.EV_STATS_TABLE, obj[0], String.valueOf(obj[1]).replace("'", "''"));
	    case EXTRAPAY:
	      // The database adds 1 to obj[1] before comparing, so the caller passes one less than the
	      // stored Payoff value.
	      return String.format("SELECT * FROM %s WHERE StrategyIndex=%d AND Payoff=%d+1",
	          MonteCarloBaseDataManager.EXTRAPAY_STATS_TABLE, obj[0], obj[1]);
	    case TRACKER:
	      return String.format("SELECT * FROM %s WHERE StrategyIndex=%d AND Tracker='%s'",
	          MonteCarloBaseDataManager.TRACKER_STATS_TABLE, obj[0], String.valueOf(obj[1]).replace("'", "''"));
	    case DIST:
	      // A null strategy means no StrategyIndex filter. Every %d argument must be an integer
	      // type, or String.format throws.
	      if (obj[2] == null) {
	        return String.format("SELECT * FROM %s WHERE Distribution=%d AND Variate=%d",
	            MonteCarloBaseDataManager.DIST_STATS_TABLE, obj[0], obj[1]);
	      } else {
	        // The strategy is shifted down by one, so passing 1 selects StrategyIndex 0.
	        return String.format("SELECT * FROM %s WHERE Distribution=%d AND Variate=%d and StrategyIndex=%d",
	            MonteCarloBaseDataManager.DIST_STATS_TABLE, obj[0], obj[1], (int)obj[2]-1);
	      }
	    case INCR:
	      return String.format("SELECT * FROM %s", MonteCarloBaseDataManager.EV_STATS_TABLE);
	    default:
	      break;
	  }
	  return null;
	}

	/**
	 * Identifies the needed statistics for prediction intervals.
	 * @param dbm		The Monte Carlo database manager
	 * @param rh		The report helper object which holds the configuration info
	 * @return	JSON string of prediction interval value pairs (lower and upper bounds), or an empty string
	 */
	public static String extractPredictionBounds(DatabaseManager dbm, ReportHelper rh) {
		Map<String, Object> reportParameters = rh.getDataContextInput().getReportParameters().getReportDesignParameters();
		
		// determine MonteCarlo output type
		MonteOutputTypes moType = (MonteOutputTypes) reportParameters.get("_monteOutputType");

		// determine if this report shows ICER bounds
		boolean isCe = CEType.CETYPE_ICER.name().equals(rh.getParameters().get("_ceType"));

		// determine item
		Object item = reportParameters.get("_item");
		// An absent item becomes an empty string, so the toString and quoting below never see
		// null.
		if (item == null) item = "";

		// get bounds
		Pair<Double, Double> adjustedBounds;
		if (isCe) {
			adjustedBounds = getICERBounds(dbm);
		} else {
			if (moType == MonteOutputTypes.DIST) {
				Integer strategy = (Integer) reportParameters.get("_comparator");
				int variate = (int)reportParameters.get("_SubItem");
				// The variate is passed one higher than _SubItem. A null _comparator leaves out
				// the strategy filter. Here item fills a %d slot, so it must be an integer.
				adjustedBounds = getBounds(dbm, MonteOutputTypes.DIST, item, variate+1, strategy);
			} else {
				if ("Effectiveness".equalsIgnoreCase(item.toString())) {
					// effectiveness statistics are stored under the attribute name "Eff"
					item = "Eff";
				}
				// Unboxing requires _comparator to be present; a null value throws here.
				int strategy = (int) reportParameters.get("_comparator");
				adjustedBounds = getBounds(dbm, moType, strategy, item);
			}
		}

		// Null bounds come from an unmapped output type or a failed query. They yield an empty
		// string, not JSON.
		if (adjustedBounds != null) {
			return toJSon(List.of(adjustedBounds));
		}

		return "";
	}

    // get the prediction bounds for display using the base query
	public static Pair<Double, Double> getBounds(DatabaseManager dbm, MonteOutputTypes moType, Object... obj) {
		String query = buildStatsQuery(moType, obj);

		try {
      // retrieve prediction interval info
      if (query != null) {
        try (ResultSet results = dbm.execute(query)) {
        // A bound with no matching row stays 0. Rows with other statistics are ignored, and a
        // later matching row overwrites an earlier one.
        double lower = 0, upper = 0;

        while (results.next()) {
          if (results.getString("Statistic").equals(StatsBasic.LOWER_BOUND.title)) {
            lower = results.getDouble("VAL");
          }

          if (results.getString("Statistic").equals(StatsBasic.UPPER_BOUND.title)) {
            upper = results.getDouble("VAL");
          }
        }
        return new Pair<>(lower, upper);
        }
      }
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}

		return null;
	}

	// get the bounds for CE purposes
  	public static Pair<Double, Double> getICERBounds(DatabaseManager dbm) {
		// build specific query for ICER
		String query = "select * from evstats";

		// retrieve prediction bounds
		try {
			// The Statistic column is not checked. The second and third rows returned must be the
			// lower and upper bounds, in that order.
			try (ResultSet results = dbm.execute(query)) {

			// skip the first record; lower bound is in the second
			results.next();
			results.next();
			double lower = results.getDouble("val");

			// upper bound is in the third record
			results.next();
			double upper = results.getDouble("val");
			return new Pair<>(lower, upper);
			}
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
		
		return null;
	}

	// output each strategies prediction bounds in plain numbers to a list
	public static List<Pair<Double, Double>> getEVBounds(MonteCarloOutput output, String item) {
		MonteCarloDataManager dbm = output.getTemporaryDatabase();

		List<Pair<Double, Double>> predictions = new ArrayList<>();

		// get values for each strategy
		for (int i = 0; i < output.getStrategyCt(); i++) {
			// Strategies are passed 1-based to the EV query. An entry is null if its query failed.
			predictions.add(getBounds(dbm, MonteOutputTypes.EV, i+1, item));
		}	

		return predictions;
	}

	// output list of prediction bounds to default JSON array format
	public static String toJSon(List<Pair<Double, Double>> items) {
		// Two pairs give "[[a, b], [c, d]]", with each number formatted by JSChartConfig.format.
		// An empty list gives "[]".
		return items.stream().map(b -> "[" + JSChartConfig.format(b.left()) + ", " + JSChartConfig.format(b.right()) + "]")
		     .collect(Collectors.joining(", ","[","]"));
	}

	// scale prediction bounds to the chosen level
	public static String scaleIntervals(String defaultBounds, double level) {
		double[][] intBounds = {};
		
		// read default JSON array into a two dimensional array
		try {
			// Blank or unparsable input leaves the array empty, so the result is "[]".
			if (!defaultBounds.isBlank()) {
				intBounds = new ObjectMapper().readerForArrayOf(double[].class).readValue(defaultBounds);
			}
		} catch (JsonProcessingException e) {
			LoggingUtil.getLog().error("", e);
		}
		// scale bounds to match chosen confidence level
		NormalDistribution nf = new NormalDistribution(0.0, 1.0);
		// The stored bounds are taken as 95% intervals, with z of about 1.96. Level 0.95 gives
		// ratio 1 and leaves them unchanged.
		double standard = nf.inverseCumulativeProbability(.975);
		// Level 0.90 gives 1.645 / 1.960 ≈ 0.839, so [8, 12] becomes about [8.32, 11.68]. Level 0
		// collapses to the center. Level 1 gives infinite bounds, and values outside [0, 1] throw.
		double ratio = nf.inverseCumulativeProbability((1.0 + level) / 2.0) / standard;

		List<Pair<Double, Double>> bounds = new ArrayList<>();

		for (double[] bound : intBounds) {
			// Each inner array needs at least two entries. The interval is widened or narrowed
			// symmetrically about its midpoint.
			double half = (bound[1] - bound[0]) / 2.0;
			double center = (bound[0] + bound[1]) / 2.0;
			bounds.add(new Pair<>(center - half * ratio , center + half * ratio));
		}

		return toJSon(bounds);
	}
}
