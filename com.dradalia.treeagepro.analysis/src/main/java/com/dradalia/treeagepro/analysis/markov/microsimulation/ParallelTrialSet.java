/*
 * Runs a Markov microsimulation in parallel-trials mode, where all trials of a strategy advance
 * together one stage at a time instead of each trial running to the end alone. run loops over
 * trial sets and then strategies, and runOneStrategy repeats stages until every trial has
 * terminated or the stage limit is reached. Each trial's position, times and termination state sit
 * in the shared ParallelTrialSetData and are loaded into its trialInfo before the trial runs, then
 * written back afterwards. At stage 0 setInitialProbs spawns the trials from state probabilities,
 * and closeSet finishes each set's output once all strategies have run.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteSamplingUtil;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayDeque;
import java.util.Deque;

/*
 * Parallel trial set
 */
public final class ParallelTrialSet {

   /**
    * Shared per-trial arrays, counters and output, built against this set; the clock data and
    * sampler fields below are taken from it.
    */
   private final ParallelTrialSetData data;

   private final MonteSamplingUtil monteSamplingUtil;

   // per-strategy data

   private MarkovAnalysisNode currMarkov; // direct Markov node

   /**
    * Properties of the strategy being run, replaced by runOneStrategy for each strategy.
    */
   private ParallelTrialMarkovProperties currTrialProperties;

   /**
    * Accumulated and last-stage probabilities of the current strategy; after each stage the
    * accumulated value is copied into the last-stage value.
    */
   private MarkovStateCache[] stateCache;

   /**
    * Index of the strategy loop in run; getStrategy and getTrialN_Tracker read it, so they reflect
    * the strategy currently running.
    */
   private int strategy;

   private int stage; // stage count for parallel trials mode; 0 is the first stage, and it increments

   /**
    * Number of trials of the current strategy that reached TERMINATED; when it equals the trial
    * size the stage loop stops early.
    */
   private int completed;

   /**
    * Clock state used by pickNextParallelTrial: the last picked trial, its clock, and the
    * simulation clock at the last scan.
    */
   private final ParallelTrialSetData.ClockData clockData;

   private final MonteCarloSingleBatch.MonteAdvancedSeed monteSeed;

   private final Integer sensitivityIteration;

   /**
    * Builds the shared data first, because the clock data and sampling helper are both read from
    * it.
    */
   public ParallelTrialSet (final MonteCarloProcessor mcp, final MonteCarloSingleBatch.MonteAdvancedSeed monteSeed, final Integer sensitivityIteration)
   {
      data = new ParallelTrialSetData( this, mcp );
      clockData = data.getClockData();
      monteSamplingUtil = data.batch.monteSamplingUtil;
      this.monteSeed = monteSeed;
      this.sensitivityIteration = sensitivityIteration;
   }

   private void closeSet (final int set)
   {
      int setToUse;

      // With sampling, each set's results go to the temporary data at column 0 instead of the main
      // output.
      final boolean useTemp = ( data.numSamples > 0 );

      final boolean sumTrialSets = data.output.getBasicParams().isSumTrialSets();

      MonteCarloOutputRawData outData = useTemp ? data.output.getTemporaryData() : data.output.getData();
      if ( data.isDynamicSize ) {
         final MonteCarloOutputRawData tempParallelData = data.output.getTempParallelData();
         final double[][] values = tempParallelData.aggregateDynamicValues(sumTrialSets);
         final double[][] extraValues = tempParallelData.aggregateDynamicExtraValues(sumTrialSets);
         final double[][] trackers = tempParallelData.aggregateDynamicTrackers(sumTrialSets);
         final double[][] distributions = tempParallelData.aggregateDynamicDistributions();
         // For example, with sampling the aggregates go to column 0; without it, set 3 goes to
         // column 3.
         setToUse = useTemp ? 0 : set;
         outData.addValues(values, setToUse);
         outData.addExtraValues(extraValues, setToUse);
         outData.addTrackers(trackers, setToUse);
         outData.addDistributions(distributions, setToUse);
      } else if ( data.nSets > 0 && !useTemp ) {
         if ( !sumTrialSets ) {
            // Unless sets are summed, the current output cell is divided by the trial size (with
            // 1000 trials, a sum of 500 becomes 0.5); distributions are divided in both cases.
            outData.divideAll( data.pOutputCell, data.rTrialSize.getValueRawInt() );
         }
         outData.divideDistributionsAll( data.pOutputCell, data.rTrialSize.getValueRawInt() );
      }
   }

