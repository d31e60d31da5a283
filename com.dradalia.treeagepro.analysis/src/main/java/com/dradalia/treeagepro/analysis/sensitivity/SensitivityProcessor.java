package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloSingleBatch;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityKeywords;
import com.dradalia.treeagepro.analysis.threads.AnalysisMaster;
import com.dradalia.treeagepro.analysis.threads.AnalysisProcessor;
import com.dradalia.treeagepro.util.WrappedException;

/**
 * Processor to handle sensitivity analysis batching
 *
 */
public class SensitivityProcessor extends AnalysisProcessor {

    protected SensitivityBatchParams sensitivityBatchParams;

    protected SensitivityOutput output;

    protected final MonteCarloProcessor monteCarloProcessor;

    private final SensitivityKeywords keywords;


    /**
     * Creates and initializes a SensitivityProcessor
     *
     * @param master
     * @param threadNum
     * @param info
     * @param monteCarloProcessor
     * @return SensitivityProcessor
     */
    public static SensitivityProcessor createSensitivityProcessor(SensitivityMaster master, int threadNum, SensitivityBatchSizeInfo info,
                                                                  MonteCarloProcessor monteCarloProcessor) {
        SensitivityProcessor processor = new SensitivityProcessor(master, threadNum, monteCarloProcessor);
        SensitivityBasicUserParams basicParams = new SensitivityBasicUserParams(processor.getAnalysisMaster().getParentAnalysis().getUserParams().getBasic());
        // Each processor gets the next batch size from info at creation time.
        processor.setBatchParams(new SensitivityBatchParams(basicParams, processor, info.createNextBatchSize()));
        return processor;
    }

    /**
     * Constructor for SensitivityProcessor.
     *
     * @param master
     *            AnalysisMaster
     * @param threadId
     *            int
     * @param monteCarloProcessor
     */
    protected SensitivityProcessor(SensitivityMaster master, int threadId, MonteCarloProcessor monteCarloProcessor) {
        super(master, threadId);
        this.monteCarloProcessor = monteCarloProcessor;
        // This must follow super(), because calcRequirements is set by the base constructor.
        this.keywords = new SensitivityKeywords(calcRequirements);
    }

    public SensitivityKeywords getKeywords() {
        return keywords;
    }


    /**
     * Returns the number of calculations of the highest dimension in use.
     *
     * @return int
     */
    @Override
    public int getBatchSize() {

        // The highest dimension with a positive count wins. For example, 0 three-way calcs and 10
        // two-way calcs return 10.
        if (getBatchParams().getNumCalcs3Dim() > 0) {
            return getBatchParams().getNumCalcs3Dim();
        }

        if (getBatchParams().getNumCalcs2Dim() > 0) {
            return getBatchParams().getNumCalcs2Dim();
        }

        return getBatchParams().getNumCalcs1Dim();
    }

    public void cancel() {
        setCancelled(true);
        setStop(true);
    }

    /**
     * Prepare to calculation, including the Monte Carlo processor if present.
     */
    @Override
    public void prepCalc() {
        super.prepCalc();
        // A null Monte Carlo processor means no microsimulation. prepareMonteSingleBatch then
        // returns null as well.
        if (monteCarloProcessor != null) {
            monteCarloProcessor.prepCalc();
        }
    }

    /**
     * Run the batches.
     *
     * Report back to master when done with a batch. Keep going until the
     * specification that determines when to stop has been met.
     */
    @Override
    protected void runBatchesInternal() {
        SensitivityMaster master = getAnalysisMaster();
        super.incrementsThisBatch = 0;
        AnalysisMaster.BatchContinueParams params = new AnalysisMaster.BatchContinueParams(getBatchParams());
        // A fresh output is created for each call, so results from an earlier call are not reused.
        this.output = new SensitivityOutput(this, getBatchParams().getBasicParams());

        try {
            do {
                runBatchLocal();

                // Only the first error is recorded on the master. The lock stops parallel
                // processors from overwriting it.
                if (getCalcRequirements().isError()) {
                    // Error trapping:
                    synchronized (master) {
                        if (!master
                                .getBaseCalcReq()
                                .isError())
                            master
                                    .getBaseCalcReq()
                                    .setError(getCalcRequirements().getErrorData());
                    }
                } else {
                    // doneBatch runs under the master lock so batch accounting stays consistent
                    // across threads. A true result stops every processor.
                    synchronized (master) {
                        if (master.doneBatch(this, params)) {
                            master.stopProcessors();
                        }
                    }

                    // Notify observers of progress
                    master.notifyObservers(0);
                }
            } while (params.isKeepGoing() && !calcRequirements.isError());
        } catch (WrappedException e1) {
            // WrappedException is rethrown unchanged so it is not wrapped twice.
            throw e1;
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Run one N-way batch of a sensitivity analysis.
     */
    protected void runBatchLocal() {
        new SensitivitySingleBatchProcessor(this, prepareMonteSingleBatch()).runBatchNWay();
    }

    protected MonteCarloSingleBatch prepareMonteSingleBatch() {
        return (monteCarloProcessor == null) ? null : monteCarloProcessor.prepareMonteSensitivityBatch();
    }

    /**
     * Returns the analysisMaster.
     *
     * @return SensitivityMaster
     */
    @Override
    public SensitivityMaster getAnalysisMaster() {
        return (SensitivityMaster) super.getAnalysisMaster();
    }

    /**
     * Returns the sensitivity batch params
     *
     * @return batch param
     */
    @Override
    public SensitivityBatchParams getBatchParams() {
        return this.sensitivityBatchParams;
    }

    public void setBatchParams(SensitivityBatchParams batchParams) {
        this.sensitivityBatchParams = batchParams;
    }

}
