package com.dradalia.treeagepro.analysis.threads;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisNodeCacheFactory;
import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

public abstract class AnalysisMaster extends Observable {

  /**
   * Batches are ordered by begin only, so two batches with the same start compare equal whatever
   * their end.
   */
  public record BatchComplete(int begin, int end) implements Comparable<BatchComplete> {

    @Override
    public int compareTo(BatchComplete o) {
      return Integer.compare(begin, o.begin);
    }


  }

  /*
   * This class encapsulates information about the status of the batches of a master thread.
   */
  public static final class BatchContinueParams {

    public final AnalysisBatchParams bp;

    public BatchContinueParams(AnalysisBatchParams bp) {
      this.bp = bp;
    }


    public boolean isKeepGoing() {
      return keepGoing;
    }
    public void setKeepGoing(boolean b) {
      this.keepGoing = b;
    }
    private boolean keepGoing;
  }

  /*
   * Variables we need to execute in a multi-threaded context
   */
  protected int nThreads = 1;
  protected final TreeDocumentProxy td;
  protected boolean finished;
  protected boolean selfDestruct;
  protected final ArrayList<AnalysisBatchParams> failedBatchParams = new ArrayList<>();
  /**
   * totalOutputsDoneWellOrdered reads this list in list order and stops at the first gap, so
   * entries must be kept in begin order.
   */
  protected ArrayList<BatchComplete> completedBatches = new ArrayList<>();

  /**
   * Keep track of the maximum that has been completed (i.e., that has finished and that's not part of contiguous calculated block).
   */
  private int highestOutputQuantityDone;
  protected int numLocalProcessors;
  protected int totalOutputQuantitiesDone;

  protected int totalOutputQuantitiesNeeded;

  private int totalOutputQuantitiesPending;
  private int initialBatchSize = -1;

  /*
   * protected variables - for this master object only
   */
  protected final AnalysisBase.CalcRequirements baseCalcReq;
  protected ArrayList<AnalysisProcessor> processors;

  /** Every master has a parent analysis. */
  protected final AnalysisBase parentAnalysis;

  public int getNumLocalProcessors() {
    return numLocalProcessors;
  }

  /*
   * Per-thread data and calculation requirements; the last entry belongs to the UI thread.
   */
  public ThreadLocalData[] tlsArray;
  public AnalysisBase.CalcRequirements[] calcReqArray;


  /** Whether the processors run on their own threads. */
  protected final boolean threaded;

  /**
   * Determine the size a particular batch should be.
   */
  public int preferredBatchSize(int totalThreads, int totalNumberRuns) {
    int minBatchSizes = 5;
    int maxBatchSizes = 20;
    // x is clamped to 5..20. For example, 4 threads give 2+20-8=14, and 10000 runs give
    // 10000/(4*14)=178. One thread gives x=20.
    int x = Math.min(maxBatchSizes, Math.max(minBatchSizes, 2 + maxBatchSizes - (totalThreads * 2)));
    // The result is always between 1 and 500. totalThreads must be at least 1, because 0 divides
    // by zero.
    return Math.min(500, Math.max(1, totalNumberRuns / (totalThreads * x)));
  }

  /* Abstract methods specific to the different types of masters */
  public abstract AnalysisNode getNode();
  protected abstract void setNumThreads(int nThreads);


  protected void checkDynamicLinks() {
    var tps = getTreeDocument().getTreeDocument().getActivePreferencesSet();
    DynamicLinkPrefs dynamicLinkPrefs = new DynamicLinkPrefs(tps);
    if (!dynamicLinkPrefs.getLinkOutputs().isEmpty()) {
      getTreeDocument().setUsesCircleLink(true);
    }
  }

  protected AnalysisMaster(AnalysisBase parentAnalysis, TreeDocumentProxy td, boolean threadFlag) {
    this.parentAnalysis = parentAnalysis;
    this.td  = td;
    this.threaded = threadFlag;

    // Built once for the whole analysis. It is the template for per-thread requirements and is
    // shared directly when not threaded.
    baseCalcReq = parentAnalysis.createCalcRequirements(td, parentAnalysis.getAnalysisNode());
  }