   public void doParallelSpawn (final IAnalysisNodeProxy ptx)
   {
      // The accumulated probability sum counts the spawning trial itself, so one is subtracted: a
      // sum of 3.0 adds 2 trials. A sum of 1.0 or less adds none, and the cast truncates, so 2.9
      // adds only 1.
      final int nCt = (int) data.calcRequirements.getProbSum() - 1;
      // Cleared so the next spawn starts counting from zero.
      data.calcRequirements.setProbSum( 0.0 );

      if ( nCt > 0 ) {
         data.resize( nCt, strategy, ptx, null, data.tgc.getCurTrial() );
      }
   }

   public void run ()
   {
      // Saved because spawning can resize the trial count during a strategy; each strategy starts
      // again from this size.
      final int earlierTrialSize = data.rTrialSize.getValueRawInt();

      // The set counter is the base value plus the loop index, so sets are numbered from where the
      // previous run left off.
      final int earlierCurSet = data.rCurParallelSet.getValueRawInt();

      final MonteCarlo monteCarlo = data.mcp.getOutput().getMonteCarlo();
      // Runs one pass when nSets is 0, and stops before the next set once the monitor reports
      // cancellation.
      for ( int set = 0; set < ( ( data.nSets == 0 ) ? 1 : data.nSets ) && ( null == monteCarlo.getMonitor() || !monteCarlo.getMonitor().isCanceled() ); set++ ) {

         data.rCurParallelSet.setValueRawInt( earlierCurSet + set );
         data.resetParallelTrialsLoop();
         // Each set gets fresh temporary parallel data, so trial values never carry over between
         // sets.
         data.output.setTempParallelData(data.parallelTrialMCOutputSize);

         for ( strategy = 0; strategy < data.strategies && !data.batchParams.isError(); ++strategy ) {

            data.rTrialSize.setValueRawInt( earlierTrialSize );
            data.pOutputCellParallelSet = 0;
            runOneStrategy();
            final int[] dynamicRowCt = data.output.getTempParallelData().getDynamicRowCt();
            if ( dynamicRowCt != null ) {
               // Records the final trial size of each strategy, which may have grown, for the
               // dynamic aggregation in closeSet.
               dynamicRowCt[strategy] = data.rTrialSize.getValueRawInt();
            }
         }
         if ( 0 == data.numSamples ) {
            data.mcp.getAnalysisMaster().notifyObservers(Integer.valueOf(1));
         }
         monteSamplingUtil.getRandomGenerator().rand(); // draw one extra random number per set
         if ( !data.batchParams.isError() ) {
            closeSet( set );
         }
         // Without sampling, each set moves the output column forward by one.
         if ( data.numSamples == 0 && data.nSets > 0 ) {
            data.pOutputCell++;
         }
         data.rCurParallelSet.incr();
      }
   }

