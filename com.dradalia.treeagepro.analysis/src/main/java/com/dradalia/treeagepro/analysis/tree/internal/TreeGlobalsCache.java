/*
 * Holds the parsing and evaluation state for one tree during an analysis: identifier tables,
 * matrix data, numeric tolerance limits, Markov cycle state and Monte Carlo sampling flags. The
 * constructor chooses where tables and matrices come from. A nested cache builds its identifier
 * tables on the parent's tables and reuses their global matrices. A top-level cache uses preloaded
 * matrices or creates fresh ones on the tree. Most trial-id, Markov stage, tunnel and reward
 * accessors read or write variables kept in the identifier tables, so this cache and its parser
 * context share that state; reset clears the Markov rewards and times between runs.
 */
package com.dradalia.treeagepro.analysis.tree.internal;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSet;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSetData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.parser.internal.ParserTreeContext;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeGlobals;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.parser.UserMatrixData;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs.MonteSampleType;
import com.dradalia.treeagepro.util.math.Limits;

/**
 * Analysis object used to keep track of tree globals from a parsing/evaluation standpoint.
 */
public final class TreeGlobalsCache implements ITreeGlobalsCache {
	/*
	 * Fields 
	 */
	private final ParserTreeContext parserTreeContext;
	/**
	 * Owns the keyword, tracker and distribution variables behind nearly every accessor below;
	 * counters such as curTrial and gMarkovStage live here, not in fields of this class.
	 */
	private final IdentifierTables identifierTables;

	/**
	 * Starts as the tree's own globals and can be swapped with setTreeGlobals.
	 */
	private TreeGlobals treeGlobals;
	
	private final NestedTGCacheData nestedCacheData;
	private final UserMatrixData matrixData;
	private final TreeDocumentProxy td;
	/**
	 * Public and written from outside; no method here changes it, isRunningTrial only reads it.
	 */
	public boolean runningTrial;
	
	/**
	 * Read by VeryClose and VeryCloseEV; setPreCalcBasic may replace it after construction.
	 */
	public Limits limits;
	
	/**
	 * Cleared by reset, so each new run starts with Markov probabilities marked as not cached.
	 */
	private boolean markovProbsCached;
	private boolean isDynamicSize;
	private MarkovState currentState;
	
	private ParallelTrialSet parallelTrialSet;
	
	private boolean gMonteCalcEV = false;
	/**
	 * With the vSampleAll default, noSampleDists is false until vSampleNone is set.
	 */
	private MonteSampleType gSampleDists = MonteSampleType.vSampleAll;

	/*
	 * Construction 
	 */

	public TreeGlobalsCache(CalcRequirements requirements, TreeGlobalsCache nestedParentTreeGlobal, UserMatrixData preLoadedMatrices) {
		
		td = requirements.getTreeDoc();
		
		// Null for analyses that are neither Monte Carlo nor sensitivity; monteParams is then null
		// and is passed on to IdentifierTables as is.
		final MonteCarlo monte = getMonteCarlo(requirements);
		final MonteBasicUserParams monteParams = monte != null && monte.getUserParams() != null ? monte.getUserParams().getBasic() : null;
		
		treeGlobals = td.getGlobals();
		// Built even when there is no parent, so getNestedCacheData never returns null.
		nestedCacheData = new NestedTGCacheData(nestedParentTreeGlobal);

		if (nestedParentTreeGlobal != null) {

			// A nested cache layers its tables on the parent's, and preLoadedMatrices goes to the
			// tables instead of becoming matrixData directly.
			identifierTables = new IdentifierTables(
				nestedParentTreeGlobal.getIdentifierTables(), preLoadedMatrices, td.getPreferences(), monteParams);
			
			//Matrices are loaded by main tree globals
			matrixData = identifierTables.getGlobalMatrices();
		}
		else {
			
			// Preloaded matrices win. Otherwise createGlobalMatrixData makes new ones, clearing
			// and replacing any matrix data already attached to the tree.
			if (preLoadedMatrices != null) {
				
				matrixData = preLoadedMatrices;
			}
			else {
				
				matrixData = TreeGlobalsUtilities.createGlobalMatrixData(td);
			}
			
			identifierTables = new IdentifierTables(null, matrixData, td.getPreferences(), monteParams);
		}
		
		// Default limits built from three nulls; setPreCalcBasic swaps them only when the document
		// gives at least one positive zero-equivalent.
		limits = new Limits(null, null, null);
		
		// Created last and handed this, so every other final field is already assigned when the
		// context receives the cache.
		parserTreeContext = new ParserTreeContext(this, requirements);
	}
	