  /**
   * Creates the thread-local data and calculation requirements for every thread and pre-calculates the tree globals for each.
   */
  protected void initMultiThreads(int numLocalThreads, boolean prepareForCalc) {
    setNumThreads(numLocalThreads);
    setupConsole();

    AnalysisNode rootInitializerNode;
    int id = td.getGlobals().getGNodeFuncResetIndex();
    // A reset index of 0 initializes from this master's node; any other value initializes from the
    // tree root.
    if (id == 0) {
      rootInitializerNode = getNode();
    } else {
      rootInitializerNode = td.getRootAnalysisNode();
    }

    // One extra slot: the last index belongs to the UI thread.
    tlsArray = new ThreadLocalData[getNumThreads()+1];
    calcReqArray = new AnalysisBase.CalcRequirements[getNumThreads()+1];

    AnalysisNodeCacheFactory cacheFactory = null;

    for (int i=0; i<=getNumThreads(); i++) {
      if (i == 0) {
        // Parsers are cleared only before the first thread's data is built, so later threads do
        // not discard what earlier ones created.
        ParserBagFactory.clearParsers(rootInitializerNode);
      }

      tlsArray[i] = new ThreadLocalData(rootInitializerNode, td, i, getParentAnalysis().getPrepareCalcThreading(), cacheFactory);
      // Each thread's cache factory is handed to the next thread's data; the first thread receives
      // null.
      cacheFactory = tlsArray[i].getCacheFactory();

      if (threaded) {
        calcReqArray[i] = getParentAnalysis().createCalcRequirements(TreePreferencesCalcReqData.ExpValType.ev_normal, tlsArray[i], baseCalcReq, prepareForCalc);
      }
      else {
        // Unthreaded, every slot shares the same baseCalcReq object.
        calcReqArray[i] = baseCalcReq;
      }

      tlsArray[i].setCalcRequirements(calcReqArray[i]);
      if (i == getNumThreads()) ThreadLocalStorage.setDataUIThread(tlsArray[i], td);

      // Each slot precalculates the tree globals into its own cache, after its calc requirements
      // are attached.
      TreeGlobalsUtilities.preCalc(rootInitializerNode, calcReqArray[i].getTreeGlobalsCachePreCalc(), calcReqArray[i]);
    }
  }

  // Subclasses for which it can be valuable to display to the debug pane, should override this method
  protected void setupConsole() {
  }

  public int getNumThreads() {
    return nThreads;
  }

  public final TreeDocumentProxy getTreeDocument() {
    return td;
  }

  public boolean isFinished() {
    return totalOutputQuantitiesDone >= totalOutputQuantitiesNeeded;
  }

  protected abstract void retrieveData(AnalysisProcessor analysisProcessor, int thisBatchStart, int thisBatchLength);

  /**
   * This method figures out how much has (seemingly) been done wtihin the constraint of maintaining order. I.e., it would be neat
   * if we could decide that if we've completed the last 100 traces, even though we don't know about the first 100 traces yet, the
   * number done is really 200. In theory, if the first 100 traces actually take a short time, it doesn't matter that we've
   * provisionally inflated the number done. Unfortunately, though, if the first 100 traces actually take a long time the user may
   * not know what kind of estimated time remaining duration to report. Since we also want to avoid a situation where we get stuck
   * on one batch that takes a long time, it makes sense to do the bookkeeping activly. Thus we are keeping track of the batches
   * that have completed as well as that highest point we believe we have made it and if a later batch was interrupted -- and if we
   * are reasonably sure that not only is the later batch complete but also that the intervening batch not incomplete or at risk of
   * becoming aborted -- then we report things this way.
   */
  public final int totalOutputsDoneWellOrdered() {
    // The scan runs only when some finished batch ends past the plain done count. For example,
    // completed (1,101), (101,201), (301,401) yields 201: the marker stops at the gap before 301.
    if (completedBatches.size() > 0 && highestOutputQuantityDone > totalOutputQuantitiesDone) {
      // Output positions start at 1, so the contiguous block must begin at 1.
      int marker = 1;
      for (BatchComplete bat : completedBatches) {
        if (bat.begin() == marker) {
          marker = bat.end();
        } else {
          break;
        }
      }
      return marker;
    } else {
      return totalOutputQuantitiesDone;
    }
  }

