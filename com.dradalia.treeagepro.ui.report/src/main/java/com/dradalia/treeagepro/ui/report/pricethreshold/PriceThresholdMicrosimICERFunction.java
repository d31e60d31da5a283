/*
 * Computes the ICER between two named strategies by running a full microsimulation on each call.
 * calculate wraps the analysis node in a report input, resolves both strategy names to child
 * indexes and schedules a PriceThresholdMicrosimAnalysisJob, which applies the caller's
 * prepareVariables to every calc requirements set before simulating. When the job ends without
 * error, a listener calls storeData, which reads aggregate cost and effectiveness for the two
 * strategies and keeps their ratio. calculate blocks on join, then returns that value or throws.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

final class PriceThresholdMicrosimICERFunction implements PriceThresholdAnalysis.PriceThresholdICERFunction {
    private final DecisionAnalysisNode analysisNode;
    private final PriceThresholdPreferences pricePrefs;
    /**
     * Applied to each job's input as its report parameters.
     */
    private final ReportParameters microsimParams;

    public PriceThresholdMicrosimICERFunction(DecisionAnalysisNode analysisNode, PriceThresholdPreferences pricePrefs, ReportParameters microsimParams) {
        this.analysisNode = analysisNode;
        this.pricePrefs = pricePrefs;
        this.microsimParams = microsimParams;
    }

    @Override
    public double calculate(BiConsumer<AnalysisBase.CalcRequirements, AnalysisNode> prepareVariables) {
        // A new input on each call, so every calculation runs as a separate job with the same
        // microsimulation parameters.
        AnalysisReportEditorInput input = new AnalysisReportEditorInput(new SimpleParams(analysisNode), "montecarlo-summary-text", 0L);
        input.setReportParameters(microsimParams);

        int strategy1 = getStrategyIndex(analysisNode, pricePrefs.getStrategy1());
        int strategy2 = getStrategyIndex(analysisNode, pricePrefs.getStrategy2());

        // The strategies are passed as positions among the decision node's children.
        PriceThresholdMicrosimAnalysisJob job = new PriceThresholdMicrosimAnalysisJob(input, prepareVariables, strategy1, strategy2);

        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                MonteCarloAnalysisJob job = (MonteCarloAnalysisJob) event.getJob();
                if (event.getResult().isOK() && !(job.isError())) {
                    // The ICER is stored only for runs with an OK result and no error flag;
                    // otherwise the job's field keeps its default of 0.
                    job.storeData(new NullProgressMonitor(), input.getReportParameters());
                }

                // Runs whatever the outcome, after any storing.
                job.clear();
            }
        });

        job.schedule();
        try {
            // join blocks the calling thread until the job ends, which makes calculate
            // synchronous.
            job.join();
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked because calculate declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }

        // An error flag takes precedence and is reported with its details.
        if (job.isError()) {
            throw new RuntimeException(job.getErrorData().getErrorDetails());
        }

        // A non-OK result without an error flag, such as a cancel status, is reported as
        // cancellation.
        if (!job.getResult().isOK()) {
            throw new RuntimeException("Microsimulation job cancelled");
        }

        return job.getICER();
    }

    private static int getStrategyIndex(DecisionAnalysisNode analysisNode, String strategyName) {
        // The first child whose tree node name ID equals the name is used; a missing strategy
        // fails with a RuntimeException naming it.
        IAnalysisNodeProxy strategyNode = analysisNode
                .getKids()
                .stream()
                .filter(n -> n.getTreeNodeMaster().getNameID().equals(strategyName))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Couldn't find strategy ".concat(strategyName)));

        // indexOf locates the proxy just matched, giving its position among the children.
        return analysisNode.getKids().indexOf(strategyNode);
    }

    /**
     * A modification of {@link MonteCarloAnalysisJob}, which, instead of displaying full results, only allows calculating ICER
     */
    private static final class PriceThresholdMicrosimAnalysisJob extends MonteCarloAnalysisJob {
        private final BiConsumer<AnalysisBase.CalcRequirements, AnalysisNode> prepareVariables;
        private final int strategy1;
        private final int strategy2;
        /**
         * Filled by storeData; 0 until then.
         */
        private double icer;

        private PriceThresholdMicrosimAnalysisJob(AnalysisReportInput input, BiConsumer<AnalysisBase.CalcRequirements, AnalysisNode> prepareVariables, int strategy1, int strategy2) {
            super(input);
            this.prepareVariables = prepareVariables;
            this.strategy1 = strategy1;
            this.strategy2 = strategy2;
            // setUser(false) makes this an Eclipse system job, so no progress dialog is opened for
            // it.
            setUser(false);
        }

        public IStatus checkCalculationErrors(CalculationErrorData errorData) {
            // A calculation error yields a cancel status rather than an error status.
            return errorData != null && errorData.isError()
                    ? Status.CANCEL_STATUS
                    : Status.OK_STATUS;
        }

        protected void setupCalcConsole(int calcLevel) {
            ConsoleCustomizer.setupCalcConsole(Optional.of(calcLevel));
            title();
        }

        @Override
        protected void setupVariables() {
            // prepare base set
            final MonteCarlo monteCarlo = (MonteCarlo) getAnalysisObserver().getAnalysis();
            // The base set is prepared first, then each extra set in calcReqArray, which may be
            // null.
            prepareVariables.accept(monteCarlo.getAnalysisMaster().getBaseCalcReq(), monteCarlo.getAnalysisNode());
            // then prepare each additional calc requirements set
            if (monteCarlo.getAnalysisMaster().calcReqArray != null)
                for (AnalysisBase.CalcRequirements calcReq : monteCarlo.getAnalysisMaster().calcReqArray)
                    prepareVariables.accept(calcReq, monteCarlo.getAnalysisNode());
        }

        @Override
        public void storeData(IProgressMonitor monitor, ReportParameters reportParameters) {
            MonteCarlo monteCarlo = (MonteCarlo) getAnalysisObserver().getAnalysis();
            MonteCarloOutputRawData data = monteCarlo.getMonteCarloOutput().getData();

            // Aggregate cost and effectiveness are read for each strategy index from the Monte
            // Carlo output.
            double cost1 = data.getAggregateValue(SensitivityOutput.costIndex, strategy1, false);
            double cost2 = data.getAggregateValue(SensitivityOutput.costIndex, strategy2, false);

            double eff1 = data.getAggregateValue(SensitivityOutput.effIndex, strategy1, false);
            double eff2 = data.getAggregateValue(SensitivityOutput.effIndex, strategy2, false);

            double icer;
            // Equal effectiveness gives 0 instead of a division by zero.
            if (eff1 == eff2) {
                icer = 0;
            } else {
                // Costs 1500 and 1000 with effectiveness 3 and 2 give (1500 - 1000) / (3 - 2) =
                // 500.
                icer = (cost1 - cost2) / (eff1 - eff2);
            }

            this.icer = icer;
        }

        double getICER() {
            return icer;
        }
    }
}
