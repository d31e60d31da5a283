/*
 * Computes budget impact figures. For each strategy subtree and each configured period, it
 * temporarily rewrites every termination condition of the subtree's Markov nodes to "_stage = N".
 * It then runs a Markov cohort analysis or a Monte Carlo microsimulation, and subtracts the
 * payoffs accrued up to the period's first stage from those accrued through its last stage. The
 * package-visible runAnalysis snapshots the original termination values, delegates to
 * getResultsInternal, and writes the snapshot back in a finally block, so the document is restored
 * even when an analysis throws. The progress monitor receives one unit of work per strategy and
 * period pair.
 */
package com.dradalia.treeagepro.ui.views.bia;

import com.dradalia.model.tree.BudgetImpactPayoff;
import com.dradalia.model.tree.BudgetImpactPeriod;
import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.markov.MStageAtom;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;

public class BudgetImpactAnalysis {

	/**
	 * Receives worked(1) after each strategy and period pair; BudgetImpactMonitor sizes its task
	 * as subtrees times periods to match.
	 */
	private final IProgressMonitor monitor;

	public BudgetImpactAnalysis(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Results keep input order: one StrategyData per subtree, each holding one TimePeriodData per
	 * period, whose payoffs array is parallel to the preferences' payoff list.
	 */
	static class AnalysisResults {
		List<StrategyData> strategies;
	}

	static class StrategyData {
		String strategy;
		TimePeriodData[] timePeriods;
	}

	static class TimePeriodData {
		String periodName;
		double[] payoffs;
	}

	AnalysisResults runAnalysis(List<TreeNode> subtrees, BudgetImpactPreferences preferences) {

		// Store current documents values
		Map<TreeNode, List<String>> documentValues = new HashMap<>();
		// Snapshots are keyed by Markov node and kept in termination order, because the restore
		// below writes them back by index.
		for (TreeNode subtree : subtrees) {
			for (TreeNode treeNode : BudgetImpactPage.getMarkovSubtrees(subtree)) {
				List<String> values = treeNode.getTerminations().stream().map(TerminationCondition::getValue).toList();
				documentValues.put(treeNode, values);
			}
		}
		try {
			// getResultsInternal overwrites terminations through setTermination, which is why the
			// restore must run whatever the outcome.
			return getResultsInternal(subtrees, preferences);
		} finally {
			// Restore document values
			EMFUtil.doInTransaction(subtrees.get(0).getDocument(), false, () -> {
				// The restore runs as one transaction on the first subtree's document and pairs
				// each current termination with the saved value at the same index, so the
				// termination lists must not change size or order during the analysis.
				for (TreeNode treeNode : documentValues.keySet()) {
					EList<TerminationCondition> terminations = treeNode.getTerminations();
					for (int i = 0; i < terminations.size(); i++) {
						TerminationCondition terminationCondition = terminations.get(i);
						terminationCondition.setValue(documentValues.get(treeNode).get(i));
					}
				}
			});

		}
	}

	AnalysisResults getResultsInternal(List<TreeNode> subtrees, BudgetImpactPreferences preferences) {

		Stream.Builder<StrategyData> strategies = Stream.builder();
		for (TreeNode subtree : subtrees) {
			Stream.Builder<TimePeriodData> timePeriods = Stream.builder();
			for (BudgetImpactPeriod period : preferences.getPeriods()) {
				// Each call rewrites the subtree's terminations and runs one or two full analyses,
				// so the cost grows with subtrees times periods.
				double[] differences = runAnalysis(subtree, preferences, period);
				TimePeriodData timePeriodData = new TimePeriodData();
				timePeriodData.periodName = period.getHeading();
				timePeriodData.payoffs = differences;
				timePeriods.add(timePeriodData);
				monitor.worked(1);
			}
			StrategyData strategyData = new StrategyData();
			strategyData.strategy = subtree.getLabel();
			strategyData.timePeriods = timePeriods.build().toList().toArray(new TimePeriodData[0]);
			strategies.add(strategyData);
		}
		AnalysisResults results = new AnalysisResults();
		results.strategies = strategies.build().toList();
		return results;
	}

	/**
	 * Rewrites every termination condition of every Markov node under the subtree to "_stage =
	 * value" inside one document transaction, so each analysis stops at that stage; the document's
	 * own expressions stay overwritten until runAnalysis restores them.
	 */
	private static void setTermination(TreeNode treeNode, int value) {
		EMFUtil.doInTransaction(treeNode.getDocument(), false, () -> {
			for (TreeNode markovTreeNode : BudgetImpactPage.getMarkovSubtrees(treeNode)) {
				EList<TerminationCondition> terminations = markovTreeNode.getTerminations();
				for (TerminationCondition terminationCondition : terminations) {
					terminationCondition.setValue("_stage = " + value);
				}
			}
		});
	}

	/**
	 * Returns per-payoff totals for one period: the run stopped at lastStage + 1 minus the run
	 * stopped at firstStage. Example: firstStage 2 and lastStage 4 give a run with "_stage = 5"
	 * minus a run with "_stage = 2", leaving what accrues in stages 2 to 4. A firstStage of 0
	 * skips the first run and uses a zero baseline.
	 */
	private double[] runAnalysis(TreeNode subtree, BudgetImpactPreferences preferences, BudgetImpactPeriod period) {
		List<BudgetImpactPayoff> allPayoffs = preferences.getPayoffs();
		double[] first;
		double[] second;

		int firstStage = period.getFirstStage();
		int lastStage = period.getLastStage();
		if (preferences.isMicrosimulation()) {
			if (firstStage == 0) {
				first = new double[allPayoffs.size()];
				Arrays.fill(first, 0);
			} else {
				// The microsimulation path sets terminations here before each run, whereas
				// runCohort sets them itself.
				setTermination(subtree, firstStage);
				first = runMC(preferences, subtree);
			}
			setTermination(subtree, lastStage + 1);
			second = runMC(preferences, subtree);
		} else {
			if (firstStage == 0) {
				first = new double[allPayoffs.size()];
				Arrays.fill(first, 0);
			} else {
				first = runCohort(preferences, subtree, firstStage);
			}
			second = runCohort(preferences, subtree, lastStage + 1);
		}
		// first and second are indexed like allPayoffs, so both runners must return one value per
		// configured payoff.
		double[] result = new double[allPayoffs.size()];
		for (int i = 0; i < allPayoffs.size(); i++) {
			result[i] = second[i] - first[i];
		}
		return result;

	}

	/**
	 * Runs a Markov cohort analysis with terminations set to overriddenStage and sums, for each
	 * configured payoff, the total reward of every report atom at the target stage times the
	 * weight of that atom's Markov entry.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static double[] runCohort(BudgetImpactPreferences preferences, TreeNode subtree, int overriddenStage) {
		List<BudgetImpactPayoff> payoffs = preferences.getPayoffs();

		TreePreferencesSet treePreferencesSet = subtree.getDocument().getActivePreferencesSet();
		TreePreferencesCache ppCache = new TreePreferencesCache(treePreferencesSet);
		setTermination(subtree, overriddenStage);
		AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(subtree);
		SimpleParams simpleParams = new SimpleParams(analysisNode, StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
		MarkovCohortOutput mcoutput = new MarkovCohortOutput(analysisNode, false, simpleParams);

		Map<?, MarkovCohortOutput.MarkovInfo> markovs = mcoutput.getMarkovs();
		double[] calculatedValues = new double[payoffs.size()];

		int targetStage = overriddenStage;
		// Under the WCC method the atoms one stage earlier are read; for overriddenStage 5 that is
		// stage 4.
		if (ppCache.isWCCMethod()) {
			targetStage = overriddenStage - 1;
		}
		// The double cast through raw ArrayList treats the report data as a list of MStageAtom;
		// the weight is looked up by the atom's Markov cache index.
		for (MStageAtom atom : (ArrayList<MStageAtom>) (ArrayList) mcoutput.getReportData()) {
			double weight = markovs.get(atom.getMarkovCacheIndex()).weight();
			if (atom.getStage() == targetStage) {
				EVStore totalRwd = atom.getTotalRwd();
				for (int i = 0; i < payoffs.size(); i++) {
					BudgetImpactPayoff budgetImpactPayoff = payoffs.get(i);
					int payoffSet = budgetImpactPayoff.getPayoffSet();
					// With extra payoffs enabled each payoff reads its own payoff set. Otherwise
					// simple calculation adds the same EV to every payoff, and cost-effectiveness
					// takes cost when the payoff set is the cost payoff and effectiveness
					// otherwise. Any other calculation type leaves the value at 0.
					if (TreePreferencesUtils.calculateExtraPayoffs(ppCache)) {
						calculatedValues[i] += (totalRwd.getExtra(payoffSet) * weight);
					} else {
						PrefConst.CalcType calType = TreePreferencesUtils.getCalculationMethod(ppCache);
						if (calType == PrefConst.CalcType.ct_simple) {
							calculatedValues[i] += totalRwd.getEV() * weight;
						} else if (calType == PrefConst.CalcType.ct_costEff) {
							double payoffValue;
							if (payoffSet == ppCache.costPayoffCE())
								payoffValue = totalRwd.getCost();
							else
								payoffValue = totalRwd.getEff();
							calculatedValues[i] += payoffValue * weight;
						}
					}

				}
			}
		}
		return calculatedValues;
	}

	/**
	 * Builds Monte Carlo parameters with no outer samples, runs the microsimulation synchronously,
	 * and reads one aggregate value per configured payoff.
	 */
	static double[] runMC(BudgetImpactPreferences preferences, TreeNode subtree) {
		AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(subtree);
		MCSamplingParameters mcParams = new MCSamplingParameters();
		mcParams.setNumSamples(0);
		TreePreferencesSet prefs = subtree.getDocument().getActivePreferencesSet();
		TreePreferencesCache ppCache = new TreePreferencesCache(prefs);

		// The microsimulation type is stored as an ordinal of BIASetupDialog.MicrosimType. CUSTOM
		// takes the trial and inner sample counts from the budget impact preferences. Other types
		// take them, plus the parallel and trial-set settings, from the tree's Monte Carlo
		// preferences.
		if (preferences.getMicrosimType() == BIASetupDialog.MicrosimType.CUSTOM.ordinal()) {
			mcParams.setNumTrials(preferences.getTrials());
			mcParams.setNumInnerSamples(preferences.getSamples());
		} else {
			// TRIALS forces zero inner samples, while any other non-custom type uses the tree's
			// sample count.
			if (preferences.getMicrosimType() == BIASetupDialog.MicrosimType.TRIALS.ordinal())
				mcParams.setNumInnerSamples(0);
			else
				mcParams.setNumInnerSamples(TreePreferencesUtils.getInt(prefs, "monteNumSamples"));
			mcParams.setNumTrials(TreePreferencesUtils.getInt(prefs, "monteNumTrials"));
			mcParams.setNumParallelSets(TreePreferencesUtils.getInt(prefs, "monteNumSetsParallelTrials"));
			mcParams.setRunInParallel(TreePreferencesUtils.getBoolean(prefs, "monteRunParallelTrials"));
			mcParams.setSumTrialSets(TreePreferencesUtils.getBoolean(prefs, "monteSumTrialSets"));
			boolean dynamicTrials = TreePreferencesUtils.getDoDynamicTrials(prefs);
			// With dynamic trials enabled, the trial count read above is replaced by 1.
			if (dynamicTrials)
				mcParams.setNumTrials(1);
			mcParams.setDynamicTrials(dynamicTrials);
		}

		ReportParameters reportParams = mcParams.build(subtree);
		MonteCarlo monteCarlo = new MonteCarlo(analysisNode, reportParams, null, true);
		MonteCarloObserver mco = new MonteCarloObserver(monteCarlo);
		// The run uses a throwaway progress monitor and an empty callback; errors are collected by
		// the observer and rethrown below as EvaluationException.
		mco.go(new NullProgressMonitor(), (a, b) -> {
		});
		if (mco.getErrorData().isError())
			throw new EvaluationException(mco.getErrorData().getErrorDetails());
		analysisNode.getTreeDocumentProxy().clearStoredAnalyses();

		MonteCarloOutput monteCarloOutput = monteCarlo.getMonteCarloOutput();

		List<BudgetImpactPayoff> allPayoffs = preferences.getPayoffs();

		double[] data = new double[allPayoffs.size()];

		int extraPayoffsCt = monteCarloOutput.getData().getExtraPayoffsCt();

		for (int i = 0; i < data.length; i++) {
			int po = allPayoffs.get(i).getPayoffSet();
			// When the output has extra payoffs, the payoff set number minus one is the index, so
			// set 1 reads index 0. Otherwise the set's position in the active payoff list is used;
			// for example, set 3 with active sets [1, 3] reads index 1.
			if (extraPayoffsCt > 0) {
				data[i] = monteCarloOutput.getData().getExtraPayoffAggregateValue(po - 1, 0, false);
			} else {
				List<Integer> activePayoffs = TreePreferencesUtils.getActivePayoffs(ppCache);
				int payoffSet = activePayoffs.indexOf(po);
				data[i] = monteCarloOutput.getData().getAggregateValue(payoffSet, 0, false);
			}

		}
		return data;
	}

}