   // per-strategy processing
   private void runOneStrategy ()
   {
      // Resets the per-strategy state, then runs stages until every trial terminates, the stage
      // limit is reached or an error occurs.
      currTrialProperties = data.parallelMarkovProperties[strategy];
      currMarkov = currTrialProperties.markov;
      final int curSet = data.rCurParallelSet.getValueRawInt();

      // A value of -1 marks that no trial is current.
      data.rCurTrial.setValueRawInt( -1 );

      if ( !prepareSample() ) {
         return; // if we couldn't prep/sample, we don't want to run anything
      }

      // per-strategy caches

      stateCache = currTrialProperties.stateCache;

      // init the clock vars
      clockData.lastTrialClock = 0.0;
      // All clocks restart at zero for each strategy.
      clockData.oldSimClock = 0.0;
      clockData.rCurSimClock.setValueRawD( 0.0 );

      data.clear();

      completed = 0;

      stage = 0;

      data.tgc.resetGlobalTrackers();

      // At stage 0 this checks the probabilities and assigns trials to their starting states.
      setInitialProbs();

      final int maxstages = currTrialProperties.parallel_trials_max_stages;

      while ( stage < maxstages && !data.batchParams.isError() ) {
         if ( stage > 0 ) {
            // Later stages only clear accumulated probabilities, and only when the model has no
            // clock.
            setInitialProbs();
         }
         data.rCurTrial.setValueRawInt( -1 );
         data.pOutputCellParallelSet = 0;
         if ( ( data.nSets == 0 ) && ( data.numSamples == 0 ) ) {
            // With neither sets nor samples, the output column restarts at 0 on every stage.
            data.pOutputCell = 0;
         }

         // publish the current stage
         currTrialProperties.treeGlobalsCache.getIdentifierTables().gMarkovStage.setValueRawInt( stage );

         // at stage 0, first apply the tracker actions for every trial
         if ( stage == 0 ) {
            if ( !preRunTrials() ) {
               return;
            }
         }

         data.rCurTrial.setValueRawInt( -1 );
         boolean pick = false;
         int bias = 0;
         if ( ( stage > 0 ) && currTrialProperties.clockInfo.isPresent() ) {
            // choose the next trial to run by its clock value
            pick = pickNextParallelTrial();
            // A picked index of 0 leaves bias and the cursors at 0, so trial 0 still runs through
            // runSingleTrialWithSetup.
            if ( clockData.nextTrial > 0 ) {
               bias = clockData.nextTrial;
               data.rCurTrial.setValueRawInt( clockData.nextTrial );

               // The output cursors move to the picked trial's position.
               data.pOutputCellParallelSet += clockData.nextTrial;

               if ( data.nSets == 0 && data.numSamples == 0 && !data.isDynamicSize ) {
                  data.pOutputCell += clockData.nextTrial;
               }
            }
         }

         data.batchParams.getMonteCarloSpecialProperties().preCycleEval( currMarkov );
         data.parallelMarkovProperties[strategy].processEntryStates();

         // first pass processes stopped trials, second pass the rest
         for ( int i = 0; i < 2; i++ ) {
            // Pass 0 sends every trial to runSingleTrial; pass 1 only those whose saved state is
            // STOPPED.
            data.processStoppedNodes = ( i == 0 );
            if ( pick ) {
               if ( !runSingleTrialWithSetup( curSet, bias ) ) {
                  return;
               }
            } else {
               if ( !runTrials( curSet ) ) {
                  return;
               }
            }
            if ( i == 0 ) { // stopped nodes
               // Stop-cycle evaluation runs once per stage, between the two passes.
               data.batchParams.getMonteCarloSpecialProperties().stopCycleEval( currMarkov );
            }
         }

         data.rCurTrial.setValueRawInt( -1 );
         data.batchParams.getMonteCarloSpecialProperties().postCycleEval( currMarkov );

         // Terminated trials return early in later stages without counting again, so this matches
         // only when every trial has finished.
         if ( completed == data.rTrialSize.getValueRawInt() ) {
            break;
         }

         ++stage;
         for ( final MarkovStateCache cache : stateCache ) {
            // The stage's accumulated probabilities become the baseline for the next stage.
            cache.setLastStageProb( cache.getAccumProb() );
         }
      }

      // Adds this strategy's trial count, which prepareSample resets to zero when there is no
      // sampling.
      currTrialProperties.totalParallelTrials += data.rTrialSize.getValueRawInt();

      if ( !data.batchParams.isError() && ( data.numSamples == 0 ) ) {
      }
   }

