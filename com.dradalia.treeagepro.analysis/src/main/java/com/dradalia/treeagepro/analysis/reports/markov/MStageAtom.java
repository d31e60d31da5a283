/*
 * Collects one Markov stage's report data. It holds the stage and cache indexes, the state atoms
 * in insertion order, a map from each MarkovStateCache to its atom, the transition atoms, and
 * optional copies of the current and total rewards. Callers fill it through addState and
 * addTransition after construction, and read it back through read-only list views and getState.
 * The state and transition atoms also call createAndSetEVStore to make their own reward copies.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * Entity class as a building block of a markov report item. Should contain setter/getters only with no business logic.
 */
public class MStageAtom
{
    private final int stage;
    private final int markovCacheIndex;
    private final List<MStateAtom> states;
    private final List<MTransitionAtom> transitions;
    private final Map<MarkovStateCache, MStateAtom> statesMap; //for faster lookup
    private final EVStore stageRwd;
    private final EVStore totalRwd;

    protected MStageAtom(final int stageIndex,
                         final int markovIndex,
                         final int extraCount,
                         final TreeGlobalsCache cache,
                         final boolean addCopyIfNull)
    {
        super();
        this.stage = stageIndex;
        markovCacheIndex = markovIndex;

        // The addCopyIfNull flag is passed as skipCopy, so when it is true both stageRwd and
        // totalRwd stay null. They are also null when the identifier tables hold no store.
        stageRwd = createAndSetEVStore(extraCount, cache.getIdentifierTables().mCurrentRwd, addCopyIfNull);
        totalRwd = createAndSetEVStore(extraCount, cache.getIdentifierTables().mTotalRwd, addCopyIfNull);

        states = new ArrayList<>();
        transitions = new ArrayList<>();
        statesMap = new HashMap<>();
    }

    //helper: creates and sets and returns copy of src passed if src is not null and skip copy is false; returns null otherwise.
    static EVStore createAndSetEVStore(final int extraCount, final EVStore src, final boolean skipCopy)
    {
        if (skipCopy || src == null)
            return null;

        final EVStore evs = new SimpleEVStore(extraCount);
        evs.set(src);
        return evs;
    }

    public int getStage()
    {
        return stage;
    }

    public int getMarkovCacheIndex()
    {
        return markovCacheIndex;
    }

    public List<MStateAtom> getStates()
    {
        // Returns a read-only view over the live list, so later addState calls show through it
        // while callers cannot add entries.
        return Collections.unmodifiableList(states);
    }

    public List<MTransitionAtom> getTransitions()
    {
        return Collections.unmodifiableList(transitions);
    }

    public void addState(final MarkovStateCache stateCache, final MStateAtom state)
    {
        // The list and the map are updated together. Adding the same stateCache twice keeps both
        // atoms in the list, but getState then returns only the later one.
        states.add(state);
        statesMap.put(stateCache, state);
    }

    public void addTransition(final MTransitionAtom transition)
    {
        transitions.add(transition);
    }

    public MStateAtom getState(final MarkovStateCache stateCache)
    {
        // Returns null for a cache that was never added.
        return statesMap.get(stateCache);
    }

    public EVStore getStageRwd()
    {
        return stageRwd;
    }

    public EVStore getTotalRwd()
    {
        return totalRwd;
    }
}
