/*
 * Holds the shared working state for running Markov microsimulation trials in parallel: trial
 * counts, sampler snapshots and, per trial index, termination codes, positions, clocks, stop nodes
 * and value stores. The constructor reads settings from the Monte Carlo processor, registers the
 * set with the tree globals cache, fixes or zeroes the trial size, and builds one node cache and
 * one ParallelTrialMarkovProperties per strategy. To find each strategy's Markov node it walks
 * down past label nodes. resize adds trials to the set: it grows capacity, samples per-patient
 * values, seeds clocks and trackers, and gives each new trial its starting transition. The trial-N
 * clock and tracker accessors take one-based trial numbers and read or write the Monte Carlo
 * output's temporary per-trial tracker storage.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.ParallelTrials;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.list.TDoubleList;
import gnu.trove.list.TIntList;
import gnu.trove.list.array.TDoubleArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/** Data class for collecting and passing around data specifically for processing parallel trials */
public final class ParallelTrialSetData implements ParallelTrials {

  final MonteCarloProcessor mcp;
  final MonteBatchParams batchParams;
  final TreeGlobalsCache tgc;
  final AnalysisBase.CalcRequirements calcRequirements;
  final TreeSpecialKeywordInt rCurParallelSet;
  final TreeSpecialKeywordInt rCurTrial;
  final TreeSpecialKeywordInt rTrialSize;
  final int nSets;
  /**
   * Capacity, in trials, of the per-trial output buffers and of holdSamps. It only grows, through
   * grow, and can be larger than the current trial size.
   */
  int parallelTrialMCOutputSize;
  /**
   * One row of ctSamplersTotalVars sampled values per trial, so trial i's row starts at i *
   * ctSamplersTotalVars. It is allocated only when there are per-patient samplers.
   */
  double[] holdSamps;
  /**
   * Set to 1 for dynamic sizing; otherwise it is the reciprocal of the trial-size keyword's value
   * at the time it is read.
   */
  final double stateProbChg;
  final ParallelTrialMarkovProperties [] parallelMarkovProperties;
  final AnalysisNodeCache[] analysisNodeCaches;
  final ParallelTrialInfo trialInfo;
  final boolean isDynamicSize;
  final boolean sumParallelTrialSet;
  final int ctSamplers;
  /**
   * Equals the output's distribution count when per-patient samplers exist, otherwise 0. This
   * makes every holdSamps offset 0 in that case.
   */
  final int ctSamplersTotalVars;
  final int strategies;
  final MonteCarloSingleBatch batch;
  final MonteCarloOutput output;
  int pOutputCell;
  /**
   * Set in grow to the current trial number at the moment the buffers were last enlarged.
   */
  int pOutputCellParallelSet;
  // numInnerSamples - Number of inner samples
  final int numInnerSamples;
  // numSamples - Number of outer samples
  final int numSamples;

  /**
   * Scratch record for one trial's progress. reset returns every field to its starting value and
   * empties both value stores, so the record can be reused for the next trial.
   */
  static final class ParallelTrialInfo {
    int trialIx;
    int stage;
    int parentTrialIx;
    ParallelTrialNode node;
    int tunnel;
    TerminationState terminated;
    final EVStore vals;
    final EVStore stageVals;
    double totalTime;
    double eventTime;
    MarkovStateOrTransition stopNode;

    ParallelTrialInfo(final int size) {
      vals = new SimpleEVStore(size);
      stageVals = new SimpleEVStore(size);
    }

    void reset() {
      trialIx = 0;
      parentTrialIx = 0;
      stage = 0;
      node = null;
      tunnel = 0;
      terminated = TerminationState.NON_TERMINATED;
      totalTime = 0;
      eventTime = 0;
      vals.reset();
      stageVals.reset();
      stopNode = null;
    }
  }

  /**
   * Marks where a trial currently sits: a plain state index, a spawned Markov state, or a spawned
   * transition.
   */
  abstract static class ParallelTrialNode {
  }
  final static class ParallelTrialStateIndex extends ParallelTrialNode {
    final int index;
    ParallelTrialStateIndex(final int index) {
      this.index = index;
    }

    @Override
    public String toString() {
      return Integer.toString(index);
    }
  }
  final static class ParallelTrialSpawnedState extends ParallelTrialNode {
    final MarkovState state;
    ParallelTrialSpawnedState(final MarkovState state) {
      this.state = state;
    }