	/**
	 * Returns the analysis itself when it is a Monte Carlo, the Monte Carlo held by a sensitivity
	 * analysis (which may itself be null), or null for any other analysis type.
	 */
	private static MonteCarlo getMonteCarlo(final CalcRequirements requirements) {
		
		final AnalysisBase analysis = requirements.getAnalysis();
		
		if (analysis instanceof MonteCarlo) {
		
			return (MonteCarlo) analysis;
		}
		else if (analysis instanceof SensitivityAnalysis) {
			
			return ((SensitivityAnalysis) analysis).monteCarlo;
		}
		
		return null;
	}
	
	/* 
	 * Trial Id Methods
	 */
	
	public boolean initTrackers() {

		return identifierTables.initTrackers();
	}
	
	public int getThreadIndex() {
		
		return identifierTables.threadIndex.getValueRawInt();
	}
	
	public int getCurTrial() {
		
		return identifierTables.curTrial.getValueRawInt();
	}
	
	public int getCurSample() {
		
		return identifierTables.curSample.getValueRawInt();
	}
	
	public int getCurVOISample() {
		
		return identifierTables.curVOI.getValueRawInt();
	}
	
	public int getNestedTGCCount() {
		
		return identifierTables.ctNestedTGC.getValueRawInt();
	}
	
	/*
	 * Get Methods
	 */

	public Variable getVariable(final String varUpper) {

		// Lookup order is keywords, then trackers, then distributions. The first non-null match
		// wins, so a keyword hides a tracker or distribution of the same name. The result is null
		// when none match.
		Variable value = identifierTables.getKeywords().getVariable(varUpper);
		
		if (value != null) {
			
			return value;
		}
		
		value = identifierTables.getTracker(varUpper);
		
		if (value != null) {
			
			return value;
		}
		
		value = identifierTables.getDistributions().getVariable(varUpper);
		
		return value;
	}
	
	/*
	 * Reset Methods
	 */
	
	public void reset() {
		
		// Clears Markov cycle state only; global trackers (see resetGlobalTrackers), trial ids,
		// limits and sampling flags are untouched.
		currentState = null;
		
		identifierTables.mLastRwd.reset();
		identifierTables.mCurrentRwd.reset();
		identifierTables.mTotalRwd.reset();
		
		identifierTables.mLastRwdX.reset();
		identifierTables.mNodeRwdX.reset();
		identifierTables.mCurrentRwdX.reset();
		identifierTables.mTotalRwdX.reset();

		identifierTables.totalEventRewardX.reset();
		identifierTables.totalTimeRewardX.reset();
		
		markovProbsCached = false;

		// Stage, tunnel and the three time values go back to zero so the next run counts from the
		// start.
		identifierTables.gMarkovStage.setValueRawInt(0);
		identifierTables.gMarkovTunnel.setValueRawInt(0);
		identifierTables.totalTime.setValueRawD(0.0);
		identifierTables.eventTime.setValueRawD(0.0);
		identifierTables.priorTime.setValueRawD(0.0);
	}

	public void resetGlobalTrackers() {

		identifierTables
			.getGlobalTrackers()
			.forEach(TreeTracker::resetTrackValue);
	}

	/*
	 * Markov-related Methods
	 */

	public int getMarkovTunnel() {
		
		return identifierTables.gMarkovTunnel.getValueRawInt();
	}
	
	public void setMarkovTunnel(final int tunnelIndex) {
		
		identifierTables.gMarkovTunnel.setValueRawInt(tunnelIndex);
	}

	public void setMarkovStage(final int value) {
		
		identifierTables.gMarkovStage.setValueRawInt(value);
	}

	public int getMarkovStage() {
		
		return identifierTables.gMarkovStage.getValueRawInt();
	}

	public void incrMarkovStage() {
		
		identifierTables.gMarkovStage.incrValueRawInt(1);
	}

	public void incrCurrentReward(final EVStore rwd) {
		
		identifierTables.mCurrentRwd.incr(rwd);
	}
	
	public void incrTotalReward(final EVStore rwd) {
		
		identifierTables.mTotalRwd.incr(rwd);
	}
	
	/**
	 * Copies the current reward into the last reward, so it must run before resetCurrentReward if
	 * the previous cycle's value is to survive.
	 */
	public void updateLastReward() {
		
		identifierTables.mLastRwd.set(identifierTables.mCurrentRwd);
	}
	
	public void resetCurrentReward() {
		
		identifierTables.mCurrentRwd.reset();
	}
	
	/**
	 * Adds the current reward into the total; calling it twice without resetCurrentReward between
	 * counts the same reward twice.
	 */
	public void updateTotalReward() {
		
		identifierTables.mTotalRwd.incr(identifierTables.mCurrentRwd);
	}
	
	public void calcTotalRewardRatio() {
		
		identifierTables.mTotalRwd.calcRatio();
	}
	