   private boolean preRunTrials ()
   {
      // For each trial, resets its info, seeds the walk, initializes trackers, loads per-patient
      // samples and applies the tracker actions before any stage runs; the shown code always
      // returns true.
      for ( int i = 0; !data.batchParams.isError() && i < data.rTrialSize.getValueRawInt(); i++ ) {

         data.trialInfo.reset();
         data.trialInfo.trialIx = i;
         data.rCurTrial.setValueRawInt( i );

         monteSeed.seedTrialWalk( sensitivityIteration );

         data.tgc.initTrackers();

         if ( data.ctSamplers > 0 ) {
            // Each trial owns a block of ctSamplersTotalVars values; with 4 variables, trial 2
            // starts at offset 8.
            monteSamplingUtil.samplePerPatientSamplersCache( data.holdSamps, data.ctSamplersTotalVars * i );
         }

         // apply the tracker actions of the Markov node and its label-node ancestors

         ParallelTrialMarkovProperties props = data.parallelMarkovProperties[strategy];
         Deque<AnalysisNode> hierarchy = new ArrayDeque<>();
         // addFirst puts ancestors in front, so for Label A, then Label B, then Markov, the
         // actions run in the order A, B, Markov.
         hierarchy.addFirst( props.markov );
         // need to apply trackers from parent nodes
         final AnalysisNode firstParentNode = props.markov.getParentNode();
         AnalysisNode validParentNode = firstParentNode;
         // Only a continuous chain of label nodes directly above the Markov node is included.
         while ( validParentNode != null && validParentNode.getType() == NodeType.LABEL_NODE ) {
            hierarchy.addFirst( validParentNode );
            validParentNode = validParentNode.getParentNode();
         }

         hierarchy.forEach( props.batch::doTrackerActions );

         // Stores the trial's starting trackers in row strategy, column i, where runSingleTrial
         // later reads them back.
         data.output.setTrackers( data.output.getTempParallelData(), /*row*/strategy, /*column*/i );
      }
      return true;
   }

   /**
    * Run a sequence of trials, stopping on the first error
    * @return true if the trials ran without error, and false on the first error
    */
   private boolean runTrials (final int curSet)
   {
      // The trial size is read on every iteration, so trials spawned during this pass also run.
      for ( int cycleTrial = 0; cycleTrial < data.rTrialSize.getValueRawInt(); cycleTrial++ ) {
         if ( data.batchParams.isError() || !runSingleTrialWithSetup( curSet, cycleTrial ) ) {
            return false;
         }

         if ( data.trialInfo.terminated != ParallelTrialSetData.TerminationState.STOPPED ) {
            // Stopped trials do not advance the output cursor.
            ++data.pOutputCellParallelSet;
         }
      }
      return true;
   }

   private boolean runSingleTrialWithSetup (final int curSet, final int cycleTrial)
   {
      // Outside pass 0, only trials saved as STOPPED run; the rest return true untouched.
      if ( data.processStoppedNodes || ( data.getTerm( cycleTrial ) == ParallelTrialSetData.TerminationState.STOPPED.ordinal() ) ) {
         data.trialInfo.reset();
         restoreTrialState( cycleTrial );

         try {
            return runSingleTrial( curSet, cycleTrial );
         }
         finally {
            // In finally, so the trial's state is saved even if the run throws.
            saveTrialState( cycleTrial );
         }
      }
      return true;
   }