    @Override
    public String toString() {
      return "ParallelTrialSpawnedState(" + state + ")";
    }

  }
  final static class ParallelTrialSpawnedTransition extends ParallelTrialNode {
    final MarkovStateOrTransition trans;
    ParallelTrialSpawnedTransition(final MarkovStateOrTransition trans) {
      this.trans = trans;
    }
    @Override
    public String toString() {
      return "ParallelTrialSpawnedTransition(" + trans + ")";
    }

  }

  /**
   * Termination status of a trial; ParallelTrialInfo.reset puts it back to NON_TERMINATED.
   */
  public static enum TerminationState {
    NON_TERMINATED,
    TERMINATED,
    STOPPED;
  }

  /**
   * Keeps a reference to the simulation clock keyword from the identifier tables, plus plain clock
   * bookkeeping values.
   */
  final static class ClockData {
    TreeSpecialKeywordDouble rCurSimClock;
    double oldSimClock;
    double lastTrialClock;
    int nextTrial;

    ClockData(final IdentifierTables idTables) {
      rCurSimClock = idTables.curSimClock;
    }
  }

  public boolean processStoppedNodes = false;

  /**
   * The lists below are indexed by trial. Each accessor pads them on demand, so reading an index
   * that was never written gives 0 or null instead of throwing.
   */
  private final TIntList term = new TIntArrayList();
  private final TIntList parentTrialIx = new TIntArrayList();
  private final List<ParallelTrialNode> parallelTrialNodes = new ArrayList<>();
  private final List<MarkovStateOrTransition> stopNodes = new ArrayList<>();
  private final TIntList parallelCycle = new TIntArrayList();
  private final TDoubleList eventTime = new TDoubleArrayList();
  // Total time per parallel trial
  final TDoubleList totalTime = new TDoubleArrayList();
  private final List<EVStore> vals = new ArrayList<>();
  private final List<EVStore> stageVals = new ArrayList<>();
  private final ClockData clockData;

