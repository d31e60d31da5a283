/*
 * Sets up the Markov trial that ParallelTrialLoop runs for parallel trials. The constructor
 * connects the shared ParallelTrialSetData and ParallelTrialSet to a new loop and flattens each
 * state's tunnel caches into stateCache. It also resolves the stage limit and an optional clock
 * from the tree document. processEntryStates sizes the trial set from the entry states, and reset
 * clears the per-state accumulators in the stateCache that the constructor built.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.node.DESAnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public final class ParallelTrialMarkovProperties extends MarkovTrial {

    /**
     * These are the names of the tree variable that overrides the stage limit and of the tracker
     * that supplies the clock.
     */
    private static final String MARKOV_STAGES_MAXIMUM = "_MARKOV_STAGES_MAXIMUM";
    private static final String CLOCK = "_CLOCK";
    private static final int MAX_PARALLEL_STAGES_DEFAULT = 10_000_000;

    final ParallelTrialSetData data;
    final ParallelTrialSet paraTrials;
    final Optional<ParallelTrialClockInfo> clockInfo;
    /**
     * The stage limit is 10,000,000 by default. A valid _MARKOV_STAGES_MAXIMUM value replaces it;
     * otherwise a clock raises it to 1,000,000,000.
     */
    int parallel_trials_max_stages;

    int statesCt;
    int totalParallelTrials;

    /**
     * Holds one cache per state tunnel slot, filled in state order by the constructor. It stays
     * null when there is no document proxy.
     */
    MarkovStateCache[] stateCache;

    /**
     * Zeroes the accumulated and last-stage probabilities and resets both reward stores of each
     * cache.
     */
    public void reset() {
        for (final MarkovStateCache cache : stateCache) {
            cache.setAccumProb(0.0);
            cache.setLastStageProb(0.0);
            cache.stageRwd.reset();
            cache.totalRwd.reset();
        }
    }

    public ParallelTrialMarkovProperties(final ParallelTrialSetData parallelTrialSetData, final ParallelTrialSet paraTrials,
                                         final MarkovAnalysisNode aThis, final MonteCarloProcessor batch, final EVStore store) {
        super(batch.getSimulationBatch(), aThis);
        setParentStore(store);
        data = parallelTrialSetData;
        this.paraTrials = paraTrials;
        parallel_trials_max_stages = MAX_PARALLEL_STAGES_DEFAULT;
        loop = new ParallelTrialLoop(this);
        init();
        TreeDocumentProxy docProxy = aThis != null ? aThis.getTreeDocumentProxy(): null;

        // Without a document proxy there is no clock, and stateCache and statesCt stay unset.
        if (docProxy == null) {
            clockInfo = Optional.empty();
            return;
        }
        statesCt = aThis.getKids().size();
        // With tunnels, the array has one slot for each tunnel step of every state; otherwise it
        // has one slot per child.
        if (aThis.getTotalTunnels() != 0) {
            int cacheSizeTunnelStates = 0;
            for (final MarkovState s : aThis.getStates()) {
                cacheSizeTunnelStates += s.getTunnelMaxTempStates();
            }
            stateCache = new MarkovStateCache[cacheSizeTunnelStates];
        } else {
            stateCache = new MarkovStateCache[statesCt];
        }
        // Slots are laid out state by state, e.g. state A with 1 tunnel step and state B with 3
        // give [A0, B0, B1, B2].
        int ix = 0;
        for (final MarkovState s : aThis.getStates()) {
            int max = s.getTunnelMaxTempStates();
            for (int t = 0; t < max; ++t) {
                stateCache[ix++] = s.getMarkovStateCache(t);
            }
        }
        // The override is read first because getCheckClock raises the limit only when no override
        // was found.
        boolean gotMaxStage = getOverrideMaxStage(docProxy, batch.getCalcRequirements());
        clockInfo = getCheckClock(docProxy, aThis, batch.getCalcRequirements(), gotMaxStage);
    }

    private Optional<ParallelTrialClockInfo> getCheckClock(final TreeDocumentProxy docProxy, MarkovAnalysisNode aThis,
                                                           final AnalysisBase.CalcRequirements calcRequirements, final boolean gotMaxStage) {
        // Clock creation and setting the max stages.
        Optional<ParallelTrialClockInfo> clockInfo = Optional.empty();
        Tracker t = docProxy.getTreeDocument().findTracker(CLOCK);
        int tIx = t == null ? -1 : docProxy.getTreeDocument().getTrackers().indexOf(t);
        // DES nodes always get a clock built on total and event time, carrying the _CLOCK tracker
        // index only if that tracker exists. Other nodes need the _CLOCK tracker and otherwise
        // return empty before the stage limit is changed.
        if ((aThis instanceof DESAnalysisNode)) {
            IdentifierTables identifierTables = calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables();
            Optional<Integer> trackerIx = tIx < 0 ? Optional.empty() : Optional.of(tIx);
            clockInfo = Optional.of(new DESParallelTrialClockInfo(identifierTables.totalTime, identifierTables.eventTime, trackerIx));
        } else {
            if (t == null)
                return Optional.empty();
            /*
             * Otherwise treat as variable
             */
            TreeTracker clock = (TreeTracker) calcRequirements
                    .getTreeGlobalsCacheCurrent().getVariable(CLOCK);
            clockInfo = Optional.of(
                    (new ClockTrackerParallelTrialClockInfo(tIx, clock)));
        }
        // A clock lifts the default limit to one billion stages unless the user set a limit.
        if (!gotMaxStage && parallel_trials_max_stages < 1_000_000_000L) {
            parallel_trials_max_stages = 1_000_000_000; // 1 billion
        }
        return clockInfo;
    }

    private boolean getOverrideMaxStage(final TreeDocumentProxy proxy,
                                        final AnalysisBase.CalcRequirements calcRequirements) {
        /*
         * See if user override of max stages
         */
        Variable variable = proxy.getTreeDocument().findVariable(MARKOV_STAGES_MAXIMUM);
        if (variable != null) {
            ParserBag bag =
                    ParserBagFactory.getParserBag(markov, calcRequirements,
                            "Parallel trials maximum # stages");
            // The variable is parsed as an expression. A parse error or a value below 1 keeps the
            // default, and a fractional value is truncated, e.g. 2500.9 gives 2500.
            double val = bag.parseDouble(variable.getNameID());
            if (!bag.isError() && val >= 1) {
                parallel_trials_max_stages = (int) val;
                return true;
            }
        }
        return false;
    }

    public Optional<ParallelTrialClockInfo> getClockInfo() {
        return clockInfo;
    }

    /**
     * Sets this node as the current Markov node while the entry states are processed, and clears
     * it again on each normal return.
     */
    public void processEntryStates() {
        cr.setCurrMarkov(this);
        treeGlobalsCache = cr.getTreeGlobalsCacheCurrent();
        var entryNodes = getStates().stream()
            .filter(MarkovStateOrTransition::isEntryState)
            .collect(Collectors.toList());
        // If there are no entry states, or a terminating condition is already met, the trial set
        // is left untouched.
        if (entryNodes.isEmpty() || checkTerminatingCondition()) {
            cr.setCurrMarkov(null);
            return;
        }

        for (MarkovState entryState : entryNodes) {
            batch.doTrackerActions(entryState.getMarkovProxy());
            // A failed probability check stops processing of the remaining entry states, while a
            // sum of negative infinity skips only this one.
            if (!CheckSums.verifyProbsMarkovMicrosim(cr, entryState.getMarkovProxy())) break;
            if (cr.getProbSum() == Double.NEGATIVE_INFINITY) continue;
            try {
                // For non-coherent probabilities that are not set to normalize,
                // MathUtils.checkedCast turns the probability sum into a trial count, e.g. a sum
                // of 5.0 resizes the set to 5 trials with no preselected child. Otherwise the set
                // is resized with 1 trial that starts at a randomly chosen child.
                if (entryState.getMarkovProxy().isNonCoherent(cr) &&
                        entryState.getTreeNode().getTreeNodeMaster().getProbCoherency() != FlexType.NORMALIZE) {
                    int trialCnt = MathUtils.checkedCast(cr.getProbSum(),
                        "Make sure non-coherent probabilities evaluate to an integer value for parallel trials");
                    data.resize(trialCnt, paraTrials.getStrategy(), entryState.getMarkovProxy(), null, -1);
                } else {
                    MarkovStateOrTransition stateOrTransition = selectRandomKid(
                        entryState.getMarkovProxy(), treeGlobalsCache.getIdentifierTables());
                    data.resize(1, paraTrials.getStrategy(), entryState.getMarkovProxy(), stateOrTransition, -1);
                }
            } catch (RuntimeException ex) {
                // The error is recorded against the entry state's node before the exception is
                // rethrown.
                cr.setError(ex.getMessage(), entryState.getMarkovProxy().getTreeNodeMaster());
                throw ex;
            }
        }
        cr.setCurrMarkov(null);
    }
}
