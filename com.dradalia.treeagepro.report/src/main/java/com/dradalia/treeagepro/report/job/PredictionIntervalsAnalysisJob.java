/*
 * Runs a requested number of independent Monte Carlo simulations on the primary selected node and
 * turns each into one prediction interval row, then stores all rows in a database table whose path
 * goes back into the report parameters. Inside the loop, each simulation's comparator and baseline
 * values from two data series pass through PredictionIntervalsProcessor. An anonymous progress
 * observer checks for cancellation before each one-unit update. When reproducible results are
 * requested, the per-simulation seeds come from one Random built from the generator seed, so the
 * same seed gives the same run.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCarloCostEffDataManager;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.math.PredictionIntervalsProcessor;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Runs a batch of Monte Carlo simulations and collects their prediction intervals
 *
 */
public class PredictionIntervalsAnalysisJob extends TreeNodeAnalysisJob {


    public PredictionIntervalsAnalysisJob (AnalysisReportInput reportDataContext) {
        super(reportDataContext, "Prediction Intervals Analysis");
    }
    
    @Override
    public void runAnalysis(IProgressMonitor monitor) throws Exception {
        AnalysisReportInput context = (AnalysisReportInput) getReportDataContext();
        ReportParameters reportParams = context.getReportParameters();
        AnalysisUtilities.checkLicense(context.getContextObject().getTree().getTreeDocument());
        UsageHelper.setUsed(2);
        int simulations = reportParams.getIntParam("predictionIntervals");
        int comparator = reportParams.getIntParam("comparator");
        int baseline = reportParams.getIntParam("baseline");
        // Casting before dividing keeps the fraction, so a stored 95 becomes 0.95; integer
        // division would give 0.
        double confidence = (double)reportParams.getIntParam("predictionConfidence")/100;
        boolean reproducibleResults = reportParams.getBooleanParam("seedRandomNumberGenerator");
        int seed = reportParams.getIntParam("generatorSeed");
        // The seed is offset by the hash of a fixed string, so the same generatorSeed always
        // yields the same sequence of per-simulation seeds.
        Random rng = new Random(seed + "SimulationBatch".hashCode());
        // Set before the loop, so every MonteCarlo built from reportParams below sees it.
        reportParams.putDataProviderParameter("timeReportingDisabled", true);
        TreeNode node = context.getContextObject().getPrimarySelection().getTreeNodeMaster();
        double wtp = TreePreferencesUtils.getWTP(node, context.getContextObject().getTreePreferencesCache());
        // Sized to one unit per simulation. preUpdate throws when the user cancels, so a cancel
        // seen during update() ends the whole job with an exception.
        AnalysisJobMonitorObserver jobMonitor = new AnalysisJobMonitorObserver(this,
                simulations, monitor) {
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

        monitor.beginTask("Prediction Intervals Analysis", simulations);
        monitor.subTask("Running Monte Carlo simulations...");
        List<double[]> predictionIntervals = new ArrayList<>();
        for (int i = 0; i < simulations; i++) {
            // Each simulation gets a new seed written into reportParams before its MonteCarlo is
            // built. The simulations differ from each other, but the sequence repeats for a given
            // generatorSeed.
            if(reproducibleResults) reportParams.putDataProviderParameter("generatorSeed",
                rng.nextInt(1000000000));
            // run one simulation
            AnalysisNode node1 = TreeNodeProxyUtilities.getAnalysisNode(node);
            // A fresh AnalysisNode and MonteCarlo are made on each pass, so no simulation state
            // carries over between passes.
            MonteCarlo mc = new MonteCarlo(node1, reportParams, null, true);
            MonteCarloObserver observer = new MonteCarloObserver(mc);
            // The inner run gets a NullProgressMonitor and a no-op observer, so only the outer
            // monitor reports progress, one step per simulation.
            observer.go(new NullProgressMonitor(), (Observable a, Object b) -> {});
            // A failed simulation aborts the whole job, and nothing is saved.
            if (observer.getErrorData().isError()) throw new EvaluationException(observer.getErrorData().getErrorDetails());
            // once results are obtained, process them
            MonteCarloOutput output = mc.getMonteCarloOutput();
            // count iteration rows
            int iterations = Arrays.stream(output.getData().getDynamicRowCt()).min().getAsInt();
            // In both lists, index 0 collects comparator values and index 1 baseline values;
            // systems1 reads series 0 and systems2 reads series 1.
            List<List<Double>> systems1 = List.of(new ArrayList<>(), new ArrayList<>());
            List<List<Double>> systems2 = List.of(new ArrayList<>(), new ArrayList<>());
            if(iterations > 0) {
                for (int k = 0; k < iterations; k++) {
                    systems1.get(0).add(output.getData().getDynamicValue(0, comparator, k));
                    systems2.get(0).add(output.getData().getDynamicValue(1, comparator, k));
                    systems1.get(1).add(output.getData().getDynamicValue(0, baseline, k));
                    systems2.get(1).add(output.getData().getDynamicValue(1, baseline, k));
                }
            } else {
                // With no dynamic rows, raw values are read over the output's row count instead.
                for (int k = 0; k < output.getRowCt(); k++) {
                    systems1.get(0).add(output.getData().getRawValue(0, comparator, k));
                    systems2.get(0).add(output.getData().getRawValue(1, comparator, k));
                    systems1.get(1).add(output.getData().getRawValue(0, baseline, k));
                    systems2.get(1).add(output.getData().getRawValue(1, baseline, k));
                }
            }
            // Only the first six entries of each returned array are written to the table below.
            predictionIntervals.add(PredictionIntervalsProcessor.process(systems1, systems2, confidence, wtp));
            // A cancel here returns before the save step, so no table is created and no database
            // path is set.
            if (monitor.isCanceled()) return;
            jobMonitor.update(null, 1);
        }

        // save intervals data to a file
        monitor.beginTask("Saving analysis results...", 1);
        DatabaseManager databaseManager = null;
        try {
            String databaseFilePath = "PREDICTION_INTERVALS";
            databaseManager = new DatabaseManager(databaseFilePath, "");
            databaseManager.connect("");
            databaseManager.createTable("CEPredictionIntervals",
                MonteCarloCostEffDataManager.CEOutputTableColumns.PREDICTION_INTERVALS_COLUMNS);
            // Nine parameters per row: the 1-based simulation number, two fixed integers, then the
            // six interval values in columns 4 to 9.
            PreparedStatement insertStatement = databaseManager.prepareInsertRequest(
                "CEPredictionIntervals", 9
            );
            for (int i = 0; i < simulations; i++) {
                double[] data = predictionIntervals.get(i);
                insertStatement.setInt(1, i + 1);
                insertStatement.setInt(2, 2);
                insertStatement.setInt(3, 1);
                for(int j = 0; j < 6; j++) {
                    insertStatement.setDouble(4 + j, data[j]);
                }
                insertStatement.execute();
            }
            // add path to the file with prediction intervals data to the report data context parameters
            context.getReportParameters().putDataProviderParameter(
                "databasePath", databaseManager.getDatabasePath());
            databaseManager.close();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            // Any database failure is logged and rethrown as an EvaluationException; the finally
            // block still closes the manager.
            throw new EvaluationException(e);
        } finally {
            if(databaseManager != null) databaseManager.close();
        }
    }
}