  public ParallelTrialSetData(final ParallelTrialSet pts, final MonteCarloProcessor m) {
    mcp = m;
    batch = m.getSimulationBatch();
    batchParams = m.getBatchParams();
    calcRequirements = m.getCalcRequirements();
    tgc = calcRequirements.getTreeGlobalsCacheCurrent();
    tgc.setParallelTrialSet(pts);

    // If the set count is zero, the fixed trial size below falls back to the batch's total number
    // of trials.
    nSets = batchParams.basicParams.getNumParallelSets();
    sumParallelTrialSet = batchParams.basicParams.isSumTrialSets();

    IdentifierTables idTables = tgc.getIdentifierTables();
    clockData = new ClockData(idTables);

    rCurTrial = idTables.curTrial;
    rCurParallelSet = idTables.curParallelTrialSet;
    rTrialSize = idTables.trialSize;
    isDynamicSize = tgc.isDynamicSize();
    // Reads the trial-size keyword before the branch below assigns it.
    stateProbChg = isDynamicSize ? 1 : 1.0 / rTrialSize.getValueRawInt();
    numInnerSamples = batchParams.basicParams.getNumInnerSamples();
    numSamples = batchParams.basicParams.getNumSamples();

    // Dynamic sets start empty and grow through resize. Fixed sets get their full size and an
    // equal buffer capacity at once.
    if (isDynamicSize) {
      rTrialSize.setValueRawInt(0);
      parallelTrialMCOutputSize = batchParams.getParallelTrialMCOutputSize();
    }
    else {
      int size = nSets == 0 ? batchParams.numTrials() : batchParams.getNumParallelTrials();
      rTrialSize.setValueRawInt(size);
      parallelTrialMCOutputSize = size;
    }

    int extraPayoffsCount = batchParams.getTreeParams().getExtraPayoffsCount();
    // Value stores are created with room for the extra payoffs, or 9 entries when there are none.
    int initSize = extraPayoffsCount > 0 ? extraPayoffsCount : 9;
    trialInfo = new ParallelTrialInfo(initSize);

    AnalysisNode node = batchParams.getNode();
    // A decision tree gives one strategy per child of the analysed node; any other tree has a
    // single strategy.
    strategies = batchParams.getTreeParams().isDecis() ? node.getKids().size() : 1;
    // Get the total number of samplers in patient (trial) and store in array.
    output = m.getOutput();
    // Each trial needs a row of ctSamplersTotalVars values in holdSamps. For example, 100 trials
    // with 5 distributions need 500 doubles.
    ctSamplers = batch.monteSamplingUtil.countPerPatientSamplers();
    if (ctSamplers > 0) {
      ctSamplersTotalVars = output.getData().getDistsSize();
      int size = parallelTrialMCOutputSize * ctSamplersTotalVars;
      holdSamps = new double[size];
    }
    else {
      ctSamplersTotalVars = ctSamplers;
    }
    analysisNodeCaches = new AnalysisNodeCache[strategies];
    parallelMarkovProperties = new ParallelTrialMarkovProperties[strategies];

    // make sure that the next calculateLocalMontePayoffs will put the payoffs in the same
    // EV Store.
    final AnalysisNode armNode = batchParams.getNode();
    // The parent's EV store is set to the computed payoffs before the loop, so that later local
    // payoff calculations write into the same store.
    EVStore nodePayoffs = armNode.calculateParentsStore(calcRequirements, false);
    if (nodePayoffs != null && armNode.getParentNode() != null) {
      armNode.getParentNode().getEVStore().set(nodePayoffs);
    }

    for (int strategy = 0; strategy < strategies; strategy++) {
      AnalysisNode markov;
      if (batchParams.getTreeParams().isDecis()) {
        armNode.calculateLocalMontePayoffs(batch);
        // In a decision tree, the arm's payoffs are recalculated before each strategy's child is
        // searched for its Markov node.
        markov = getMarkov((AnalysisNode)armNode.getKids().get(strategy));
        if (markov.getType() != NodeType.MARKOV_NODE) {
          calcRequirements.setError("Markov node not found in arm.", armNode.getKids().get(strategy));
          // Returning early leaves the later strategies' cache and properties entries null, after
          // the error has been recorded.
          return;
        }
      }
      else {
        markov = getMarkov(armNode);
        if (markov.getType() != NodeType.MARKOV_NODE) {
          calcRequirements.setError("Markov node not found in arm.", armNode);
          return;
        }
      }

      final EVStore parentsVals = markov.calculateLocalMontePayoffs(batch);
      analysisNodeCaches[strategy] = markov.getNodeCache();
      // The properties object receives this instance, so it is built only after every field it
      // might read has been assigned.
      parallelMarkovProperties[strategy] = new ParallelTrialMarkovProperties(this, pts, (MarkovAnalysisNode)markov, m, parentsVals);
    }
  }


  /**
   * Pads the list with zeros until idx is a valid index. For example, size 3 and idx 5 adds
   * entries at 3, 4 and 5.
   */
  private static void resizeIntList(final TIntList list, final int idx) {
    if (list.size() <= idx) {
      for (int i = list.size(); i <= idx; i++)
        list.add(0);
    }
  }

  private static void resizeDoubleList(final TDoubleList list, final int idx) {
    if (list.size() <= idx) {
      for (int i = list.size(); i <= idx; i++)
        list.add(0);
    }
  }

  /**
   * Same padding as the numeric versions, but it fills with null.
   */
  private static void resizeList(final List<?> list, final int idx) {
    if (list.size() <= idx) {
      for (int i = list.size(); i <= idx; i++)
        list.add(null);
    }
  }

  public int getTerm(final int idx) {
    resizeIntList(term, idx);
    return term.get(idx);
  }

  public void setTerm(final int idx, final int value) {
    resizeIntList(term, idx);
    term.set(idx, value);
  }

  public int getParentTrialIx(final int idx) {
    resizeIntList(parentTrialIx, idx);
    return parentTrialIx.get(idx);
  }

  public void setParentTrialIx(final int idx, final int value) {
    resizeIntList(parentTrialIx, idx);
    parentTrialIx.set(idx, value);
  }

  public int getParallelCycle(final int idx) {
    resizeIntList(parallelCycle, idx);
    return parallelCycle.get(idx);
  }

  public void setParallelCycle(final int idx, final int value) {
    resizeIntList(parallelCycle, idx);
    parallelCycle.set(idx, value);
  }

  public double getEventTime(final int idx) {
    resizeDoubleList(eventTime, idx);
    return eventTime.get(idx);
  }

  public void setEventTime(final int idx, final double value) {
    resizeDoubleList(eventTime, idx);
    eventTime.set(idx, value);
  }