  /**
   * Method for cleaning up and continued actions after a processor finishes a given batch. If enough outputs are done, finishes
   * the analysis; otherwise sets up the next batch.
   *
   * @return boolean flag regarding whether or not the analysis is actually totally finished.
   */
  public boolean doneBatch(AnalysisProcessor ap, BatchContinueParams counters) {
    boolean quitSignal = false;
    AnalysisBatchParams params = counters.bp;

    // The counters are updated before retrieveData and before deciding whether more is needed.
    int numOutputsDoneInBatch = getThisBatchSize(params);
    int thisBatchStart = params.getThisBatchStart();

    int lowerBatchMarker = thisBatchStart;
    int higherBatchMarker = thisBatchStart + numOutputsDoneInBatch;

    // The highest mark only ever rises, since batches can finish out of order.
    if (higherBatchMarker > highestOutputQuantityDone) {
      highestOutputQuantityDone = higherBatchMarker;
    }
    totalOutputQuantitiesDone += numOutputsDoneInBatch;
    // Releases the amount reserved in doneBatchGetNextBatch when this batch was handed out.
    totalOutputQuantitiesPending -= numOutputsDoneInBatch;

    int remainingOutputQuantitiesNeeded = totalOutputQuantitiesNeeded - totalOutputQuantitiesDone;

    boolean moreNeeded = remainingOutputQuantitiesNeeded > 0;

    retrieveData(ap, lowerBatchMarker, numOutputsDoneInBatch);

    // The analysis finishes as soon as done reaches needed, even if other batches are still
    // pending.
    if (!moreNeeded) {
      doneBatchAnalysisFinished(ap, counters);
      quitSignal = true; // Means no more batches done in this calc
    } else {
      doneBatchGetNextBatch(counters, numOutputsDoneInBatch);
    }

    return quitSignal;
  }

  protected void successfulCompletion(AnalysisProcessor ap) {
    finished = true;
  }

  private void doneBatchAnalysisFinished(AnalysisProcessor ap, BatchContinueParams counters) {
    counters.setKeepGoing(false);
    // The finished guard ensures successfulCompletion and cleanUp run at most once, even if
    // several processors reach this point.
    if (finished) return;
    
    if (getParentAnalysis() != null) {
      successfulCompletion(ap);
      getParentAnalysis().cleanUp();
    }
  }

  protected int doneBatchGetNextBatch(BatchContinueParams counter, int defaultSize) {
    // dif counts outputs neither done nor already handed out. For example, 1000 needed, 600 done
    // and 350 pending give 50, so a default of 100 shrinks to 50.
    int dif = totalOutputQuantitiesNeeded - totalOutputQuantitiesDone - totalOutputQuantitiesPending;

    if (dif <= 0) {
      // Returns 0 when nothing is left to hand out.
      defaultSize = 0;
      // quit looping on this thread b/c enough processors have
      // been started to take care of the analysis.
      counter.setKeepGoing(false);
    } else {
      counter.setKeepGoing(true);

      // Make the next batch the smaller of the default size or the
      // amount of outputs we need and haven't done.
      if (dif < defaultSize) {
        defaultSize = dif;
      }
      // The batch is reserved before it is described, so the next caller sees that much less
      // remaining.
      totalOutputQuantitiesPending += defaultSize;

      getBatchSizeInfo(counter, defaultSize);

      // ADD DEBUGGIN OUTPUTS
      if (baseCalcReq.isGlobalDebug()) {
        String msg = "Start next output batch. Pending outputs: " + totalOutputQuantitiesPending;
        DebugPaneConsole.displayAnyInDebugPane(baseCalcReq.getThreadIndex(), "", msg, true);
      }
    }
    return defaultSize;
  }

  /**
   * Create the set of subthreads/processors and instantiate them to get ready to do calculations. <br>
   */
  protected boolean prepareProcessors() {
    initMultiThreads(0, true);

    // On error there are no processors; stopProcessors then returns at once.
    if (getParentAnalysis().isError()) {
      processors = null;
      setNumThreads(0);
      return false;
    } else {
      processors = new ArrayList<>();
    }

    numLocalProcessors = getNumThreads();

    return true;
  }

