/*
 * Runs an N-way sensitivity analysis by microsimulation instead of a single analysis. For each row
 * of the index matrix it picks one value per input variable, runs a separate Monte Carlo job with
 * those values pushed into the model, and stores that job's aggregate payoffs in the matching EVs
 * entry. The constructor builds both matrices up front so results fill in place. Each job is
 * joined before the next one starts, so the jobs run in sequence. Errors end the loop with a
 * cancel status, reported in the same way as the parent job.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.sensitivity.EVs;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityNWayAnalysis;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class SensitivityNWayMicrosimAnalysisJob extends SensitivityNWayAnalysisJob {
    private boolean isCE = false;

    /**
     * Trials per Monte Carlo run; setNumTrials must be called before the job runs, because each
     * combination reads this value when its parameters are built.
     */
    private int trials = 10;
    /**
     * Memoized so the document proxy is fetched once, on first use, and shared by the parameters
     * of every combination.
     */
    private final Supplier<TreeDocumentProxy> treeDocumentProxySupplier = Suppliers.memoize(() -> TreeDocumentProxy.getAdapter(treeDoc));

    public SensitivityNWayMicrosimAnalysisJob(TreeDocument treeDoc, Map<String, List<Double>> inputValues) {
        super(treeDoc, inputValues);
        isCE = TreePreferencesRegistry.getTreePreferences(treeDoc).isCostEffectivenessCalcMethod();
        // The value count passed to permute comes only from the first map entry, and an empty
        // input map makes next() throw NoSuchElementException.
        indexMatrix = MathUtils.permute(inputValues.values().iterator().next().size(), inputValues.size());
        // One EVs per index row, so row i of the index matrix and entry i here refer to the same
        // combination.
        valuesMatrix = new EVs[indexMatrix.length];
        final int strategies = getStrategies().size();
        // The largest payoff number sizes each EVs so that fillEVs can store payoff n at slot n-1;
        // an empty payoff list makes Collections.max throw.
        final int payoffs = Collections.max(TreePreferencesUtils.getPayoffs(treeDoc));
        for (int i = 0; i < valuesMatrix.length; i++) {
            valuesMatrix[i] = new EVs(strategies, payoffs);
        }
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        try {
            monitor.beginTask("Sensitivity Microsimulation Analysis with " + inputValues.size() + " inputs", indexMatrix.length);
            // Column j of each index row selects a value from the list of the j-th key in the
            // map's iteration order; e.g. index row {1, 0} with keys x and y takes the second
            // value of x and the first value of y.
            final List<String> inputVariables = Lists.newArrayList(inputValues.keySet());
            for (int i = 0; i < indexMatrix.length; i++) {
                // This shadows the field, which the inner loop reaches through this.inputValues.
                List<Double> inputValues = Lists.newArrayList();
                for (int j = 0; j < indexMatrix[i].length; j++) {
                    String inputVariable = inputVariables.get(j);
                    inputValues.add(this.inputValues.get(inputVariable).get(indexMatrix[i][j]));
                }

                // run model according to input variables and values

                final MonteCarloAnalysisJob monteCarloJob = getAnalysisJob(isCE(), getAnalysisParameters(), (calcReq, analysisNode) ->
                    SensitivityNWayAnalysis.pushIntoVariable(analysisNode, calcReq, inputVariables, inputValues), valuesMatrix[i]);

                // Scheduling and then joining runs the combinations strictly one at a time, and
                // the results reach valuesMatrix[i] through the job's own hooks.
                monteCarloJob.schedule();
                monteCarloJob.join();
                // A calculation error becomes a RuntimeException so that the catch below shows its
                // details, while a non-OK result without the error flag cancels quietly.
                if (monteCarloJob.isError()) {
                    throw new RuntimeException(monteCarloJob.getErrorData().getErrorDetails());
                }
                if (!monteCarloJob.getResult().isOK()) {
                    return Status.CANCEL_STATUS;
                }
                // Cancellation is checked once per finished combination, so it takes effect only
                // after the current Monte Carlo job ends.
                if (monitor.isCanceled()) return Status.CANCEL_STATUS;
                monitor.worked(1);
            }
        }
        catch (final Exception ex) {
            monitor.setCanceled(true);
            DialogApplicationUtilities.errorDialog(
                "Sensitivity Analysis Error",
                ex instanceof RuntimeException ? ex.getMessage()
                    : "Sensitivity Analysis failed");

            ConsoleManager.getInstance().getReportConsole()
                .write("Sensitivity Analysis Error: " + ex.getMessage(), true);
            LoggingUtil.getLog().error("", ex);
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * Builds fresh report input for one combination: simple parameters on the proxy's root node
     * and a Monte Carlo setup with the configured trial count, run serially without dynamic trials
     * or summed trial sets. Willingness to pay is set to 0 and time reporting is disabled.
     */
    private AnalysisReportEditorInput getAnalysisParameters() {
        final TreeDocumentProxy treeDocProxy = treeDocumentProxySupplier.get();

        final SimpleParams simpleParams = new SimpleParams(treeDocProxy.getRootAnalysisNode());
        final AnalysisReportEditorInput reportDataContext = new AnalysisReportEditorInput(simpleParams,
            "montecarlo-summary-text", 0L);

        final MCSamplingParameters mcParams = new MCSamplingParameters();
        mcParams.setNumSamples(0);
        mcParams.setNumTrials(trials);
        mcParams.setNumInnerSamples(0);
        mcParams.setDynamicTrials(false);
        mcParams.setRunInParallel(false);
        mcParams.setSumTrialSets(false);

        final ReportParameters reportParameters = mcParams.build(treeDoc.getActiveRootNode());
        reportParameters.putDataProviderParameter("willingnessToPay", 0d);
        reportParameters.putDataProviderParameter("timeReportingDisabled", true);

        reportDataContext.setReportParameters(reportParameters);

        return reportDataContext;
    }

    /**
     * Copies aggregates for each strategy. Active payoff p is read at data index p but stored at
     * its payoff number minus one, so active payoffs [1, 3] fill slots 0 and 2. Extra payoffs use
     * their number minus one for both reading and storing.
     */
    public static void fillEVs(final EVs evs, final MonteCarloOutput monteCarloOutput) {
        final TreePreferencesCache treePrefs = monteCarloOutput.getTreePrefs();
        List<Integer> activePayoffs = TreePreferencesUtils.getActivePayoffs(treePrefs);
        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePrefs);
        for (int s = 0; s < monteCarloOutput.getStrategyCt(); s++) {
            for (int p = 0; p < activePayoffs.size(); p++) {
                double payoffAgg = monteCarloOutput.getData().getAggregateValue(p, s, false);
                evs.setPayoff(s, activePayoffs.get(p) - 1, payoffAgg);
            }
            for (int extraPayoffIx : extraPayoffs) {
                double payoffAgg = monteCarloOutput.getData().getExtraPayoffAggregateValue(
                    extraPayoffIx - 1, s, false
                );
                evs.setPayoff(s, extraPayoffIx - 1, payoffAgg);
            }
        }
    }

    /**
     * Returns an unscheduled Monte Carlo job tied to one combination: prepareVariables is applied
     * while variables are set up, and evs receives the results once the job finishes.
     */
    private static MonteCarloAnalysisJob getAnalysisJob(boolean isCE, final AnalysisReportEditorInput reportDataContext,
        BiConsumer<AnalysisBase.CalcRequirements, AnalysisNode> prepareVariables, EVs evs) {
        final MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(reportDataContext) {

            {
                // Not a user job; progress is reported through the outer job's monitor instead.
                setUser(false);
            }

            public IStatus checkCalculationErrors(final CalculationErrorData calculationErrorData) {
                // A reported calculation error is logged and turns the status into cancel, while a
                // null or error-free result passes.
                if (calculationErrorData != null && calculationErrorData.isError()) {
                    LoggingUtil.getLog().error(calculationErrorData.getErrorDetails());
                    return Status.CANCEL_STATUS;
                }

                return Status.OK_STATUS;
            }

            protected void setupCalcConsole(final int result) {
                ConsoleCustomizer.setupCalcConsole(Optional.of(result));
                title();
            }

            @Override
            protected void setupVariables() {
                // After the base setup, the values are pushed into the base requirements and into
                // each entry of calcReqArray when it exists, so every requirements set the
                // analysis holds sees the same inputs.
                super.setupVariables();
                final MonteCarlo analysis = (MonteCarlo) getAnalysisObserver().getAnalysis();
                AnalysisBase.CalcRequirements baseCalcReq = analysis.getAnalysisMaster().getBaseCalcReq();
                prepareVariables.accept(baseCalcReq, analysis.getAnalysisNode());
                if (analysis.getAnalysisMaster().calcReqArray != null) {
                    for (AnalysisBase.CalcRequirements calcReq : analysis.getAnalysisMaster().calcReqArray) {
                        prepareVariables.accept(calcReq, analysis.getAnalysisNode());
                    }
                }
            }

            @Override public void storeData(final IProgressMonitor monitor, final ReportParameters reportParameters) {
                final MonteCarlo analysis = (MonteCarlo) getAnalysisObserver().getAnalysis();

                // The monitor and report parameters are not read here; only the finished
                // analysis's output is copied into evs.
                fillEVs(evs, analysis.getMonteCarloOutput());

            }
        };
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override public void done(final IJobChangeEvent event) {
                MonteCarloAnalysisJob monteCarloJob = (MonteCarloAnalysisJob) event.getJob();
                // On failure only the error details are logged; otherwise the results are stored
                // with a NullProgressMonitor, and clear runs in both cases once the job is done.
                if (!event.getResult().isOK() || monteCarloJob.isError()) {
                    LoggingUtil.getLog().error("Error during Sensitivity Microsimulation Analysis", monteCarloJob.getErrorData().getErrorDetails());
                }
                else {
                    monteCarloJob.storeData(new NullProgressMonitor(), reportDataContext.getReportParameters());
                }
                monteCarloJob.clear();
            }
        });
        return job;
    }

    public void setNumTrials(final int trials) {
        this.trials = trials;
    }

    /**
     * Set from the tree preferences in the constructor, and true when the document uses the
     * cost-effectiveness calculation method.
     */
    public boolean isCE() {
        return isCE;
    }
}