  public double getTotalTime(final int idx) {
    resizeDoubleList(totalTime, idx);
    return totalTime.get(idx);
  }

  public void setTotalTime(final int idx, final double value) {
    resizeDoubleList(totalTime, idx);
    totalTime.set(idx, value);
  }

  public ParallelTrialNode getNode(final int idx) {
    resizeList(parallelTrialNodes, idx);
    return parallelTrialNodes.get(idx);
  }

  public void setNode(final int idx, final ParallelTrialNode value) {
    resizeList(parallelTrialNodes, idx);
    parallelTrialNodes.set(idx, value);
  }

  public MarkovStateOrTransition getStopNode(final int idx) {
    resizeList(stopNodes, idx);
    return stopNodes.get(idx);
  }

  public void setStopNode(final int idx, final MarkovStateOrTransition value) {
    resizeList(stopNodes, idx);
    stopNodes.set(idx, value);
  }

  public EVStore getVals(final int idx) {
    resizeList(vals, idx);
    return vals.get(idx);
  }

  public void setVals(final int idx, final EVStore value) {
    resizeList(vals, idx);
    vals.set(idx, value);
  }

  public EVStore getStageVals(final int idx) {
    resizeList(stageVals, idx);
    return stageVals.get(idx);
  }

  public void setStageVals(final int idx, final EVStore value) {
    resizeList(stageVals, idx);
    stageVals.set(idx, value);
  }

  /**
   * Empties only the term, node, event-time and total-time lists. Parent indexes, cycles, stop
   * nodes and value stores keep their entries.
   */
  public void clear() {
    term.clear();
    parallelTrialNodes.clear();
    eventTime.clear();
    totalTime.clear();
  }

  /**
   * Reset many of the arrays and counters to reset state prior to running the parallel trial set.
   */
  void resetParallelTrialsLoop() {
    // Clears each strategy's Markov node EV store and properties before a new run of the set. It
    // assumes the constructor filled every strategy's entry.
    for (int i = 0; i < strategies; i++) {
      analysisNodeCaches[i].getEVStore().reset();
      parallelMarkovProperties[i].reset();
    }
  }

  /**
   * Follows first children down through label nodes, calculating each one's payoffs on the way,
   * and returns the first node that is not a label.
   */
  private AnalysisNode getMarkov(AnalysisNode proxy) {
    while (proxy.getType() == NodeType.LABEL_NODE) {
      proxy.calculateLocalMontePayoffs(batch);
      proxy = (AnalysisNode)proxy.getKids().get(0);
    }
    return proxy;
  }