  protected abstract int getThisBatchSize(AnalysisBatchParams params);

  protected abstract void preGo();

  protected abstract void getBatchSizeInfo(BatchContinueParams counters, int batchSize);

  /**
   * Starts every processor on its own thread and waits until all of them are done.
   */
  private void waitForThreadsToExit() {
    // One count per processor; each counts down when it reaches STATE_DONE.
    CountDownLatch cd = new CountDownLatch(processors.size());
    // advance() locks the same latch, so started processors cannot record any state change until
    // every processor has been started.
    synchronized (cd) {
      int i = 0;
      for (AnalysisProcessor p : processors) {
        p.setProcessorCounter(cd);
        
        // Only the start of the second processor is delayed by 50 ms.
        if (i == 1) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            LoggingUtil.getLog().error("", e);
          }
        }
        i++;
        p.start();
      }
    }

    try {
      // Returns once every processor has reached STATE_DONE. An interrupt ends the wait early and
      // re-sets the interrupt flag.
      cd.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  protected abstract boolean isError();

  protected abstract void setError(CalculationErrorData e);

  /**
   * Check if every processor has an error.
   */
  boolean allProcessorsErrored() {
    for (AnalysisProcessor p : processors) {
      if (!p.isError()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Cancels the given batch.
   */
  protected abstract void cancelBatch(AnalysisBatchParams params);



  /**
   * Signals to the analysis master object that an error has occurred somewhere in the calculation. The error is registered (with
   * relevant information that will eventually show up in the error report) and then the error cleanup is carried out.
   */
  public void calcError(CalculationErrorData e) {
    setError(e);
    cleanupAndselfDestruct();
  }

  void cleanupAndselfDestruct() {
    // Makes repeated error reports stop the processors only once.
    if (selfDestruct) return;
    selfDestruct = true;

    stopProcessors();
  }

  public void prepareGC() {
    // The arrays are nulled after release, so a second call does nothing.
    if (calcReqArray != null) {
      for (AnalysisBase.CalcRequirements cr : calcReqArray) {
        cr.prepareGC();
      }
      calcReqArray = null;
    }
    if (tlsArray != null) {

      for (ThreadLocalData cr : tlsArray) {
        cr.prepareGC();
      }
      tlsArray = null;
    }
  }

  /**
   * Registers the observer and runs the processors, each on its own thread when threaded.
   */
  public void go(Observer observer) {
    addObserver(observer);

    if (threaded) {
      waitForThreadsToExit();
    } else {
      // run in main top level thread
      processors.get(0).run();
    }
  }


  public void stopProcessors() {
    if (processors == null || processors.isEmpty()) return;

    // Iterates over a snapshot so changes to the list during selfDestruct cannot break the loop.
    for (AnalysisProcessor p : List.copyOf(processors)) {
      p.selfDestruct();
    }
  }

  public void setTotalOutputQuantitiesPending(int numPending) {
    this.totalOutputQuantitiesPending = numPending;
  }

  public int getTotalOutputQuantitiesPending() {
    return totalOutputQuantitiesPending;
  }

  public void setInitialBatchSize(int batchSize) {
    initialBatchSize = batchSize;
  }

  public int getInitialBatchSize() {
    return initialBatchSize;
  }

  /**
   * Retrieve failed batch params and load all local variables from it.
   */
  public boolean hasCancelledBatchParams(AnalysisBatchParams params, BatchContinueParams continueParams) {
    // Locking the master keeps two processors from taking the same failed batch.
    synchronized (this) {
      if (failedBatchParams.isEmpty()) return false;

      AnalysisBatchParams failedParams = failedBatchParams.remove(0);
      // A null entry is removed and treated as no batch.
      if (failedParams == null) return false;

      continueParams.keepGoing = true;
      params.copyFrom(failedParams);
      return true;
    }
  }

  public AnalysisBase getParentAnalysis() {
    return this.parentAnalysis;
  }


}