   /**
    * Run a single trial through the Markov tree as part of a sequence.
    *
    * @param curSet intra-parallel set
    * @param cycleTrial index in the sequence
    * @return false if we need to cancel running the sequence, true if we should continue
    */
   private boolean runSingleTrial (final int curSet, final int cycleTrial)
   {
      if ( data.trialInfo.terminated == ParallelTrialSetData.TerminationState.TERMINATED ) {
         // The cast expects the node of a terminated trial to be a ParallelTrialStateIndex.
         final int index = ((ParallelTrialSetData.ParallelTrialStateIndex) data.getNode( cycleTrial )).index;
         if ( index > 0 ) {
            final MarkovStateCache cache = stateCache[index - 1];
            // The positive index is 1-based, so index 3 adds stateProbChg to stateCache[2].
            cache.setAccumProb( cache.getAccumProb() + data.stateProbChg );
         } else {
            // non-positive index: store its negation as the trial's node
            data.setNode( cycleTrial, new ParallelTrialSetData.ParallelTrialStateIndex( -index ) );
         }
         // this is already terminated, so just note that and proceed.
         return true;
      }

      data.rCurTrial.setValueRawInt( cycleTrial );

      if ( data.mcp.isStop() ) {
         // On stop, the sample is dropped only when not sampling, and false ends the whole
         // sequence.
         if ( data.numSamples == 0 ) {
            monteSamplingUtil.deleteSample();
         }
         return false;
      }

      final MonteCarloOutputRawData tempParallelData = data.output.getTempParallelData();
      if ( stage == 0 && data.isDynamicSize ) {
         currTrialProperties.clockInfo.ifPresent(c -> {
            // In dynamic mode, the clock value at stage 0 is computed from the parallel-set output
            // cursor, not from the trial index.
            c.setClockValue(c.getClockValue(data, strategy, data.pOutputCellParallelSet));
         });
      }

      // Reloads this trial's values, samples and trackers saved in row strategy, column
      // cycleTrial, so it continues from its last stage.
      tempParallelData.getValues( data.trialInfo.vals, data.trialInfo.stageVals, strategy, cycleTrial );
      monteSamplingUtil.overridePerPatientSamplersCache( data.holdSamps, data.ctSamplersTotalVars * cycleTrial );
      data.output.putTrackers( tempParallelData, /*row*/strategy, /*trial*/cycleTrial, data.batchParams );

      if ( stage == 0 && cycleTrial == 0 ) {
         // The strategy seed is applied once, just before the first trial of stage 0 runs.
         monteSeed.seedStrategy( strategy, sensitivityIteration );
      }

      data.parallelMarkovProperties[strategy].run();

      if ( data.batchParams.isError() ) {
         return false;
      }

      if ( data.trialInfo.terminated == ParallelTrialSetData.TerminationState.TERMINATED ) {
         // Counted only on the run that terminates the trial, because later runs return early
         // above.
         completed++;

         if ( !data.isDynamicSize ) { // dynamic size is aggregated when the set closes
            if ( data.numSamples > 0 ) {
               data.output.add( data.output.getTemporaryData(), /*row*/strategy, /*col*/0, data.batchParams, data.analysisNodeCaches, /*recordSample*/true, true );
            } else {
               // Without sets each trial has its own column (trial 5 goes to column 5); with sets
               // all go to the set's column.
               final int column = (data.nSets == 0) ? cycleTrial : data.pOutputCell;
               data.output.add( data.output.getData(), /*row*/strategy, column, data.batchParams, data.analysisNodeCaches, /*recordSample*/true, true );
            }
         }
      } else if ( data.trialInfo.terminated != ParallelTrialSetData.TerminationState.STOPPED ) {
         // Trials that are still active add one to their cycle count; stopped trials do not.
         data.setParallelCycle( cycleTrial, data.getParallelCycle(cycleTrial) + 1 );
      }

      // store this trial's current values, without aggregation
      data.output.set( tempParallelData, /*row*/strategy, /*col*/cycleTrial, data.batchParams, data.analysisNodeCaches );
      return true;
   }