  /**
   * Appends inc trials to the set. The old size becomes the first new index: size 4 with inc 3
   * creates trials 4, 5 and 6.
   */
  void resize(final int inc, final int strategy, final IAnalysisNodeProxy armProxy, final MarkovStateOrTransition startingNode, final int parentTrialIx) {
    final int trialIx = rTrialSize.getValueRawInt();
    rTrialSize.incrValueRawInt(inc);
    final int trialSize = rTrialSize.getValueRawInt();

    // A negative size means the int trial count wrapped around after the increment.
    if (trialSize < 0) {
      throw new RuntimeException("Parallel trial size growth limit exceeded");
    }
    final ParallelTrialMarkovProperties props = parallelMarkovProperties[strategy];

    if (trialSize > parallelTrialMCOutputSize) {
      grow(armProxy, trialSize, props);
    }
    // With no arm proxy only the size and capacity change; no sampling, clocks, trackers or nodes
    // are set for the new trials.
    if (armProxy == null) {
      return;
    }

    // Offset of the first new trial's row in holdSamps. For example, trialIx 4 with 5 variables
    // starts at 20.
    int outIdx = trialIx * ctSamplersTotalVars;
    Optional<Double>eventTime = Optional.empty();
    double startTime = -1;

    // The start and event times are captured once before the loop, so every new trial gets the
    // same clock values.
    if (props.clockInfo.isPresent()) {
      startTime = props.clockInfo.get().getClockValue();
      eventTime = props.clockInfo.get().getEventClockValue();
    }

    for (int i = trialIx; i < trialSize; i++) {
      // Parent indexes are stored shifted by one, so a parent of -1, meaning no parent, is stored
      // as 0.
      setParentTrialIx(i, parentTrialIx + 1);
      if (ctSamplers > 0) {
        // Fresh per-patient samples are drawn into each new trial's own row of holdSamps.
        batch.monteSamplingUtil.samplePerPatientSamplersCache(holdSamps, outIdx);
        outIdx += ctSamplersTotalVars;
      }
      if (props.clockInfo.isPresent()) {
        props.clockInfo.get().setClockValue(this, strategy, i, startTime);
        if (eventTime.isPresent()) {
          final double et = eventTime.get();
          props.clockInfo.get().setEventClockValue(this, strategy, i, et);
        }
      }

      /*
       * The "i"th trial is starting but it could be a child of a parallel trial and so starting at that point and not at 0.
       * This is why we don't immediately set trial tracker values to zero.
       * Save these initial values so we can clear and set them.
       */
      for(int j=0; j<output.getTreeTrackers().size(); j++) {
        output.getTempParallelData().setRawTrackerValue(j, strategy, i, output.getTreeTrackers().get(j).getInitialValue());
      }
    }

    if (parentTrialIx >= 0) { // Restore previous samplers
      // After sampling new trials, the parent's saved row is loaded back into the sampler cache,
      // so the parent continues with its own values.
      batch.monteSamplingUtil.overridePerPatientSamplersCache(holdSamps, parentTrialIx * ctSamplersTotalVars);
    }

    // Spawned trials are numbered in order from the first new index. Each child's count of trials
    // is placed after the previous child's.
    int nodeIx = trialIx;
    if (startingNode == null) {
      for (int i = 0; i < armProxy.getKids().size(); i++) {
        final MarkovSubtreeNode child = (MarkovSubtreeNode)armProxy.getKids().get(i);
        final double nodeCache = child.getNodeCache(tgc.getMarkovTunnel());
        int nbr;
        try {
          // The child's cached value must be a whole number, because it is used as a count of
          // trials to spawn.
          nbr = MathUtils.checkedCast(nodeCache, "Make sure non-coherent probabilities evaluate to an integer value for parallel trials");
          // When spawning from an existing trial, the first child's count drops by one. For
          // example, counts 2 and 1 give two nodes, at trialIx and trialIx + 1.
          if (i == 0 && parentTrialIx >= 0) {
            nbr--;
          }
          for (int k = 0; k < nbr; k++) {
            setNode(nodeIx++, new ParallelTrialSpawnedTransition(child.getMarkovStateOrTransition()));
          }
        } catch (RuntimeException e) {
          // The error is recorded against the child's tree node and then rethrown, so the run
          // still stops.
          calcRequirements.setError(e.getMessage(), child.getTreeNodeMaster());
          throw e;
        }
      }
    }
    else {
      setNode(nodeIx, new ParallelTrialSpawnedTransition(startingNode));
    }
  }

  private void grow(IAnalysisNodeProxy armProxy, int trialSize, final ParallelTrialMarkovProperties props) {
    // Beyond 100 million trials an error is recorded and capacity is left unchanged, so the
    // buffers stay at their old size.
    if (trialSize > 100e6) {
      batch.calcRequirements.setError("Dynamic trials exceeded the limit of 100 million trials", (armProxy == null ? props.markov : armProxy ));
      return;
    }
    if (parallelTrialMCOutputSize != 0) {
      // Capacity doubles until it fits. For example, capacity 10 and trialSize 35 go to 20, then
      // 40.
      while (parallelTrialMCOutputSize < trialSize)
        parallelTrialMCOutputSize *= 2;
    }
    else {
      // From zero capacity, growth goes straight to the requested size, with a minimum of 10. For
      // example, trialSize 3 gives 10.
      parallelTrialMCOutputSize = Math.max(trialSize, 10);
    }

    if (ctSamplers > 0) {
      // copyOf keeps the existing trial rows and zero-fills the new ones. The row width here
      // equals ctSamplersTotalVars, because samplers exist.
      holdSamps = Arrays.copyOf(holdSamps, parallelTrialMCOutputSize * output.getData().getDistsSize());
    }

    output.getTempParallelData().resizeAll(parallelTrialMCOutputSize);
    pOutputCellParallelSet = rCurTrial.getValueRawInt();
  }

  public ClockData getClockData() {
    return clockData;
  }

