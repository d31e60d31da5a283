/*
 * Runs an analysis on the tree under a root node, either a cohort calculation or a Monte Carlo
 * microsimulation, and copies each strategy's results into the base evaluator's variable table.
 * Variable names follow the form Payoff<payoff>_<strategy>, with a 1-based strategy number. The
 * constructor builds the preferences cache and the base evaluator once. runCohort and runMicrosim
 * each start from that evaluator's table and return the result of updateVariableTable with the
 * filled-in table. Microsimulation also writes tracker averages.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import static com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities.getAnalysisNode;
import static com.dradalia.treeagepro.preferences.TreePreferencesUtils.getActivePayoffs;
import static com.dradalia.treeagepro.preferences.TreePreferencesUtils.getCalculationMethod;
import static com.dradalia.treeagepro.preferences.TreePreferencesUtils.getExtraPayoffs;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams.CEAnalysis;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;

import io.atlassian.fugue.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.core.runtime.NullProgressMonitor;

public class AnalysisHelper {
    /**
     * The strategy argument is 0-based and is shifted by one, so formatPayoff(2, 0) yields
     * "Payoff2_1".
     */
    private static String formatPayoff(int payoff, int strategy) {
        return String.format("Payoff%d_%d", payoff, strategy + 1);
    }

    private final TreeNode analysisRoot;
    private final TreePreferencesCache prefCache;
    private final Evaluator baseEvaluator;

    public AnalysisHelper(TreeNode analysisRoot) {
        this.analysisRoot = analysisRoot;
        this.prefCache = new TreePreferencesCache(analysisRoot.getDocument().getActivePreferencesSet());
        this.baseEvaluator = Evaluator.create(null, prefCache.getNumericFormattingHelper());
    }

    /**
     * Pairs each non-excluded child's position among the non-excluded children (left) with its
     * index among all children (right). For children A, B (excluded) and C, the result is (0,0)
     * and (1,2). Rankings are looked up by the left value, and variable names use the right value,
     * so C keeps strategy number 3.
     */
    private List<Pair<Integer, Integer>> notExcludedOrder() {
        final List<Pair<Integer, Integer>> list = new ArrayList<>();
        for (int i = 0, order = 0; i < analysisRoot.getChildren().size(); i++) {
            if (!analysisRoot.getChildren().get(i).isStrategyExcluded())
                list.add(Pair.pair(order++, i));
        }
        return list;
    }

    /**
     * Picks the calculation method from preferences. Simple mode stores each strategy's expected
     * value under the active payoff. Cost-effectiveness stores cost and effectiveness under their
     * configured payoff numbers. Any other method leaves ranking null, so the table comes back
     * unchanged.
     */
    public Evaluator runCohort() {
        VariableTable table = baseEvaluator.getVariableTable();
        // Get desired cohort results.
        CalcType calcType = getCalculationMethod(prefCache);
        DecisionInfo ranking = null;
        if (calcType == CalcType.ct_simple) {
            BaseAnalysisParams params = new SimpleParams(analysisRoot);
            // Rankings are built from the first selected node of the simple parameters only.
            ranking = new Rankings(params.getSelection().get(0)).getDecisionInfo();
            for (Pair<Integer, Integer> i : notExcludedOrder())
                table = table.updateVariable(
                        formatPayoff(prefCache.activePayoff(), i.right()),
                        ranking.getStrategyByOrigOrder(i.left()).getEV()
                );
        } else if (calcType == CalcType.ct_costEff) {
            CEAnalysis analysis = new CEAnalysisParams.CEAnalysis(
                    new CEAnalysisParams(new SimpleParams(analysisRoot))
            );
            ranking = analysis.execute();
            // Add cost and effectiveness values.
            for (Pair<Integer, Integer> i : notExcludedOrder())
                table = table.updateVariable(
                        formatPayoff(prefCache.costPayoffCE(), i.right()),
                        ranking.getStrategyByOrigOrder(i.left()).getCost()).updateVariable(
                        formatPayoff(prefCache.effectivenessPayoffCE(), i.right()),
                        ranking.getStrategyByOrigOrder(i.left()).getEff());
        }
        // Add extra payoffs.
        final List<Integer> extraPayoffs = getExtraPayoffs(prefCache);
        // Extra payoffs are written only when one of the two branches above produced a ranking.
        if (ranking != null && !extraPayoffs.isEmpty()) {
            for (Pair<Integer, Integer> i : notExcludedOrder())
                for (int payoff : extraPayoffs)
                    table = table.updateVariable(
                            formatPayoff(payoff, i.right()),
                            ranking.getStrategyByOrigOrder(i.left()).payoff(payoff)
                    );
        }
        return baseEvaluator.updateVariableTable(table);
    }

    /**
     * Runs the simulation through an observer with a NullProgressMonitor and a no-op observer
     * callback. If the observer's error data reports an error, it throws EvaluationException with
     * those details. Otherwise it reads per-strategy aggregates from the output into the table.
     */
    public Evaluator runMicrosim(ReportParameters params) {
        // Run the microsimulation.
        final AnalysisNode analysisNode = getAnalysisNode(analysisRoot);
        final MonteCarlo mc = new MonteCarlo(analysisNode, params, null, true);
        final MonteCarloObserver mco = new MonteCarloObserver(mc);
        mco.go(new NullProgressMonitor(), (Observable o, Object args) -> {});
        if (mco.getErrorData().isError())
            throw new EvaluationException(mco.getErrorData().getErrorDetails());
        VariableTable table = baseEvaluator.getVariableTable();
        final MonteCarloOutput output = mc.getMonteCarloOutput();
        final int stratCt = output.getStrategyCt();
        final int payoffCt = output.getData().getAttributeCt();
        final int extraPayoffCt = output.getData().getExtraPayoffsCt();
        final java.util.ArrayList<String> trackerNames = output.getMonteLists().getTrackerNamesDisplay();
        for (int i = 0; i < stratCt; i++) {
            // When the output has extra payoffs, only those are written, numbered payoff + 1, and
            // the regular attributes are skipped.
            if (extraPayoffCt > 0)
                for (int payoff = 0; payoff < extraPayoffCt; payoff++) {
                    double domAvg = output.getData().getExtraPayoffAggregateValue(payoff, i, false);
                    table = table.updateVariable(formatPayoff(payoff + 1, i), domAvg);
                }
            else {
                // Attribute position payoff is mapped to the active payoff number at the same
                // position. The active-payoff list must therefore hold at least payoffCt entries.
                List<Integer> activePayoffs = getActivePayoffs(prefCache);
                for (int payoff = 0; payoff < payoffCt; payoff++) {
                    double domAvg = output.getData().getAggregateValue(payoff, i, false);
                    table = table.updateVariable(formatPayoff(activePayoffs.get(payoff), i), domAvg);
                }
            }
            // Tracker averages are named after the display tracker name, e.g. tracker "x" for the
            // first strategy becomes x_1.
            for (int j = 0; j < output.getTrackerCt(); j++)
                table = table.updateVariable(
                        trackerNames.get(j) + "_" + (i + 1),
                        output.getData().getTrackerAverageValue(j, i)
                );
        }
        // Stored analyses are cleared only after every value has been read out of the Monte Carlo
        // output.
        analysisNode.getTreeDocumentProxy().clearStoredAnalyses();
        return baseEvaluator.updateVariableTable(table);
    }
}
