/*
 * Runs repeated Monte Carlo trials on a referenced node, or on each option of a decision node, and
 * answers a node function with the trial mean or another statistic of the trial distribution. The
 * constructor wraps calcRequirements in a batch that is used only as the argument to getMonteVal.
 * nodeFuncDoCalc checks that cached stats exist, flags the nested globals cache as running a
 * trial, then calls nodeFuncDoTrials. That method either reads the cached EV or runs the trials,
 * storing distributions in data.nodeStats keyed by node and averages in each node's EVStore. It
 * then takes the result from the EVStore or from the stored distribution, chosen by statIx and the
 * cost or effectiveness attribute.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.threads.AnalysisProcessor;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.functions.NodeFunctions.NodeFuncAttr;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;

public class NodeFunctionTrialsAnalysis extends NodeFunctionAnalysis {
	/**
	 * Batch passed unchanged to getMonteVal on every trial; its anonymous subclass returns a null
	 * processor.
	 */
	private final AnalysisBatch monteTrials;
	/**
	 * Not final because nodeFuncDoTrials replaces it with its absolute value, so a count of -500
	 * runs 500 trials.
	 */
	private int trials;
	/**
	 * Ordinal of NodeFuncStat: the mean ordinal reads the node's EVStore, and any other ordinal
	 * reads data.nodeStats.
	 */
	private final int statIx;

	public NodeFunctionTrialsAnalysis(AnalysisNodeImpl calcNode, int calc, int trials, int statIndex) {
		super(calcNode, calc);
		this.trials = trials;
		this.statIx = statIndex;
		this.monteTrials = new AnalysisBatch(calcRequirements, calcNode) {
			@Override
			public AnalysisProcessor getAnalysisProcessor() {
				// no processor: this batch is only passed to getMonteVal
				return null;
			}
		};
		this.topTGC = this.calcRequirements.getTreeGlobalsCachePreCalc();
	}

	/**
	 * The check matters because the non-mean branch of nodeFuncDoTrials indexes
	 * data.nodeStats.get(calc) directly, and on the cache path no trials run to fill it.
	 */
	@Override
	protected double nodeFuncDoCalc(TreeGlobalsCache nestedTGC) {
		// Asking for a cached statistic other than the mean with nothing stored for calc in
		// data.nodeStats is an evaluation error, not a silent zero.
		if ((attr == NodeFuncAttr.useCache_getCost.paramValue || attr == NodeFuncAttr.useCache_getEff.paramValue)
			&& statIx != NodeFuncStat.cacheStats_getMean.ordinal() && data.nodeStats.get(calc) == null) {
			throw new EvaluationException("Unable to retrieve cached stats for referenced Node calculation");
		}

		nestedTGC.getNestedCacheData().getNestedTGC().runningTrial = true; // do full trial values
		return nodeFuncDoTrials(calcRequirements, nestedTGC);
	}

	double nodeFuncDoTrials(AnalysisBase.CalcRequirements nestedCalcRequirements, TreeGlobalsCache nestedTGC) {
		AnalysisNodeCache calcCache = calc.getNodeCache();
		EVStore origEV = calcCache.getEVStore();

		// In CE mode both the compute and cache variants of the cost attribute map to the
		// CETYPE_COST ordinal, and both effectiveness variants map to CETYPE_EFF. Any other
		// attribute keeps its value and may be used later as an extra-attribute index.
		int useAttr = attr;
		boolean ce = prefs.isCE();
		if (ce) {
			if (attr == NodeFuncAttr.calcCE_getCost.paramValue || attr == NodeFuncAttr.useCache_getCost.paramValue) {
				useAttr = PrefConst.CEType.CETYPE_COST.ordinal();
			} else if (attr == NodeFuncAttr.useCache_getEff.paramValue || attr == NodeFuncAttr.calcCE_getEff.paramValue) {
				useAttr = PrefConst.CEType.CETYPE_EFF.ordinal();
			}
		}
		double v = 0;
		if (attr == NodeFuncAttr.useCache_getCost.paramValue || attr == NodeFuncAttr.useCache_getEff.paramValue) {
			v = origEV.getEV();
		} else { // do trials

			if (calcRequirements.isError()) {
				return 0.0;
			}

			// Later loops and the averages divide by trials, so it must be non-negative here; with
			// zero trials the averages become 0/0.
			trials = Math.abs(trials);

			double cost = 0.0;
			double eff = 0.0;

			boolean decis = calc.isDecis();
			// A decision node runs one full set of trials for each child option; any other node
			// runs a single set on calc itself.
			int nVect = decis ? calc.getKids().size() : 1;

			AnalysisNodeImpl nd = calc;
			calcRequirements.getSimInfoData().getRandGen();
			AnalysisNodeCache ndCache = calcCache;
			TreeSpecialKeywordInt curTrialNum = nestedTGC.getIdentifierTables().curTrial;
			// Row 0 holds EV, or cost in CE mode; row 1 holds effectiveness. Rows are reused for
			// each option, since every trial index is rewritten.
			double[][] vals = new double[ce ? 2 : 1][trials];

			for (int iVect = 0; iVect < nVect && !calcRequirements.isError(); iVect++) {
				if (decis) {
					nd = (AnalysisNodeImpl) calc.getKids().get(iVect);
					ndCache = nd.getNodeCache();
				}
				double binResolution = 1.0 / 100;
				boolean hasCustom = true;

				// per-option sums
				cost = 0.0;
				eff = 0.0;
				v = 0;

				for (int iTrial = 0; iTrial < trials && !calcRequirements.isError(); iTrial++) {
					// The trial index goes into the curTrial keyword, so expressions evaluated
					// during getMonteVal see the current trial number.
					curTrialNum.setValueRawInt(iTrial); // external accounting
					calcRequirements.isOutputParsingToDebug();

					EVStore ev = nd.getMonteVal(monteTrials);
					if (calcRequirements.isError()) {
						// An error raised inside getMonteVal aborts the whole analysis as an
						// exception carrying the error data, instead of ending the loop quietly.
						throw new WrappedException.WrappedNodeException(null, calcRequirements.getErrorData());
					}

					if (ce) {
						final double dc = ev.getCost();
						final double de = ev.getEff();
						vals[0][iTrial] = dc;
						vals[1][iTrial] = de;
						cost += dc;
						eff += de;
					} else {
						final double dV = ev.getEV();
						vals[0][iTrial] = dV;
						v += dV;
					}
				}

				// The option's EVStore is cleared before the averages are written. For example,
				// four trials with EVs 1, 2, 3 and 6 sum to 12 and store an EV of 3.
				ndCache.getEVStore().reset();
				// next sets EV for decis too
				if (ce) {
					final boolean doRawCopy = true;
					// Index 0 is the cost distribution and index 1 the effectiveness distribution,
					// matching the ix chosen when a statistic is read back.
					DistStats[] nodDists = new DistStats[] {
						DistStatsFactory.getDistStats(vals[0], null, binResolution, doRawCopy, trials),
						DistStatsFactory.getDistStats(vals[1], null, binResolution, hasCustom, trials) };
					data.nodeStats.put(nd, nodDists);
					ndCache.getEVStore().setCost(cost / trials);
					ndCache.getEVStore().setEff(eff / trials);
				} else {
					final boolean doRawCopy = true;
					DistStats[] nodDists = new DistStats[] { DistStatsFactory.getDistStats(vals[0], null, binResolution, doRawCopy, trials) };
					data.nodeStats.put(nd, nodDists);
					ndCache.getEVStore().setEV(v / trials);
				}
			}

			// The decision node receives the same DistStats array object as the chosen option and
			// a copy of its EVStore values. The chosen option is the first optimal when optimals
			// are set, otherwise the first child.
			if (decis) { // stats and EV of the optimal (or first) option copied to the decision node
				calcCache = calc.getNodeCache();
				AnalysisNodeImpl first = calcCache.getOptimals() != null ? (AnalysisNodeImpl) calcCache.getOptimals().get(0)
						: calc.getFirstKid();
				data.nodeStats.put(calc, data.nodeStats.get(first)); // only optimal/first vector EV used
				calcCache.getEVStore().set(first.getNodeCache().getEVStore());
			}
		}
		// Any error recorded during the run forces a result of 0 whichever statistic was asked
		// for.
		if (calcRequirements.isError()) {
			v = 0;
		} else if (statIx == NodeFuncStat.cacheStats_getMean.ordinal()) {
			if (ce) {
				if (useAttr == PrefConst.CEType.CETYPE_COST.ordinal()) {
					v = calcCache.getEVStore().getCost();
				} else if (useAttr == PrefConst.CEType.CETYPE_EFF.ordinal()) {
					v = calcCache.getEVStore().getEff();
				} else if (useAttr > 0 && useAttr <= prefs.calcPrefs.maxAttrToCalc.intValue()) {
					v = calcCache.getEVStore().getExtra(useAttr);
				}
			} else if (useAttr > 0 && useAttr <= prefs.calcPrefs.maxAttrToCalc.intValue()) {
				v = calcCache.getEVStore().getExtra(useAttr);
			} else {
				v = calcCache.getEVStore().getEV();
			}
		} else {
			// Non-CE mode always uses row 0. In CE mode, an effectiveness request (useAttr equal
			// to the CETYPE_EFF ordinal) uses row 1 and a cost request uses row 0.
			final int ix = (!ce || useAttr == PrefConst.CEType.CETYPE_COST.ordinal()) ? 0 : 1;
			DistStats nodStats = data.nodeStats.get(calc)[ix];
			NodeFuncStat val = NodeFuncStat.values()[statIx];
			switch (val) {
			case cacheStats_getMedian:
				v = nodStats.getMedian();
				break;
			case cacheStats_getMode:
				v = nodStats.getMode();
				break;
			case cacheStats_getStdDev:
				v = nodStats.getSd();
				break;
			case cacheStats_get10:
				v = nodStats.getConf0x();
				break;
			case cacheStats_get90:
				v = nodStats.getConf9x();
				break;
			case cacheStats_get025:
				v = nodStats.getConf025();
				break;
			case cacheStats_get975:
				v = nodStats.getConf975();
				break;
			case cacheStats_getMean:
			default:
				v = nodStats.getMean();
				break;
			}
		}
		return v;
	}

}