  /**
   * Return the value of the internal clock stored as "N_Clock" where N is the desired trial index.
   * -999 will be returned to indicate that the clock is not currently tracking and therefore the value would not be valid.
   * @param trialIx the desired trial index
   * @return the clock value or -999 for an invalid value.
   */
  public double getTrialN_Clock(final int trialIx) {
    // The strategy comes from the parallel trial set currently registered in the tree globals
    // cache, not from a parameter.
    final ParallelTrialMarkovProperties parallelProps = parallelMarkovProperties[tgc.getParallelTrialSet().getStrategy()];
    final Optional<ParallelTrialClockInfo> ptcOpt = parallelProps.clockInfo;

    if (ptcOpt.isPresent() == false ) {
      return -999; // No clock available
    }
    final ParallelTrialClockInfo ptc = ptcOpt.get();
    if (!ptc.getClockTrackerIndex().isPresent()) {
      return -999;  // Clock not currently tracking
    }
    // Return the current value.
    return output.getTempParallelData().getRawTrackerValue(ptc.getClockTrackerIndex().get(), tgc.getParallelTrialSet().getStrategy(), trialIx-1);
  }

  /**
   * Set the value of the internal clock stored as "N_Clock" where N is the desired trial index.
   * @param trialIx the desired trial index
   * @param value the value to store in the clock
   * @return the clock value or -999 for an invalid assignment.
   */
  public double setTrialN_Clock(final int trialIx, final double value) {
    final ParallelTrialMarkovProperties parallelProps = parallelMarkovProperties[tgc.getParallelTrialSet().getStrategy()];
    final Optional<ParallelTrialClockInfo> ptcOpt = parallelProps.clockInfo;

    if (ptcOpt.isPresent() == false ) {
      return -999; // No clock available
    }
    final ParallelTrialClockInfo ptc = ptcOpt.get();
    if (!ptc.getClockTrackerIndex().isPresent()) {
      return -999;  // Clock not currently tracking
    }

    // The -999 results above mean nothing was stored; otherwise value is written at zero-based
    // slot trialIx - 1 and returned.
    output.getTempParallelData().setRawTrackerValue(ptc.getClockTrackerIndex().get(), tgc.getParallelTrialSet().getStrategy(), trialIx-1, value);
    return value;
  }

  /**
   * Return the value of the tracker "name" where the trial index is trialIx.
   * e.g. trialNTracker(2,"trackerA")
   * @param trialIx the desired trial index
   * @param name, the name of the tracker
   * @return the value of tracker for this trial index
   */
  public double getTrialNTracker(final int trialIx, final String name ) {
    int t_ix = 0;
    // Names are compared ignoring case, and a tracker's position in the list is its storage index.
    // When names are duplicated, the first match wins.
    for(TreeTracker tt : output.getTreeTrackers()) {
      if (tt.getName().equalsIgnoreCase(name)) {
        // For the trial now running, the live tracker value is returned; any other trial's value
        // comes from the temporary storage.
        if(trialIx == tgc.getCurTrial()+1) { // Beware, current trial is zero based and tracker index is 1 based.
          return tt.getValueRawD();
        } else {
          return output.getTempParallelData().getRawTrackerValue(t_ix, tgc.getParallelTrialSet().getStrategy(), trialIx-1);
        }
      }
      t_ix++;
    }
    throw new RuntimeException("getTrialNTracker: tracker " + name + " does not exist");
  }

  /**
   * Set the value of the tracker "name" where the trial index is trialIx.
   * e.g. trialNTracker(2,"trackerA", 4.0)
   * @param trialIx the desired trial index,
   * @param name name of the tracker
   * @param value the value to store in the tracker
   * @return the value stored
   */
  public double setTrialNTracker(final int trialIx, final String name, final double value ) {
    int t_ix = 0;
    for(TreeTracker tt : output.getTreeTrackers()) {
      if (tt.getName().equalsIgnoreCase(name)) {
        if(trialIx == tgc.getCurTrial()+1) {
          // The live tracker is written only for the trial now running, but the stored copy below
          // is written in every case, so both stay consistent.
          tt.setValueRawD(value);
        }
        output.getTempParallelData().setRawTrackerValue(t_ix, tgc.getParallelTrialSet().getStrategy(), trialIx-1, value);
        return value;
      }
      t_ix++;
    }
    // An unknown name throws, the same way the getter does.
    throw new RuntimeException("setTrialNTracker: tracker " + name + " does not exist");
  }
}
