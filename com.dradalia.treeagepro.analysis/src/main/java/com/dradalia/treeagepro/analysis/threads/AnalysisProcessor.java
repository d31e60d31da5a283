/*
 * Base for a worker that runs analysis batches for one thread index. It takes its calculation
 * requirements, thread-local data and random generator from the master's per-thread arrays. The
 * master either calls start, which runs on a new thread, or calls run directly. run moves the
 * state to running, calls runBatches, then moves it to done, which counts down the master's latch.
 * Failures cancel the current batch and reach the master through checkBatchError, while
 * selfDestruct and setStop raise a stop flag that isStop exposes.
 */
package com.dradalia.treeagepro.analysis.threads;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.AnalysisInterruptedError;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;

public abstract class AnalysisProcessor {

  /**
   * The states are ordered, and advance only moves forward by ordinal.
   */
  enum RunState {
      STATE_CREATED, STATE_RUNNING, STATE_FINISHING, STATE_DONE
  }

  private static final class ThreadProcessorState {
    private RunState state = RunState.STATE_CREATED;
    private CountDownLatch processorCounter;

    /**
     * Does nothing until setProcessorCounter has set a latch. A state at or below the current one
     * is ignored: for example, FINISHING after DONE leaves the state at DONE. Locking on the
     * latch, which the master shares with every processor, serializes these changes.
     */
    private void advance(RunState state) {
      if (null == processorCounter) {
        return;
      }
      synchronized (processorCounter) {
        if (this.state.ordinal() < state.ordinal()) {
          this.state = state;
        }
        if (this.state.equals(RunState.STATE_DONE)) {
          processorCounter.countDown();
        }
      }
    }

    private boolean isRunning() {
      return state.equals(RunState.STATE_RUNNING);
    }
  }

  private final ThreadLocalData tls;

  protected final AnalysisBase.CalcRequirements calcRequirements;

  private boolean cancelled;
  private final MyRandGen randGen;

  protected int incrementsThisBatch;

  private final ThreadProcessorState threadState;

  protected final int threadIx;
  private boolean stop;
  private boolean error;

  private final AnalysisMaster analysisMaster;

  protected AnalysisProcessor(AnalysisMaster master, int threadIx) {
    this.threadIx = threadIx;
    this.analysisMaster = master;
    // threadIx indexes the master's calcReqArray, so the master must have filled that array before
    // any processor is built.
    calcRequirements = master.calcReqArray[threadIx];

    tls = calcRequirements.getThreadLocalData();
    randGen = calcRequirements.getSimInfoData().getRandGen();

    threadState = new ThreadProcessorState();
  }

  /**
   * Runs this processor's batches and records an error if the run fails.
   */
  public void run() {
    try {

      advanceState(RunState.STATE_RUNNING);
      runBatches();
      // DONE is reached only when runBatches returns normally.
      advanceState(RunState.STATE_DONE);

    } catch (AnalysisInterruptedError e) {
      // An interruption is rethrown instead of being recorded as an analysis error.
      throw e;
    } catch (Throwable t) {
      LoggingUtil.getLog().error("", t);
      calcRequirements.setError("Unable to complete analysis.", analysisMaster.getNode());
    }
  }

  public void start() {
    // Thread names are one-based, so index 0 becomes Analysis Thread #1.
    String subThreadName = MessageFormat.format("Analysis Thread #{0}", threadIx + 1);
    new Thread(this::run, subThreadName).start();
  }

  public void setProcessorCounter(CountDownLatch processorCounter) {
    this.threadState.processorCounter = processorCounter;
  }

  void selfDestruct() {
    // Cancel all the keepgoing stuff so all the threads exit.
    stop = true;
  }

  public void advanceState(RunState state) {
    this.threadState.advance(state);
  }

  /**
   * Fetches new batch params from the master analysis object and runs them. <br>
   */
  public void runBatches() {
    // A cancelled or stopped processor does no work, and its state is left unchanged.
    if (cancelled || stop) return;

    try {
      // Binding the thread-local data first means prepCalc and the batch loop run with this
      // processor's data on the calling thread.
      ThreadLocalStorage.setDataCalcThread(tls, calcRequirements.getTreeDoc());

      prepCalc();

      // Main loop calculating batches
      runBatchesInternal();
    } catch (OutOfMemoryError oom) {
      LoggingUtil.getLog().error("", oom);
      // Out of memory cancels the batch and keeps any message already recorded. Unlike other
      // exceptions, it does not set this processor's error flag.
      analysisMaster.cancelBatch(getBatchParams());
      if (!getBatchParams().isError()) {
        getBatchParams().getErrorMessage().setErrorMessage(oom.getMessage());
      }
    } catch (Exception t) {
      LoggingUtil.getLog().error("", t);
      analysisMaster.cancelBatch(getBatchParams());
      if (!getBatchParams().isError()) {
        getBatchParams().getErrorMessage().setErrorMessage(t.getMessage());
      }
      // Only this path marks the processor as errored, which is the flag the master's
      // allProcessorsErrored checks.
      setError(true);
    } finally {
      // Mark this processor as finishing and stopped
      this.threadState.advance(RunState.STATE_FINISHING);
      // The finally block sets stop on every exit. FINISHING takes effect only when a latch is
      // set.
      stop = true;
    }

    try {
      // An error stored on the batch params goes to the master's calcError, which stops every
      // processor the first time it is called. An exception here is swallowed, so the thread still
      // returns.
      checkBatchError();
    } catch (Exception e) {
      // ignore
    }
  }

  public void prepCalc() {
    getBatchParams().prepCalc();
  }

  /*
   * If there was an error, add it to the parent analysis object.
   */
  protected void checkBatchError() {
    if (getBatchParams().isError()) {
      analysisMaster.calcError(getBatchParams().getErrorMessage());
    }
  }

  public void setError(boolean error) {
    this.error = error;
  }

  public boolean isError() {
    return error;
  }

  public AnalysisBase.CalcRequirements getCalcRequirements() {
    return calcRequirements;
  }

  public boolean isRunning() {
    return threadState.isRunning();
  }

  public AnalysisMaster getAnalysisMaster() {
    return this.analysisMaster;
  }

  protected abstract AnalysisBatchParams getBatchParams();

  protected abstract void runBatchesInternal() throws Exception;

  public abstract int getBatchSize();

  public MyRandGen getRandGen() {
    return randGen;
  }

  public void setStop(boolean stop) {
    this.stop = stop;
  }

  public boolean isStop() {
    return stop;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public ThreadLocalData getThreadLocalStorage() {
    return tls;
  }

  public int increment(int i) {
    // Adds to the running count for the current batch and returns the new total: for example,
    // adding 3 and then 2 returns 3 and then 5.
    return incrementsThisBatch += i;
  }


}
