/*
 * Repeats a Monte Carlo simulation of the selected tree node once per batch and stores each
 * batch's results in two tables of a database opened for the run. For each batch and strategy it
 * summarises the per-run values as EV for the simple calculation, or as cost, effectiveness and
 * net monetary benefit for cost-effectiveness, each with a mean interval. Each pair of strategies
 * also gets incremental rows, plus INMB and ICER rows from PredictionIntervalsProcessor for
 * cost-effectiveness. The write helpers fill only their own statement parameters and rely on
 * runAnalysis to have set the leading ones first.
 */
package com.dradalia.treeagepro.report.job;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.impl.AnalysisException;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;
import com.dradalia.treeagepro.util.math.PredictionIntervalsProcessor;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SimulationBatchAnalysisJob extends TreeNodeAnalysisJob {

    public SimulationBatchAnalysisJob(AnalysisReportInput reportInput) {
        super(reportInput, "Simulation Batch Analysis");
    }

    @Override
    public void runAnalysis(IProgressMonitor monitor) throws Exception {
        var reportInput = (AnalysisReportInput) this.getReportDataContext();
        var params      = reportInput.getReportParameters();
        AnalysisUtilities.checkLicense(reportInput.getContextObject().getTree().getTreeDocument());
        UsageHelper.setUsed(2);

        // Number of batches; it is also the monitor's total work, and one unit is added per
        // finished batch.
        int                         batchSize   = params.getIntParam("simulatoinBatchSize");
        TreeNode                    rootNode    = reportInput.getContextObject().getPrimarySelection().getTreeNodeMaster();
        // On cancel the hook sets the inherited shuttingDown flag and throws, so a cancel raised
        // during an update inside the batch loop ends the loop and is rewrapped by the catch as an
        // AnalysisException.
        AnalysisJobMonitorObserver  jobObserver = new AnalysisJobMonitorObserver(this, batchSize, monitor) {
            @Override
            protected void preUpdate() {
                if (monitor.isCanceled()) {
                    if (!shuttingDown) {
                        shuttingDown = true;
                    }
                    throw new RuntimeException("User cancelled operation");
                }
            }
        };
        monitor.beginTask("Simulation Batch Analysis", batchSize);
        monitor.subTask("Running Monte Carlo simulations...");
        // Run Monte Carlo simulations
        boolean            seedRNGs     = params.getBooleanParam("seedRandomNumberGenerator");
        int                seed0        = params.getIntParam("generatorSeed");
        // When seeding is on, every batch seed is drawn from this generator, so the same
        // generatorSeed always gives the same sequence of batch seeds; the string hash only
        // offsets the generator's seed from seed0.
        java.util.Random   rngFactory   = new Random(seed0 + "SimulationBatch".hashCode());
        params.putDataProviderParameter("timeReportingDisabled", true);
        // With no willingnessToPay set, lambda is 0 and NMB reduces to minus the cost.
        double             lambda       = (Double)params.getDataProviderParameters().getOrDefault("willingnessToPay", 0.0);
        boolean            inv          = params.getBooleanParam("invertIncrementalEff");
        PrefConst.CalcType calcType     = TreePreferencesUtils.getCalculationMethod(reportInput.getTreePreferences());
        DatabaseManager databaseManager = null;
        try {
            databaseManager = new DatabaseManager("PREDICTION_INTERVALS", "");
            databaseManager.connect("");
            databaseManager.createTable("SimulationBatchSummary", MonteCarloDataManager.OutputTableColumns.SIMULATION_BATCH_SUMMARY_COLUMNS);
            databaseManager.createTable("SimulationBatchIncrementals", MonteCarloDataManager.OutputTableColumns.SIMULATION_BATCH_INCREMENTALS_COLUMNS);
            // The statements take 6 and 7 parameters. JDBC keeps a set parameter until it is set
            // again, so the batch and strategy numbers set once in the loop carry over to every
            // row the helpers write.
            PreparedStatement summaryRequest     = databaseManager.prepareInsertRequest("SimulationBatchSummary",     6);
            PreparedStatement incrementalRequest = databaseManager.prepareInsertRequest("SimulationBatchIncrementals", 7);
            for (int i = 0; i < batchSize; i++) {
                if (seedRNGs) {
                    // Written into the shared parameters before this batch's MonteCarlo is built,
                    // so each batch runs with its own seed in [0, 1000000000).
                    params.putDataProviderParameter("generatorSeed", rngFactory.nextInt(1000000000));
                }
                // A fresh analysis node and MonteCarlo are built for each batch from the shared
                // parameters.
                var dataProvider = TreeNodeProxyUtilities.getAnalysisNode(rootNode);
                var monteCarlo   = new MonteCarlo(dataProvider, params, null, true);
                var simObserver  = new MonteCarloObserver(monteCarlo);
                // Progress inside a simulation is dropped through a NullProgressMonitor and an
                // empty callback. Errors come back in the observer's error data, checked next, and
                // become an EvaluationException that the catch rewraps.
                simObserver.go(new NullProgressMonitor(), (a, b) -> {});
                if (simObserver.getErrorData().isError()) {
                    throw new EvaluationException(simObserver.getErrorData().getErrorDetails());
                }
                var monteCarloOutput = monteCarlo.getMonteCarloOutput();

                // Parameter 1 of both statements is the 1-based batch number, shared by every row
                // of this batch.
                summaryRequest.setInt(1, i + 1);
                incrementalRequest.setInt(1, i + 1);

                // getRawValue's first argument selects the measure (0 for EV or cost, 1 for
                // effectiveness), the second the strategy and the third the run.
                int          runCt = monteCarloOutput.getRowCt();
                var simOutput      = monteCarloOutput.getData();

                // Number of per-run arrays kept per strategy in stats: 3 (cost, effectiveness,
                // NMB) for cost-effectiveness, 1 (EV) otherwise. The incremental loop reads them
                // by this index order.
                int        statCt      = calcType == PrefConst.CalcType.ct_costEff ? 3 : 1;
                List<List<double[]>> stats = Lists.newArrayList();
                for (int t = 0; t < monteCarloOutput.getStrategyCt(); t++) {
                    // Parameter 2 of the summary statement is the 1-based strategy number;
                    // writeStat fills the rest.
                    summaryRequest.setInt(2, t + 1);

                    if (calcType == PrefConst.CalcType.ct_simple) {
                        // Compute and store simulation means and mean CIs
                        double[] ev = new double[runCt];
                        for (int r = 0; r < runCt; r++) {
                            ev[r] = simOutput.getRawValue(0, t, r);
                        }
                        writeStat(summaryRequest, "EV", DistStatsFactory.getDistStats(ev));
                        stats.add(List.of(ev));
                    } else if (calcType == PrefConst.CalcType.ct_costEff) {
                        // Compute and store simulation means and mean CIs
                        double[] c   = new double[runCt];
                        double[] e   = new double[runCt];
                        double[] inm = new double[runCt];
                        for (int r = 0; r < runCt; r++) {
                            c[r]   = simOutput.getRawValue(0, t, r);
                            e[r]   = simOutput.getRawValue(1, t, r);
                            // Example: lambda 50000, effectiveness 0.8 and cost 10000 give
                            // 50000*0.8 - 10000 = 30000; with inv set the effectiveness counts as
                            // -0.8.
                            inm[r] = lambda*(inv ? -e[r] : e[r]) - c[r];
                        }
                        stats.add(List.of(c, e, inm));
                        writeStat(summaryRequest, "COST", DistStatsFactory.getDistStats(c));
                        writeStat(summaryRequest, "EFF",  DistStatsFactory.getDistStats(e));
                        writeStat(summaryRequest, "NMB",  DistStatsFactory.getDistStats(inm));

                    }
                    // Only earlier strategies j < t are paired, because stats holds arrays only up
                    // to t. The helpers write each pair in both directions, so with 3 strategies
                    // the pairs (2,1), (3,1) and (3,2) also yield (1,2), (1,3) and (2,3).
                    for (int j = 0; j < t; j++) {
                        // Compute incremental statistics
                        double[][] incrStats = new double[statCt][runCt];
                        for (int k = 0; k < statCt; k++) {
                            var stats1 = stats.get(t).get(k);
                            var stats2 = stats.get(j).get(k);
                            for (int r = 0; r < runCt; r++) {
                                // Differences are taken run by run as t minus j, keeping each run
                                // of one strategy matched with the same run of the other.
                                incrStats[k][r] = stats1[r] - stats2[r];
                            }
                        }
                        if (calcType == PrefConst.CalcType.ct_simple) {
                            writeIncrementalStats(incrementalRequest, t, j, "Incr_EV", DistStatsFactory.getDistStats(incrStats[0]));
                        } else if (calcType == PrefConst.CalcType.ct_costEff) {
                            writeIncrementalStats(incrementalRequest, t, j, "Incr_Cost", DistStatsFactory.getDistStats(incrStats[0]));
                            writeIncrementalStats(incrementalRequest, t, j, "Incr_Eff",  DistStatsFactory.getDistStats(incrStats[1]));
                            writeIncrementalStats(incrementalRequest, t, j, "NMB",       DistStatsFactory.getDistStats(incrStats[2]));
                            // The interval level for INMB and ICER is fixed at 95%. They take the
                            // effect differences negated when invertIncrementalEff is set, as NMB does.
                            writeICER(incrementalRequest, t, j, PredictionIntervalsProcessor.process(incrStats[0],
                                    inv ? Arrays.stream(incrStats[1]).map(d -> -d).toArray() : incrStats[1], 0.95, lambda));
                        }
                    }
                }
                // Stored after each batch so the report parameters carry the path of the database
                // holding the results.
                reportInput.getReportParameters().putDataProviderParameter("databasePath", databaseManager.getDatabasePath());
                jobObserver.update(null, 1);
            }
        } catch (Exception e) {
            // Any failure in the loop is logged and rethrown as an AnalysisException that carries
            // only the message, and the finally block still closes the database.
            LoggingUtil.getLog().error("", e);
            throw new AnalysisException(Status.ERROR, e.getMessage());
        } finally {
            if (databaseManager != null) {
                databaseManager.close();
            }
        }
    }

    /**
     * From paired samples p1 and p2 it returns six values: net benefit lambda*mean(p2) - mean(p1)
     * with a normal interval, then the ratio mean(p1)/mean(p2) with bounds from the two roots of
     * Fieller's quadratic, ordered by min and max. The ci level is two-sided: ci=0.95 gives
     * z=0.975 and a quantile near 1.96. This is the same index layout that writeICER reads.
     */
    public double[] calcICER(double[] p1, double[] p2, double ci, double lambda) {
        int n = p1.length;
        double m1 = mean(p1);
        double m2 = mean(p2);
        double nmb = lambda*m2 - m1;
        double v1 = variance(p1);
        double v2 = variance(p2);
        // Commons Math's covariance rejects arrays of unequal length or with fewer than two
        // values, so both samples need at least two paired values.
        double cv = covariance(p2, p1);
        // from here on n holds the degrees of freedom
        n--;
        // Standard error of lambda*p2 - p1, built from v1 + lambda²*v2 - 2*lambda*cv and divided
        // by the degrees of freedom.
        double se = Math.sqrt((v1 + v2*lambda*lambda - 2.0*lambda*cv)/n);
        double z = (1.0 + ci)/2;
        double zquant = qnorm(z, 0, 1);
        double z2 = zquant*zquant;
        double icer = m1/m2;
        // d is the square root of the quadratic's discriminant. If the discriminant is negative, d
        // is NaN, and because Math.min and Math.max pass NaN through, both ICER bounds are NaN.
        double d = Math.sqrt(z2*(n*v1*m2*m2 - 2*n*cv*m1*m2 + n*v2*m1*m1 - z2*(v1*v2 - cv*cv)));
        // Both roots share the denominator n*m2² - z²*v2, and its sign decides which root is
        // lower, hence the min and max in the result.
        double icerCIRoot1 = (n*m2*m1 - z2*cv + d)/(n*m2*m2 - z2*v2);
        double icerCIRoot2 = (n*m2*m1 - z2*cv - d)/(n*m2*m2 - z2*v2);
        return new double[] {
           nmb,
           nmb - zquant*se,
           nmb + zquant*se,
           icer,
           Math.min(icerCIRoot1, icerCIRoot2),
           Math.max(icerCIRoot1, icerCIRoot2)
        };
    }

    @SuppressWarnings("OptionalGetWithoutIsPresent")
    private static double mean(double[] p1) {
        // An empty array leaves average() empty, so getAsDouble throws NoSuchElementException.
        return Arrays.stream(p1).average().getAsDouble();
    }

    private static double variance(double[] p1) {
        // Commons Math's default Variance is bias-corrected and divides by n - 1, as does the
        // default covariance below.
        return new Variance().evaluate(p1);
    }

    private static double covariance(double[] p1, double[] p2) {
        return new Covariance().covariance(p1, p2);
    }

    private static double qnorm(double p, double m, double s) {
        // Inverse normal CDF to within 1e-9. Example: p=0.975, m=0, s=1 gives about 1.96.
        return new NormalDistribution(null, m, s, 1.0e-9d).inverseCumulativeProbability(p);
    }

    /**
     * Writes one summary row at once. The caller must already have set parameters 1 and 2 (batch
     * and strategy); this fills 3 to 6 with the name, the mean and the mean interval bounds.
     */
    private static void writeStat(PreparedStatement writeStatement, String statName, DistStats stats) throws SQLException {
        writeStatement.setString(3, statName);
        writeStatement.setDouble(4, stats.getMean());
        writeStatement.setDouble(5, stats.getMeanLower());
        writeStatement.setDouble(6, stats.getMeanUpper());
        writeStatement.execute();
    }

    /**
     * Writes one pair in both directions as a single batch, with strategy numbers stored 1-based.
     * The reverse row negates the mean and swaps the bounds: a t-vs-j mean of 5 in [2, 8] becomes
     * a j-vs-t mean of -5 in [-8, -2].
     */
    private static void writeIncrementalStats(PreparedStatement writeStatement, int t, int j, String statName, DistStats stats) throws SQLException {
        writeStatement.setString(2, statName);
        writeStatement.setInt(3, t + 1);
        writeStatement.setInt(4, j + 1);
        writeStatement.setDouble(5, stats.getMean());
        writeStatement.setDouble(6, stats.getMeanLower());
        writeStatement.setDouble(7, stats.getMeanUpper());
        writeStatement.addBatch();

        writeStatement.setInt(3, j + 1);
        writeStatement.setInt(4, t + 1);
        writeStatement.setDouble(5, -stats.getMean());
        writeStatement.setDouble(6, -stats.getMeanUpper());
        writeStatement.setDouble(7, -stats.getMeanLower());
        writeStatement.addBatch();

        writeStatement.executeBatch();
    }

    /**
     * Reads INMB and its bounds from indexes 0 to 2 and ICER and its bounds from 3 to 5. INMB is
     * mirrored as in writeIncrementalStats. The reverse ICER row changes only the strategy numbers
     * and keeps the values, because negating both differences leaves their ratio unchanged:
     * 1000/0.1 and -1000/-0.1 are both 10000.
     */
    private static void writeICER(PreparedStatement writeStatement, int t, int j, double[] stats) throws SQLException {
        writeStatement.setString(2, "INMB");
        writeStatement.setInt(3, t + 1);
        writeStatement.setInt(4, j + 1);
        writeStatement.setDouble(5, stats[0]);
        writeStatement.setDouble(6, stats[1]);
        writeStatement.setDouble(7, stats[2]);
        writeStatement.addBatch();

        writeStatement.setInt(3, j + 1);
        writeStatement.setInt(4, t + 1);
        writeStatement.setDouble(5, -stats[0]);
        writeStatement.setDouble(6, -stats[2]);
        writeStatement.setDouble(7, -stats[1]);
        writeStatement.addBatch();

        writeStatement.setString(2, "ICER");
        writeStatement.setInt(3, t + 1);
        writeStatement.setInt(4, j + 1);
        writeStatement.setDouble(5, stats[3]);
        writeStatement.setDouble(6, stats[4]);
        writeStatement.setDouble(7, stats[5]);
        writeStatement.addBatch();

        // Parameters 2 and 5 to 7 still hold ICER and the forward values, so only the strategy
        // order is swapped.
        writeStatement.setInt(3, j + 1);
        writeStatement.setInt(4, t + 1);
        writeStatement.addBatch();

        writeStatement.executeBatch();
    }

}
