/*
 * Runs analyses on a tree root and turns their results into named values for calibration. Results
 * go either into a VariableTable or into lists of Markov series points. Payoff names take the form
 * Payoff<payoff>_<strategy>, where the strategy number is one-based. runCohort and the payoff
 * lookups in runMicrosim read the calculation method and payoff indexes from one preferences
 * cache, built in the constructor from the document's active preference set. runTablesCohort
 * returns a lazy cache that computes each strategy's Markov series on first request. Excluded
 * strategies are skipped through notExcludedOrder, which links ranking order to child positions.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPartSAReportControl;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPlottingPage;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

final class AnalysisHelper 
{
	private final TreeNode analysisRoot;

	private final TreePreferencesCache prefCache;

	private static String formatPayoff(int payoffIndex, int strategyIndex) 
	{
		// The strategy index is shifted to one-based: formatPayoff(2, 0) gives "Payoff2_1".
		return String.format("Payoff%d_%d", payoffIndex, strategyIndex + 1);
	}

	AnalysisHelper(TreeNode analysisRoot) 
	{
		this.analysisRoot = analysisRoot;
		prefCache = new TreePreferencesCache(analysisRoot.getDocument().getActivePreferencesSet());
	}

	/**
	 * Returns pairs of (position among non-excluded strategies, position among all children). For
	 * example, children A, B (excluded), C give (0,0) and (1,2).
	 */
	private List<Pair<Integer, Integer>> notExcludedOrder() 
	{
		List<Pair<Integer, Integer>> result = new ArrayList<>();
		for (int orig = 0, ord = 0; orig < analysisRoot.getChildren().size(); orig++) 
		{
			TreeNode strategy = analysisRoot.getChildren().get(orig);
			if (!strategy.isStrategyExcluded()) 
			{
				result.add(new Pair<>(ord, orig));
				ord++;
			}
		}
		return result;
	}

	VariableTable runCohort() 
	{
		// Each updateVariable result is assigned back to variables, so every value is built on the
		// table returned by the call before it.
		VariableTable variables = VariableTable.EMPTY;

		PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(prefCache);
		DecisionInfo deInfo = null;

		if (calcType == PrefConst.CalcType.ct_costEff) 
		{
			// Cost-effectiveness runs the CE analysis; the other methods rank the results instead.
			deInfo = new CEAnalysisParams.CEAnalysis(new CEAnalysisParams(new SimpleParams(analysisRoot))).execute();
			
			for (Pair<Integer, Integer> o : notExcludedOrder()) 
			{
				// The name uses the child position (o.right()), while the strategy lookup uses the
				// non-excluded position (o.left()). In the example above, C is named Payoff<n>_3
				// but is looked up with 1.
				String costPayoffFullName = formatPayoff(prefCache.costPayoffCE(), o.right());
				String effPayoffFullName = formatPayoff(prefCache.effectivenessPayoffCE(),o.right());
				Strategy st = deInfo.getStrategyByOrigOrder(o.left());
				variables = variables.updateVariable(costPayoffFullName, st.getCost());
				variables = variables.updateVariable(effPayoffFullName, st.getEff());
			}
		}
		else
		{
			SimpleParams sp = new SimpleParams(analysisRoot);
			// Rankings are built from the first selected node, so the selection must not be empty.
			deInfo = new Rankings(sp.getSelection().get(0)).getDecisionInfo();

			for (Pair<Integer, Integer> o : notExcludedOrder()) 
			{
				// Only ct_simple and ct_benCost add values here; any other method adds nothing in
				// this loop.
				switch (calcType) 
				{
				case ct_simple:
				{
					String payoffFullName = formatPayoff(prefCache.activePayoff(), o.right());
					Strategy st = deInfo.getStrategyByOrigOrder(o.left());
					variables = variables.updateVariable(payoffFullName, st.getEV());
					break;
				}
					case ct_benCost:
					{				
						String effPayoffFullName = formatPayoff(prefCache.benefitPayoffBenCost(), o.right());
						String costPayoffFullName = formatPayoff(prefCache.costPayoffBenCost(),  o.right());
						Strategy st = deInfo.getStrategyByOrigOrder(o.left());
						variables = variables.updateVariable(effPayoffFullName, st.getEff());
						variables = variables.updateVariable(costPayoffFullName, st.getCost());
						break;
					}
				}
			}
		}

		// Extra payoffs are added for every calculation method, with one name per strategy and
		// extra payoff index.
		List<Integer> payoffsList = TreePreferencesUtils.getExtraPayoffs(prefCache);
		if (deInfo != null && !payoffsList.isEmpty()) 
		{
			for (Pair<Integer, Integer> o : notExcludedOrder()) 
			{
				for (int payoffIndex : payoffsList) 
				{
					String payoffFullName = formatPayoff(payoffIndex, o.right());
					Strategy st = deInfo.getStrategyByOrigOrder(o.left());
					variables = variables.updateVariable(payoffFullName, st.payoff(payoffIndex));
				}
			}
		}
		return variables;
	}

	private List<List<DoublePoint>> runTablesCohort(TreeNode strategy) 
	{
		// The Markov cohort is run on the strategy's analysis node with the "collapseTemps" option
		// set to "true". The output is then turned into part-SA series data.
		AnalysisNode strategyAnalysis = TreeNodeProxyUtilities.getAnalysisNode(strategy);
		SimpleParams sp = new SimpleParams(strategyAnalysis, StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
		sp.getOptions().put("collapseTemps", "true");
		MarkovCohortOutput mco = new MarkovCohortOutput(strategyAnalysis, true, sp);
		return MarkovPartSAReportControl.calcPartSASeriesData(mco, MarkovPlottingPage.getRows(mco));
	}

	/**
	 * An inner class, so it can read analysisRoot and call runTablesCohort. Each index is computed
	 * once and then served from the map.
	 */
	public class TablesCohortResultCache 
	{
		private Map<Integer, List<List<DoublePoint>>> resultsCache = new HashMap<>();

		public List<List<DoublePoint>> get(int index) 
		{
			if (!resultsCache.containsKey(index)) 
			{
				// Under a decision node the index picks a child strategy; otherwise the root is
				// the only entry, so only index 0 is valid.
				List<TreeNode> data = SemanticUtil.isDecisionNode(analysisRoot)?
						analysisRoot.getChildren() :
						Collections.singletonList(analysisRoot);
					
				List<List<DoublePoint>> testResult = runTablesCohort(data.get(index));
						
				resultsCache.put(index, testResult);
			}
			return resultsCache.get(index);
		}
	}

	/**
	 * Nothing is computed here; the work is deferred until get is called with an index.
	 */
	TablesCohortResultCache runTablesCohort() 
	{
		return new TablesCohortResultCache();
	}

	VariableTable runMicrosim(ReportParameters params) 
	{
		AnalysisNode root = TreeNodeProxyUtilities.getAnalysisNode(analysisRoot);
		MonteCarlo mc = new MonteCarlo(root, params, null, true);
		MonteCarloObserver observer = new MonteCarloObserver(mc);
		// Runs with a null progress monitor and a callback that does nothing; errors are read from
		// the observer afterwards.
		observer.go(new NullProgressMonitor(), (o, a) -> 
		{
		});
		if (observer.getErrorData().isError()) 
		{
			// A calculation error stops the method before any output is read.
			throw new EvaluationException(observer.getErrorData().getErrorDetails());
		}

		VariableTable variables = VariableTable.EMPTY;
		MonteCarloOutput mcOutput = mc.getMonteCarloOutput();

		final int payoffCt = mcOutput.getStrategyCt();
		final int attrCt = mcOutput.getData().getAttributeCt();
		final int payoffListCnt = mcOutput.getData().getExtraPayoffsCt();
		ArrayList<String> trackerNames = mcOutput.getMonteLists().getTrackerNamesDisplay();

		// The loop runs getStrategyCt() times, and its counter is passed as the strategy index of
		// formatPayoff.
		for (int payoff = 0; payoff < payoffCt; payoff++) 
		{
			// When extra payoff lists exist, only their values are stored, named by list index
			// plus one. For example, list 0 and strategy 1 give Payoff1_2.
			if (payoffListCnt > 0) 
			{
				for (int payoffList = 0; payoffList < payoffListCnt; payoffList++) 
				{
					double value = mcOutput.getData().getExtraPayoffAggregateValue(payoffList, payoff, false);
					variables = variables.updateVariable(formatPayoff(payoffList + 1, payoff), value);
				}
			} 
			else 
			{
				List<Integer> payoffs = TreePreferencesUtils.getActivePayoffs(prefCache);
				for (int attr = 0; attr < attrCt; attr++) 
				{
					double aggrValue = mcOutput.getData().getAggregateValue(attr, payoff, false);
					// Attribute position attr is mapped to its active payoff number, so the active
					// payoff list needs at least attrCt entries.
					variables = variables.updateVariable(formatPayoff(payoffs.get(attr), payoff), aggrValue);
				}
			}
			for (int trackerIndex = 0; trackerIndex < mcOutput.getTrackerCt(); trackerIndex++) 
			{
				// Tracker values are named <tracker display name>_<strategy number>, for example
				// "cost_2" for the second strategy.
				String varName = trackerNames.get(trackerIndex) + "_" + (payoff + 1);
				double aggrValue = mcOutput.getData().getTrackerAverageValue(trackerIndex, payoff);
				variables = variables.updateVariable(varName, aggrValue);
			}
		}
		// Stored analyses are cleared only after all values have been read from the output.
		root.getTreeDocumentProxy().clearStoredAnalyses();
		return variables;
	}
}