   private void restoreTrialState (final int cycleTrial)
   {
      // Loads the stored per-trial state; trialIx and parentTrialIx are read here but
      // saveTrialState does not write them.
      data.trialInfo.trialIx = cycleTrial;
      data.trialInfo.stage = stage;
      data.trialInfo.node = data.getNode( cycleTrial );
      data.trialInfo.parentTrialIx = data.getParentTrialIx( cycleTrial );
      data.trialInfo.eventTime = data.getEventTime( cycleTrial );
      data.trialInfo.totalTime = data.getTotalTime( cycleTrial );
      data.trialInfo.stopNode = data.getStopNode( cycleTrial );
      // The termination state is stored as an ordinal and turned back into the enum here.
      data.trialInfo.terminated = ParallelTrialSetData.TerminationState.values()[data.getTerm( cycleTrial )];
   }

   private void saveTrialState (final int cycleTrial)
   {
      data.setTerm( cycleTrial, data.trialInfo.terminated.ordinal() );
      data.setNode( cycleTrial, data.trialInfo.node );
      data.setEventTime( cycleTrial, data.trialInfo.eventTime );
      data.setTotalTime( cycleTrial, data.trialInfo.totalTime );
      data.setStopNode( cycleTrial, data.trialInfo.stopNode );
   }

   private void setInitialProbs ()
   {
      if ( stage > 0 ) {
         // Tunnel states take several cache slots, so this counter runs over the flattened slots:
         // states with 1 and 3 slots use indices 0 to 3.
         int holdTcIx = 0;
         for ( int j = 0; j < currTrialProperties.statesCt; j++ ) {
            final int sz = currMarkov.getStates().get( j ).getTunnelMaxTempStates();
            for ( int k = 0; k < sz; ++k ) {
               if ( currTrialProperties.clockInfo.isEmpty() ) {
                  stateCache[holdTcIx].setAccumProb( 0 );
               }
               ++holdTcIx;
            }
         }
      } else {
         CheckSums.verifyProbs( data.calcRequirements, currMarkov, CheckSums.SubtreeMarkovType.NON_MARKOV_SUBTREE, CheckSums.CheckGenerations.THIS_GENERATION, false );
         if ( !data.calcRequirements.isError() ) {
            int ct = 0;
            if ( data.isDynamicSize ) {
               // In dynamic mode the probability sum is the trial count and must be an integer, so
               // a sum of 5.0 gives 5 trials.
               ct = MathUtils.checkedCast( data.calcRequirements.getProbSum(), "Make sure non-coherent probabilities evaluate to an integer value for parallel trials" );
            }

            data.calcRequirements.setProbSum( 0 );
            if ( ct > 0 ) {
               data.resize( ct, strategy, null, null, -1 );
            }

            int trialIx = 0;

            for ( int j = 0; j < currMarkov.getStates().size(); j++ ) {
               final MarkovState state = currMarkov.getStates().get( j );
               stateCache[j].setAccumProb( 0 );
               double holdCpr = state.getMarkovSubtreeProbCache( 0 );

               // For example, with ct = 5 and state probabilities of 2 and 3, trials 0-1 start in
               // the first state and 2-4 in the second. With ct = 1, a state is only assigned when
               // its probability is very close to 1.
               if ( ct > 0 && ( ct > 1 || MathUtils.veryClose( holdCpr, 1.0 ) ) ) {
                  try {
                     holdCpr = MathUtils.checkedCast( holdCpr, "Make sure non-coherent probabilities evaluate to an integer value for parallel trials" );

                     for ( int i = 0; i < holdCpr; i++ ) {
                        data.setNode( trialIx, new ParallelTrialSetData.ParallelTrialSpawnedState( state ) );
                        ++trialIx;
                     }
                  }
                  catch ( final RuntimeException rex ) {
                     // The error is recorded against the state's tree node, then rethrown.
                     data.calcRequirements.setError( rex.getMessage(), state.getTreeNode().getTreeNodeMaster() );
                     throw rex;
                  }
               }
               // After the cast this holds the trial count, not a probability.
               stateCache[j].setLastStageProb( holdCpr );
            }
         }
      }
   }

