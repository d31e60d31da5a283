/*
 * Carries the settings for one batch of a sensitivity run: the shared user parameters, a copy of
 * the tree parameters and the start index for the next 1-, 2- and 3-way calculations. The
 * processor-based constructor fills these from a SensitivityBatchSizeInfo and attaches the
 * calculation requirements to the user parameters. Before a calculation, prepCalc pushes the sizes
 * into the identifier tables, and error state is read back through the same requirements object.
 * When choosing where a batch begins, the 3-way start wins over the 2-way start, which wins over
 * the 1-way start.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.requirements.AnalysisBatchParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityBatchSizeInfo;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityTreeParams;
import com.dradalia.treeagepro.util.CalculationErrorData;

public class SensitivityBatchParams implements AnalysisBatchParams {



    protected final SensitivityBasicUserParams basicParams;
    protected final SensitivityTreeParams treeParams;

    /**
     * Index where the next batch of each order resumes; getThisBatchStart returns one of them.
     */
    private int next3WayStart;
    private int next2WayStart;
    private int next1WayStart;


    public SensitivityBatchParams(final SensitivityBasicUserParams sensitivityBasicUserParams, final SensitivityProcessor processor, SensitivityBatchSizeInfo batchSizeInfo) {
        treeParams = new SensitivityTreeParams(processor.getAnalysisMaster().getParentAnalysis().getTreeParams());
        this.basicParams = sensitivityBasicUserParams;

        // Stores the requirements on the shared user-parameter object itself, so every holder of
        // that object sees them; prepCalc, isError and getErrorMessage all read them from there.
        basicParams.cr = processor.getCalcRequirements();

        basicParams.setNumCalcs1Dim(batchSizeInfo.getNumCalcs1Dim());
        basicParams.setNumCalcs2Dim(batchSizeInfo.getNumCalcs2Dim());
        basicParams.setNumCalcs3Dim(batchSizeInfo.getNumCalcs3Dim());

        next1WayStart = batchSizeInfo.getNext1WayStart();
        next2WayStart = batchSizeInfo.getNext2WayStart();
        next3WayStart = batchSizeInfo.getNext3WayStart();

    }

    public SensitivityBatchParams() {
        treeParams = new SensitivityTreeParams();
        basicParams = new SensitivityBasicUserParams();
    }

    protected SensitivityBatchParams(final SensitivityBasicUserParams basic) {
        treeParams = new SensitivityTreeParams();
        this.basicParams = basic;
    }

    @Override
    public void copyFrom(AnalysisBatchParams params) {
        // The cast fails with a ClassCastException unless params is a SensitivityBatchParams.
        SensitivityBatchParams params1 = (SensitivityBatchParams) params;
        basicParams.copyFrom(params1.basicParams);
        treeParams.copyFrom(params1.treeParams);
        next3WayStart = params1.next3WayStart;
        next2WayStart = params1.next2WayStart;
        next1WayStart = params1.next1WayStart;
    }

    public int getNumCalcs3Dim() {
        // Reports zero when 3-way is switched off, even if a count was stored.
        return basicParams.isDo3Way() ? basicParams.getNumCalcs3Dim() : 0;
    }

    public int getNumCalcs2Dim() {
        return basicParams.isDo2Way() ? basicParams.getNumCalcs2Dim() : 0;
    }

    public int getNumCalcs1Dim() {
        return basicParams.getNumCalcs1Dim();
    }

    @Override
    public int getThisBatchStart(){
        // Checks the stored counts, not the do2Way/do3Way flags; for example, 0 three-way and 5
        // two-way calcs return next2WayStart.
        if (basicParams.getNumCalcs3Dim() > 0)
            return next3WayStart;
        if (basicParams.getNumCalcs2Dim() > 0)
            return next2WayStart;

        return next1WayStart;
    }

    @Override
    public void prepCalc() {
        final IdentifierTables identifierTables =
                basicParams.cr.getTreeGlobalsCacheCurrent().getIdentifierTables();
        // Needs basicParams.cr to be set, as the processor constructor does. sampleSize takes the
        // raw 3-way count, while sampleVOISize is zero when 3-way is off.
        identifierTables.trialSize.setValueRawInt(basicParams.trialSize());
        identifierTables.sampleSize.setValueRawInt(basicParams.getNumCalcs3Dim());
        identifierTables.sampleVOISize.setValueRawInt(getNumCalcs3Dim());
        identifierTables.parallelTrialMCOutputSize.setValueRawInt(0);


    }

    public int numTrials(){
        return basicParams.getNumTrials();
    }

    @Override
    public boolean isError() {
        return basicParams.cr.isError();
    }

    @Override
    public CalculationErrorData getErrorMessage() {
        return  basicParams.cr.getErrorData();
    }

    public SensitivityBasicUserParams getBasicParams() {
        return basicParams;
    }

    public void setNext3WayStart(int next3WayStart) {
        this.next3WayStart = next3WayStart;
    }

    public int getNext3WayStart() {
        return next3WayStart;
    }

    public void setNext2WayStart(int next2WayStart) {
        this.next2WayStart = next2WayStart;
    }

    public int getNext2WayStart() {
        return next2WayStart;
    }

    public void setNext1WayStart(int next1WayStart) {
        this.next1WayStart = next1WayStart;
    }

    public int getNext1WayStart() {
        return next1WayStart;
    }


}
