/*
 * Builds a per-iteration table of expected value of perfect information (EVPI) for a Monte Carlo
 * cost-effectiveness run at the chart's willingness-to-pay. run copies the simulation and
 * expected-value statistics tables from oldDB into newDB, creates the detail table and then fills
 * it, so the copies must come first. Filling finds one overall optimal strategy: the one whose
 * regenerated mean NMB statistic ranks highest. Each simulation row is then scored against that
 * strategy. For every iteration, the gap in net benefit, cost and effectiveness between that
 * iteration's best strategy and the overall choice is inserted as one row.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MonteNetBenefitsEVPIChart extends MonteCostEffNMBChart {

    public static final String EVPI_DETAIL_TABLE = "EVPIDetail";
    public static final String EVPI_CURVE_TABLE = "EVPICurve";

    /**
     * Each entry is a "name TYPE" pair used to create the table. Its order must match parameter
     * indexes 1 to 13 in calcEVPIfromResult, and its size sets the number of insert placeholders.
     */
    public static final List<String> EVPI_DETAIL_COLS = List.of("iteration INT", "wtp DOUBLE",
            "IterOptimalStrat SMALLINT", "OverallOptimalStrat SMALLINT", "IterStratNMB DOUBLE",
            "OverallStratNMB DOUBLE", "evpiINMB DOUBLE", "IterStratCost Double", "OverallStratCost Double", "EVPICost Double",
            "IterStratEff Double", "OverallStratEff Double", "EVPIEff DOUBLE");

    public MonteNetBenefitsEVPIChart(MonteCarloBaseDataManager oldDB, MonteCarloBaseDataManager newDB,
            Map<String, Object> report, MonteCEParametersData ceParams) {
        super(oldDB, newDB, report, ceParams);
    }

    @Override
    public void run() throws Exception {
        // The statistics tables are copied before filling because getOptimalStrategyOverall
        // regenerates statistics on newDB and queries EV_STATS_TABLE there.
        copyCESimVariColTable();
        DatabaseManager.copyTable(oldDB, newDB, MonteCarloBaseDataManager.EV_STATS_TABLE);
        DatabaseManager.copyTable(oldDB, newDB, MonteCarloBaseDataManager.EV_STATS_VARI_COL_TABLE);
        newDB.createTable(EVPI_DETAIL_TABLE, EVPI_DETAIL_COLS);

        fillEVPIDetails();

    }

    private void fillEVPIDetails() throws Exception {
        MonteCarloOutput result = newDB.getMonteCarloOutput();
        // Passing true selects the plain "NMB" attribute rather than the NHB one.
        int overallOptimal = getOptimalStrategyOverall(result, newDB, wtp, true);
        calcEVPIfromResult(result.getStrategyCt(), overallOptimal);
    }

    private void calcEVPIfromResult(int strategyCt, int overallOptimal) throws Exception {
        // One prepared insert is reused for every iteration, with 13 placeholders taken from the
        // column list.
        PreparedStatement stmt = newDB.prepareInsertRequest(EVPI_DETAIL_TABLE, EVPI_DETAIL_COLS.size());
        ResultSet results = getCESimVariColIter();
        while (results.next()) {
            EVPIDetailRow curr = getOneEVPI(results, strategyCt, wtp, overallOptimal, oldDB.isInvertEff());
            stmt.setInt(1, curr.iteration);
            stmt.setDouble(2, curr.wtp);
            stmt.setInt(3, curr.iterOptimal);
            stmt.setInt(4, curr.optimalStrategyOverall);
            stmt.setDouble(5, curr.iterStratNMB);
            stmt.setDouble(6, curr.overallStratNMB);
            stmt.setDouble(7, curr.evpiINMB);
            stmt.setDouble(8, curr.iterOptimalCost);
            stmt.setDouble(9, curr.overallOptimalCost);
            stmt.setDouble(10, curr.perfectIC);
            stmt.setDouble(11, curr.iterOptimalEff);
            stmt.setDouble(12, curr.overallOptimalEff);
            stmt.setDouble(13, curr.perfectIE);
            stmt.execute();
        }
        results.close();
        stmt.close();
    }

    // the row holds the iteration in column 1, then a cost/effectiveness pair per strategy
    static EVPIDetailRow getOneEVPI(ResultSet results, int numStrategies, double wtp,
            int overallOptimal, boolean invertEffect) throws SQLException {
        // col starts at 1, so strategy i reads its cost from column 2i and its effectiveness from
        // 2i+1; with 3 strategies, columns 2 to 7 are read.
        int col = 1;
        double evpi = 0.0, evpiEff = 0.0, evpiCost = 0.0;
        int maxStrat = 0;
        double maxCost = 0.0, maxEff = 0.0, maxUtil = 0.0;
        double stratCost = 0.0, stratEff = 0.0, stratNMB = 0.0;
        for (int i = 1; i <= numStrategies; i++) {
            col++;
            double cost = results.getDouble(col);
            col++;
            double eff = results.getDouble(col);
            double stratUtil = MathUtils.netBenefit(cost, eff, true, wtp, invertEffect);
            // Seeding on i == 1 makes sure a best strategy is picked even when every net benefit
            // is negative. The comparison is strict, so on a tie the lower index wins.
            if (i == 1 || stratUtil > maxUtil) {
                maxUtil = stratUtil;
                maxStrat = i;
                maxCost = cost;
                maxEff = eff;
            }
            // If overallOptimal is not between 1 and numStrategies, these values stay 0.
            if (i == overallOptimal) {
                stratCost = cost;
                stratEff = eff;
                stratNMB = stratUtil;
            }
        }
        // When the iteration's best strategy is the overall one, all three EVPI values stay 0.
        // Example: net benefits 100 and 150 with overall optimal 1 give maxStrat 2 and evpi 150 -
        // 100 = 50.
        if (overallOptimal != maxStrat) {
            evpi = (maxUtil - stratNMB);
            evpiCost = maxCost - stratCost;
            evpiEff = maxEff - stratEff;
            // Only the effectiveness difference is negated under inverted effectiveness; the cost
            // and net-benefit differences are not.
            if (invertEffect) {
                evpiEff = -evpiEff;
            }
        }
        return new EVPIDetailRow(results.getInt(1), wtp, evpi, evpiCost, evpiEff,
                maxStrat, maxCost, maxEff, overallOptimal, stratCost, stratEff, maxUtil, stratNMB);
    }

    /**
     * Regenerates statistics on dbm with the SHOW_NMB option at this wtp. It then takes the
     * strategy name with the highest mean for the chosen attribute and maps it to a 1-based index.
     * When isNMB is false, the attribute is "NHB(" plus the abbreviated wtp name.
     */
    static int getOptimalStrategyOverall(
            MonteCarloOutput result, MonteCarloBaseDataManager dbm, double wtp, boolean isNMB)
            throws Exception {
        MonteParams.MyMonteTextOptions options =
                new MonteParams.MyMonteTextOptions(MonteParams.MyMonteTextOptions.MonteTextOptionTypes.SHOW_NMB.value, wtp);
        MonteCarloStats.generateStats(dbm, options);

        String wtpName = MonteCarloDataManager.getAbbrevNameWTP(wtp);
        String attribute = isNMB ? "NMB" : "NHB(" + wtpName + ")";
        // ORDER BY Val DESC with TOP 1 keeps only the strategy with the largest mean.
        var query = "SELECT TOP 1 strategy FROM " + MonteCarloBaseDataManager.EV_STATS_TABLE +
                " WHERE attributeName='" + attribute + "' AND statistic='" +
                DistStats.StatsBasic.MEAN_STAT.title + "' ORDER BY Val DESC;";
        ResultSet firstRow = dbm.execute(query);
        ResultSet data = firstRow.next() ? firstRow : null;

        return findOptimalStrategy(result.getMonteLists(), data.getString(
                "strategy"));
    }

    // 1-based index of the named strategy, or 1 if it is not found
    private static int findOptimalStrategy(MonteCarloLists mcLists, String optimalStartegyName) {
        int idx = Iterables.indexOf(mcLists.getOptionNames(), Predicates.equalTo(optimalStartegyName));
        // indexOf returns -1 when the name is absent, which gives 1; position 0 also gives
        // strategy 1.
        return idx < 0 ? 1 : idx + 1;
    }

}