   /**
    * Prepare for a new sample
    * @return false if the run was stopped or an error occurred, true otherwise
    */
   private boolean prepareSample ()
   {
      // Without sampling, each strategy counts its trials from zero.
      if ( data.numSamples == 0 ) {
         currTrialProperties.totalParallelTrials = 0;
      }

      if ( data.mcp.isStop() ) {
         return false;
      }

      if ( data.numSamples == 0 ) {
         // Seeding and sampler draws happen here only without sampling.
         monteSeed.seedTrialWalk( sensitivityIteration );
         monteSamplingUtil.sampleSamplers();
      }

      if ( data.batchParams.isError() ) {
         // An error cancels the whole processor, not just this strategy.
         data.mcp.cancel();
         return false;
      }

      return true;
   }

   boolean pickNextParallelTrial ()
   {
      final double oldSimClock = clockData.rCurSimClock.getValueRawD();
      // clock logic follows
      final boolean dirty = ( ( clockData.lastTrialClock < 0 ) || ( clockData.oldSimClock < oldSimClock ) );
      final int trialSize = data.rTrialSize.getValueRawInt();

      // the clock of interest is per-trial, not per-strategy...
      if ( dirty ) {
         int lastTrial = clockData.nextTrial;
         if ( clockData.lastTrialClock < 0 ) {
            // Resumes after the trial already picked for a negative clock: if trial 4 was picked,
            // the scan starts at 5.
            ++lastTrial;
         }
         for ( int tempTrial = lastTrial; tempTrial < trialSize; tempTrial++ ) {
            if ( data.getTerm( tempTrial ) == ParallelTrialSetData.TerminationState.NON_TERMINATED.ordinal() ) {
               final double newClock = currTrialProperties.clockInfo.get().getClockValue( data, strategy, tempTrial );
               if ( newClock < 0.0 ) {
                  // note the next trial and clock to run, without looking for a minimum
                  clockData.nextTrial = tempTrial;
                  clockData.lastTrialClock = newClock;
                  return true;
               }
            }
         }
         // Remembers the clock so no rescan happens until it advances.
         clockData.oldSimClock = oldSimClock;
      }
      double minClock = 0;
      double newClock = 0;
      int minTrial = 0;
      {
         // find the active trial with the smallest clock value
         boolean init = false;
         clockData.nextTrial = 0;
         while ( clockData.nextTrial < trialSize && !data.batchParams.isError() ) {
            // Trials whose saved termination ordinal is 0 take part; the strict comparison below
            // keeps the lower index on ties.
            if ( data.getTerm( clockData.nextTrial ) == 0 ) {
               newClock = currTrialProperties.clockInfo.get().getClockValue( data, strategy, clockData.nextTrial );
               if ( !init || ( newClock < minClock ) ) {
                  minClock = newClock;
                  minTrial = clockData.nextTrial;
               }
               init = true;
            }
            ++clockData.nextTrial;
         }

         if ( clockData.nextTrial == trialSize ) {
            // When no trial qualifies, minTrial stays 0.
            clockData.nextTrial = minTrial;
         }
      }
      final boolean isClock = ( minClock > 0 );
      // The simulation clock only moves forward: a minimum of 2.5 with a clock of 1.0 sets it to
      // 2.5, while a non-positive minimum leaves it unchanged.
      if ( isClock && ( minClock > oldSimClock ) ) {
         clockData.rCurSimClock.setValueRawD( minClock );
      }
      return true;
   }

   double getTrialN_Tracker (final int index, final int column)
   {
      final MonteCarloOutputRawData tempParallelData = data.output.getTempParallelData();

      // Reads one tracker of trial column for the strategy currently running, from the temporary
      // parallel data.
      return tempParallelData.getTrackers( column, strategy )[index];
   }

   public ParallelTrialSetData getData () {
      return data;
   }

   public int getStrategy () {
      return strategy;
   }
}