	/**
	 * The comparison is inclusive: a difference exactly equal to veryCloseToZero counts as close.
	 */
	public boolean VeryClose(final double d1, final double d2) {
		
		if (Math.abs(d1 - d2) <= limits.veryCloseToZero) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same inclusive test as VeryClose, but against the separate veryCloseToZeroEV tolerance.
	 */
	public boolean VeryCloseEV(final double d1, final double d2) {
		
		if (Math.abs(d1 - d2) <= limits.veryCloseToZeroEV) {
			
			return true;
		}
		
		return false;
	}
	
	public void setTreeGlobals(final TreeGlobals globals) {
		
		treeGlobals = globals;
	}
	
	public TreeGlobals getTreeGlobals() {
		
		return treeGlobals;
	}
	
	public void setParallelTrialSet(final ParallelTrialSet parallelTrialSet) {
		
		this.parallelTrialSet = parallelTrialSet;
	}
	
	public ParallelTrialSet getParallelTrialSet() {
		
		return parallelTrialSet;
	}

	@Override
	public ParallelTrialSetData getParallelTrials() {

		// Null when no parallel trial set has been assigned.
		return parallelTrialSet == null ? null : parallelTrialSet.getData();
	}

	public void setCurrentState(final MarkovState currentState) {
		
		this.currentState = currentState;
	}
	
	public MarkovState getCurrentState() {
		
		return currentState;
	}
	
	public void setMarkovProbsCached(final boolean markovProbsCached) {
		
		this.markovProbsCached = markovProbsCached;
	}
	
	public boolean isMarkovProbsCached() {
		
		return markovProbsCached;
	}
	
	public void setDynamicSize(final boolean dynamicSize) {
		
		this.isDynamicSize = dynamicSize;
	}
	
	public boolean isDynamicSize() {
		
		return isDynamicSize;
	}
	
	public NestedTGCacheData getNestedCacheData() {
		
		return nestedCacheData;
	}
	
	public boolean noSampleDists() {
		
		return gSampleDists.equals(MonteSampleType.vSampleNone);
	}
	
	public void setGSampleDists(final MonteSampleType sampleDists) {
		
		gSampleDists = sampleDists;
	}
	
	public MonteSampleType getGSampleDists() {
		
		return gSampleDists;
	}
	
	public void setGMonteCalcEV(final boolean gMonteCalcEV) {
		
		this.gMonteCalcEV = gMonteCalcEV;
	}

	public boolean isGMonteCalcEV() {
		
		return gMonteCalcEV;
	}

	@Override
	public IdentifierTables getIdentifierTables() {
		
		return identifierTables;
	}

	public UserMatrixData getMatrixData() {
		
		return matrixData;
	}

	public boolean isRunningTrial() {
		
		return runningTrial;
	}
	
	/**
	 * Returns null unless the document defines the identifier, the identifier parses without
	 * error, and the value is strictly positive. For example, 0 or -1e-6 give null and 1e-9 gives
	 * 1e-9.
	 */
	private static Double getNewLimit(
		final String identifier, final TreeDocument treeDocument, final IAnalysisNodeProxy node) {
		
		final Double limit;
		
		// Parsing runs only when the document defines the variable, so an absent identifier yields
		// null without touching the parser.
		if (treeDocument.findVariable(identifier) == null) {
			
			limit = null;
		}
		else {
			
			// The identifier is evaluated in the context of node. isError is checked afterwards
			// because parseDouble still returns a number on failure.
			final ParserBag parserBag =
				ParserBagFactory.getParserBag(node, null, "Zero equivalent (e.g., Markov threshold)");
			final double newLimit = parserBag.parseDouble(identifier);
			
			limit = !parserBag.isError() && newLimit > 0.0 ? Double.valueOf(newLimit) : null;
		}
		
		return limit;
	}
	
	public void setPreCalcBasic(final AnalysisNode node) {
		
		// With no node or no tree proxy, the current limits are kept unchanged.
		final TreeDocumentProxy tree = node != null ? node.getTreeDocumentProxy() : null;
		
		if (tree == null) {
			
			return;
		}

		final TreeDocument doc = tree.getTreeDocument();

		final Double limit = TreeGlobalsCache.getNewLimit("_ZERO_EQUIVALENT", doc, node);

		final Double limitProb =
			TreeGlobalsCache.getNewLimit("_ZERO_EQUIVALENT_PROB", doc, node);
		
		final Double limitEV =
			TreeGlobalsCache.getNewLimit("_ZERO_EQUIVALENT_EV", doc, node);

		// Any one positive value replaces all three. For example, only _ZERO_EQUIVALENT_EV = 1e-6
		// gives Limits(null, null, 1e-6), discarding any earlier non-default limits.
		if (limit != null || limitProb != null || limitEV != null) {

			limits = new Limits(limit, limitProb, limitEV);
		}
	}
	
	public Limits getLimits() {

		return limits;
	}

	public ParserTreeContext getParserTreeContext() {

		return parserTreeContext;
	}

	public TreeDocumentProxy getTree() {

		return td;
	}
}
