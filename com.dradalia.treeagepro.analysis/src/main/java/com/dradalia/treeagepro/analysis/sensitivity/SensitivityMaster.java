/*
 * Runs a threaded sensitivity analysis and gathers its results into one table. preGo resets the
 * progress counters, sizes batches from the number of final outputs, creates the shared output and
 * then one SensitivityProcessor per thread, each optionally paired with a Monte Carlo processor.
 * As each batch finishes, retrieveData records its range and copies its rows into the shared
 * SensitivityOutput. successfulCompletion passes that output to the parent analysis and then
 * stores baseline values as report parameters: overall, per strategy and for each ordered pair of
 * strategies. Errors are written to the parent analysis and to each processor's calculation
 * requirements.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisProcessor;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensitivityMaster extends AnalysisMaster {

  /**
   * monteMaster may be null; preGo then creates processors without Monte Carlo partners and passes
   * null to each.
   */
  public SensitivityMaster(SensitivityAnalysis parentAnalysis, TreeDocumentProxy td, boolean threaded, MonteMaster monteMaster) {
    super(parentAnalysis, td, threaded);
    this.monteMaster = monteMaster;
  }

  @Override
  public void notifyObservers(Object arg) {
    // The changed flag is set before every notification, so each call reaches observers and none
    // is dropped for lack of a preceding change.
    setChanged();
    super.notifyObservers(arg);
  }

  @Override
  protected void setError(CalculationErrorData error) {
    // Only the first error is recorded while the parent analysis is not yet in error. Processors
    // already in error keep their own message, and each processor's error data is locked while it
    // is written. Any exception here is logged and swallowed.
    try {
      if (!getParentAnalysis().isError()) {
        if (!getParentAnalysis().isError()) {
          getParentAnalysis().getErrorData().setErrorMessage("Error running sensitivity analysis: " + error.getErrorDetails());
        }
        for (AnalysisProcessor p : processors) {
          if (!p.isError()) {
            synchronized (p.getCalcRequirements().getErrorData()) {
              p.getCalcRequirements().getErrorData().setErrorMessage(error.getErrorDetails());
            }
          }
        }
      }
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  @Override
  protected void setNumThreads(int nThreads) {
    // Unthreaded runs use zero threads.
    if (!threaded) {
      this.nThreads = 0;
    } else {
      // Threaded runs fall back to one thread; only trees without circle links may use more.
      this.nThreads = 1;
      checkDynamicLinks();

      if (!td.usesCircleLink()) {
        // An explicit request wins; otherwise the user preference is used, capped by the processor
        // count, and otherwise the processor count itself.
        if (nThreads > 0) {
          this.nThreads = nThreads;
        }  else {
          int threadsPref = getUserParams().getNumThreads();
          if (threadsPref > 0) {
            this.nThreads = Math.min(threadsPref, SystemUtils.numberOfProcessors());
          } else {
            this.nThreads = SystemUtils.numberOfProcessors();
          }
        }

        // No thread is created without an output row to compute. For example, with 8 processors
        // and 3 final outputs the result is 3 threads.
        this.nThreads = Math.min(this.nThreads, getParentAnalysis().getNumFinalOutputs());
      }
    }
  }

  private SensitivityFullUserParams getUserParams() {
    return getParentAnalysis().getUserParams();
  }

  @Override
  public AnalysisNode getNode() {
    return getParentAnalysis().getUserParams().node();
  }

  @Override
  protected void retrieveData(AnalysisProcessor processor, int batchNumber1Base, int batchSize) {
    // The range is recorded and kept sorted even when the run is self-destructing, so completion
    // tracking stays consistent. A batch starting at 5 with size 3 is stored as (5, 8).
    completedBatches.add(new  BatchComplete(batchNumber1Base, batchNumber1Base +  batchSize ));
    Collections.sort(completedBatches);

    if (selfDestruct) {
      return;
    }

    // Batch numbers are 1-based but rows are 0-based, so batch 1 of size 10 fills rows 0 through 9
    // of the shared output.
    allOutput.copyRowsFrom(batchNumber1Base -1, batchSize, ((SensitivityProcessor)processor).output);
  }


  @Override
  protected void getBatchSizeInfo(BatchContinueParams batchContinueParams, int numFinalOutputs) {
    new SensitivityBatchSizeInfo(startParameters, batchContinueParams, numFinalOutputs);
  }

  @Override
  protected int getThisBatchSize(AnalysisBatchParams batchParams) {
    // The size comes from the highest dimension with a nonzero count, checking 3D, then 2D, then
    // 1D. With 3D at 0 and 2D at 12, the size is 12.
    SensitivityBatchParams sensBatchParams = (SensitivityBatchParams)batchParams;
    if (sensBatchParams.getNumCalcs3Dim() > 0) {
      return sensBatchParams.getNumCalcs3Dim();
    } else if (sensBatchParams.getNumCalcs2Dim() > 0) {
      return sensBatchParams.getNumCalcs2Dim();
    } else {
      return sensBatchParams.getNumCalcs1Dim();
    }
  }

  @Override
  protected void successfulCompletion(AnalysisProcessor processor) {
    super.successfulCompletion(processor);

    // The output reaches the parent only if some outputs finished in order. The master then drops
    // its reference either way.
    if (totalOutputsDoneWellOrdered() > 0) {
      getParentAnalysis().setSensitivityOutput(allOutput);
    }
    allOutput = null;


    // The optimisation direction is read from the completing processor's preferences for use by
    // reports.
    getParentAnalysis().getReportParams().putDataProviderParameter("optType", processor.getCalcRequirements().getPrefs().optPathHigh());

    // A failure while storing baselines is logged and does not undo the completed analysis.
    try {
      storeBaselineEV((SensitivityProcessor)processor);
    } catch(Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }


  @Override
  public void preGo() {
    try {
      // Processor setup continues only when prepareProcessors returns true.
      boolean needDetailedErr = prepareProcessors();
      if (!needDetailedErr) {
        return;
      }


      // There is one Monte Carlo processor per thread index, so the list must have at least
      // getNumThreads entries for get(i) below.
      List<MonteCarloProcessor> monteProcessors = monteMaster == null ? null : monteMaster.prepareMonteSensitivityProcessors(this.getNumThreads(), this);
      int outputRows = getParentAnalysis().getNumFinalOutputs();
      // Progress counters are reset here; the pending count then grows by each new processor's
      // batch size.
      this.totalOutputQuantitiesNeeded = outputRows;
      this.totalOutputQuantitiesDone = 0;
      this.setTotalOutputQuantitiesPending(0);
      SensitivityBatchSizeInfo siVar = new SensitivityBatchSizeInfo( startParameters, outputRows);
      int batchSizeToSet = siVar.getBatchSize();
      this.setInitialBatchSize(batchSizeToSet);
      // The output is created before any processor exists, so retrieveData always has a table to
      // copy into.
      setupOutput();

      for (int i=0; i < getNumThreads(); i++) {
        SensitivityProcessor pVar = SensitivityProcessor.createSensitivityProcessor(this, i, siVar, monteProcessors == null ? null : monteProcessors.get(i));
        processors.add(pVar);
        setTotalOutputQuantitiesPending(getTotalOutputQuantitiesPending() + pVar.getBatchSize());
      }

    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
      // A setup failure is reported to the parent only when it is not already in error, so an
      // earlier message is kept.
      if (!getParentAnalysis().isError()) {
        getParentAnalysis().getErrorData().setErrorMessage("Error staring analysis: " + e.getMessage());
      }
    }
  }

  @Override
  protected void setupConsole() {
    if (getParentAnalysis() != null) {
      getParentAnalysis().setupConsole();
    }
  }

  @Override
  protected boolean isError() {
    return getParentAnalysis().isError();
  }

  protected void setupOutput() {
    allOutput = createOutput();
  }

  protected SensitivityOutput createOutput() {
    SensitivityAnalysis sa = getParentAnalysis();
    SensitivityBasicUserParams bup = sa.getUserParams().getBasic();
    // The output is built from the base calculation requirements held by the superclass.
    return new SensitivityOutput(sa,  baseCalcReq, bup);
  }

  @Override
  protected void cancelBatch(AnalysisBatchParams batchParams) {
    // Adding the failed batch and lowering the pending count happen under one lock, so concurrent
    // cancellations cannot interleave. A new params object is filled and queued rather than the
    // caller's instance.
    synchronized(failedBatchParams) {
      int batchSize = getThisBatchSize(batchParams);
      SensitivityBatchParams clone = new SensitivityBatchParams();
      clone.copyFrom(batchParams);
      failedBatchParams.add(clone);
      // The cancelled batch's size is removed from the pending work.
      setTotalOutputQuantitiesPending(getTotalOutputQuantitiesPending() - batchSize);
    }
  }

  public AnalysisBase.CalcRequirements getBaseCalcReq() {
    return baseCalcReq;
  }

  @Override
  public SensitivityAnalysis getParentAnalysis() {
    return (SensitivityAnalysis)parentAnalysis;
  }


  /** Does the EV calculation with base parameters and stores the baseline
   *  results in the report params of the analysis.
   */
  public void storeBaselineEV(SensitivityProcessor p) {
    // The baseline comes from a deterministic EV pass, or from a Monte Carlo run when the
    // processor supplies a single batch. Distributions are initialised before either path.
    AnalysisNodeImpl node = (AnalysisNodeImpl)getNode();
    TreePreferencesAnalyze prefs = node.getTreeDocumentProxy().getPreferences();
    ReportParameters reportParams = ((SensitivityAnalysis)parentAnalysis).getReportParams();
    MonteCarloSingleBatch msb = p.prepareMonteSingleBatch();
    p.getCalcRequirements().getTreeGlobalsCacheCurrent().getIdentifierTables().initDistributions();
    if (msb == null) {
      // Discounting rates must be computed before the subtree EVs that use them.
      AnalysisUtilities.calculateDiscountingRates(node, p.getCalcRequirements(), null, null, null);
      node.calcSubtreeEVs(p.getCalcRequirements());

      storeBaseline(reportParams, prefs, node.getNodeCache().getEVStore());


      // At a decision node, incremental baselines are stored for every ordered pair of children.
      // Three children give six suffixes, from _1_2 to _3_2.
      if (node.isDecis()) {
        int nNodes = node.getKids().size();
        for (int i=0; i < nNodes; i++) {
          for (int j=0; j < nNodes; j++) {
            if (i != j) {
              EVStore sI = node.getKid(i).getNodeCache().getEVStore();
              EVStore sJ = node.getKid(j).getNodeCache().getEVStore();
              storeBaselineIncr(reportParams, prefs.isCE(), sI, sJ, incrParamSuffix(i, j));
            }
          }
        }

        // Strategies are numbered from 1 in the report keys.
        for (int i=1; i <= nNodes; i++) {
          EVStore sI = node.getKid(i-1).getNodeCache().getEVStore();
          storeStrategyBaseline(reportParams, prefs, i, sI);
        }
      }
    } else {
      int monteBatchSize = 0;
      // The sensitivity batch is run with a batch size of 0.
      msb.runSensitivityBatch(monteBatchSize);
      MonteCarloOutput monteOutput = msb.getAnalysisProcessor().getOutput();
      MonteCarloOutputRawData data = monteOutput.getData();
      MonteBasicUserParams mbup = monteOutput.getBasicParams();
      // A node that is not a decision node is treated as a single strategy.
      int nStrategies = node.isDecis() ? node.getKids().size() : 1;
      List<Strategy> strategies = collectStrategies(data, nStrategies, prefs, mbup);
      // With only one strategy, no incremental, per-strategy or ranking values are stored; only
      // the overall baseline from the first strategy is written.
      if (strategies.size() > 1) {
        for (int i=0; i < strategies.size(); i++) {
          for (int j=0; j < strategies.size(); j++) {
            if (i != j) {
              EVStore sI = strategies.get(i).getEVStore();
              EVStore sJ = strategies.get(j).getEVStore();
              storeBaselineIncr(reportParams, prefs.isCE(), sI, sJ, incrParamSuffix(i, j));
            }
          }
        }

        for (int i=0; i < strategies.size(); i++) {
          EVStore sI = strategies.get(i).getEVStore();
          storeStrategyBaseline(reportParams, prefs, i+1, sI);
        }

        if (prefs.isCE()) {
          CEDecisionInfo.doCERankings(strategies, prefs.optPathHigh(), DecisionInfo.StrategyComparator.getDefault(), prefs.getTreePreferencesCache());
        } else {
          DecisionInfo.doRankings(strategies, prefs.optPathHigh(), DecisionInfo.StrategyComparator.getDefault(), prefs.getTreePreferencesCache());
        }
      }
      storeBaseline(reportParams, prefs,  strategies.get(0).getEVStore());
    }
  }

  private static String incrParamSuffix(int i, int j) {
    // For example, i=0 and j=2 give "_1_3".
    return "_" + (i+1) + "_" + (j+1);
  }


  private static List<Strategy> collectStrategies(MonteCarloOutputRawData data, int nStrategies, TreePreferencesAnalyze prefs, MonteBasicUserParams mbup) {
    List<Strategy> out = new ArrayList<Strategy>();
    // Whole-population statistics are used only when trial sets are summed and there is at most
    // one parallel set.
    boolean takeEntirePopulationStats = mbup.isSumTrialSets() && mbup.getNumParallelSets() <= 1;
    for ( int i=0; i < nStrategies; i++) {
      // Without extra attributes, an empty map is used; otherwise extras are keyed from 1 to match
      // report numbering.
      Map<Integer, Double> extras = Map.of();
      int avExtra = prefs.getReportExtraAttributes();
      if (avExtra > 0) {
        extras = new HashMap<Integer, Double>();
        for (int ii=0; ii < avExtra; ii++) {
          extras.put(ii+1, data.getExtraPayoffAggregateValue(ii, i, takeEntirePopulationStats));
        }
      }

      if (prefs.isCE()) {
        // Cost-effectiveness strategies are built from aggregate cost and effectiveness; other
        // strategies use the aggregate EV at evIndex.
        double cost = data.getAggregateValue(SensitivityOutput.costIndex, i, takeEntirePopulationStats);
        double eff = data.getAggregateValue(SensitivityOutput.effIndex, i, takeEntirePopulationStats);
        out.add(CEDecisionInfo.newSimpleCEStrategy(i, "", prefs.getCEDecisionParams().getInvertEff(), cost, eff, extras));

      } else {
        double ev = data.getAggregateValue(SensitivityOutput.evIndex, i, takeEntirePopulationStats);
        out.add(DecisionInfo.newSimpleStrategy(i, "", ev, avExtra, extras));
      }
    }
    return out;
  }

  /** Computes the incremental baseline between two strategies and stores it;
   *  for CE also stores the ICER. */
  public static Object storeBaselineIncr(ReportParameters reportParams, boolean isCE, EVStore s1, EVStore s2, String suffix) {
    // Differences are always taken as s1 minus s2, and the effectiveness difference is negated
    // when invertIncrementalEff is set. The ICER is returned even when it is not stored. For
    // example, costs 300 and 100 with effectiveness 5 and 3 give an ICER of 200/2 = 100.
    if (isCE) {
      Boolean invertEff = (Boolean)reportParams.getDataProviderParameters().get("invertIncrementalEff");
      Boolean monetaryEff = (Boolean)reportParams.getDataProviderParameters().get("monetaryScale");
      double deltaCost = s1.getCost() - s2.getCost();
      double deltaEff = s1.getEff() - s2.getEff();
      if (invertEff) {
        deltaEff = -deltaEff;
      }
      double icer =  deltaCost / deltaEff;
      // The ICER is stored only for a nonzero effectiveness difference.
      if (deltaEff != 0.0) {
        reportParams.putDataProviderParameter(BASELINE_ICER + suffix, icer);
        reportParams.putReportDesignParameter(BASELINE_ICER + suffix, icer);
      }

      // Given a willingness-to-pay, the incremental net benefit is stored under the baselineEV key
      // with this suffix. A missing monetaryScale counts as true.
      Double WTP = (Double)reportParams.getDataProviderParameters().get("willingnessToPay");
      if (WTP != null) {
        double nb1 = MathUtils.netBenefit(s1.getCost(), s1.getEff(), monetaryEff == null || monetaryEff, WTP, invertEff);
        double nb2 = MathUtils.netBenefit(s2.getCost(), s2.getEff(), monetaryEff == null || monetaryEff, WTP, invertEff);
        reportParams.putDataProviderParameter(BASELINE_EV + suffix, nb1 - nb2);
        reportParams.putReportDesignParameter(BASELINE_EV + suffix, nb1 - nb2);
      }
      return icer;
    } else {
      // Without cost-effectiveness, the plain EV difference is stored and returned; for example,
      // 12.5 minus 10 gives 2.5.
      double delta = s1.getEV() - s2.getEV();
      reportParams.putDataProviderParameter(BASELINE_EV + suffix, delta);
      reportParams.putReportDesignParameter(BASELINE_EV + suffix, delta);
      return delta;
    }
  }

  public static final String BASELINE_EV_COST = "baselineEVCost";  //if cost effectiveness
  public static final String BASELINE_EV_EFF = "baselineEVEff";  //if cost effectiveness
  public static final String BASELINE_EV = "baselineEV";

  public final static String BASELINE_ICER = "baselineICER"; //if cost effectiveness

  /**
   * Stores the baseline values of the given EV store in the report params.
   */
  public static void storeBaseline(ReportParameters reportParams, TreePreferencesAnalyze prefs, EVStore s1) {
    // With cost-effectiveness and a willingness-to-pay, cost, effectiveness and net benefit are
    // stored, with baselineEV holding the net benefit. Without a willingness-to-pay, baselineEV
    // holds the cost alone.
    if (prefs.isCE()) {
      Double WTP = (Double)reportParams.getDataProviderParameters().get("willingnessToPay");
      if (WTP != null) {
        Boolean invertEff = (Boolean)reportParams.getDataProviderParameters().get("invertIncrementalEff");
        Boolean monetaryEff = (Boolean)reportParams.getDataProviderParameters().get("monetaryScale");
        if (monetaryEff ==  null) {
          monetaryEff = true;
        }
        double nb = MathUtils.netBenefit(s1.getCost(), s1.getEff(), monetaryEff, WTP, invertEff);
        putParam(reportParams, BASELINE_EV_COST, s1.getCost());
        putParam(reportParams, BASELINE_EV_EFF, s1.getEff());
        putParam(reportParams, BASELINE_EV, nb);
      } else {
        putParam(reportParams, BASELINE_EV, s1.getCost());
      }
    } else {
      putParam(reportParams, BASELINE_EV, s1.getEV());
    }

    // Extra values are read 1-based and stored as baselineEV_1, baselineEV_2 and so on.
    for (int i = 1; i <= s1.getExtraValuesLength(); i++) {
      putParam(reportParams, BASELINE_EV + '_' + i, s1.getExtra(i));
    }
  }

  private static void storeStrategyBaseline(ReportParameters reportParams, TreePreferencesAnalyze prefs, int strategyNum1Based, EVStore s) {
    if (prefs.isCE()) {
      // The strategy number is appended without a separator, giving keys such as baselineEVCost2;
      // its extras become baselineEV2_1 and so on.
      putParam(reportParams, BASELINE_EV_COST + strategyNum1Based, s.getCost());
      putParam(reportParams, BASELINE_EV_EFF + strategyNum1Based, s.getEff());
    } else {
      putParam(reportParams, BASELINE_EV + strategyNum1Based, s.getEV());
    }
    for (int i=1; i <= s.getExtraValuesLength(); i++) {
      putParam(reportParams, BASELINE_EV + strategyNum1Based + "_" + i, s.getExtra(i));
    }
  }

  private static void putParam(ReportParameters reportParams, String param, Double value) {
    // Each value is written to both the data-provider and the report-design parameters, so both
    // sides see the same baseline.
    reportParams.putDataProviderParameter(param, value);
    reportParams.putReportDesignParameter(param, value);
  }

  private SensitivityOutput allOutput;

  protected final MonteMaster monteMaster;
  /**
   * This initialiser runs after the superclass constructor but before the constructor body, so
   * monteMaster is still unassigned when it runs.
   */
  protected SensitivityBatchSizeInfo.SensitivityBatchStartParameters startParameters = new SensitivityBatchSizeInfo.SensitivityBatchStartParameters(this);
}
