/*
 * Swaps report data providers in and out of a report's data-provider parameter map by key. It
 * checks the Monte Carlo key first, then sensitivity, then Markov cohort, and acts only on the
 * first key found. filterInputParameters replaces any non-null value under that key with a new
 * output object and has that object load itself from the map. filterOutputParameters has the
 * stored object save itself into the map and then puts the report name string back under the key,
 * so the output side expects the key to hold the object that the input side placed there.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.Map;

public final class PackagedReportDataParamsFilter implements IPackagedReportFilterItem.IPackagedReportFilter {
    /**
     * Replaces the first known packaged report entry with a new data provider
     * and runs its <code>load</code> method to fill data.
     */
    @Override
    public void filterInputParameters(final ReportParameters reportParameters) {
        final Map<String, Object> parameters = reportParameters.getDataProviderParameters();

        // Only one provider is set up even when several keys are present, so the order of these
        // checks decides which provider wins.
        if (parameters.get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY) != null) {
            final MonteCarloOutput monteCarloOutput = new MonteCarloOutput();
            // The new object is stored before loadParams runs, so the map already refers to it
            // while it loads.
            parameters.put(MonteCarloBaseOutput.PACKAGED_REPORT_KEY, monteCarloOutput);
            monteCarloOutput.loadParams(monteCarloOutput, parameters);
        } else if (parameters.get(SensitivityOutput.PACKAGED_REPORT_KEY) != null) {
            final SensitivityOutput sensitivityOutput = new SensitivityOutput();
            parameters.put(SensitivityOutput.PACKAGED_REPORT_KEY, sensitivityOutput);
            sensitivityOutput.loadParams(sensitivityOutput, parameters);
        } else if (parameters.get(MarkovCohortOutput.PACKAGED_REPORT_KEY) != null) {
            final MarkovCohortOutput markovCohortOutput = new MarkovCohortOutput();
            parameters.put(MarkovCohortOutput.PACKAGED_REPORT_KEY, markovCohortOutput);
            markovCohortOutput.loadParams(markovCohortOutput, parameters);
        }
    }

    /**
     * Runs the <code>save</code> method of the first known report data provider
     * found to dump output to the parameters hash.
     */
    @Override
    public void filterOutputParameters(final ReportParameters parameters) {
        final Map<String, Object> params = parameters.getDataProviderParameters();

        final MonteCarloBaseOutput mcOutput = (MonteCarloBaseOutput) params.get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
        if (mcOutput != null) {
            // uid is the provider's hashCode, written before saveParams so it sits in the map
            // beside the saved values.
            params.put("uid", mcOutput.hashCode()); //$NON-NLS-1$
            mcOutput.saveParams(params);
            // Putting the report name back in place of the object leaves a non-null value under
            // the key, so a later filterInputParameters rebuilds the provider from it.
            params.put(MonteCarloBaseOutput.PACKAGED_REPORT_KEY, MonteCarloOutput.PACKAGED_REPORT_NAME);
            return;
        }

        final SensitivityOutput senOutput = (SensitivityOutput) params.get(SensitivityOutput.PACKAGED_REPORT_KEY);
        if (senOutput != null) {
            params.put("uid", senOutput.hashCode()); //$NON-NLS-1$
            senOutput.saveParams(params);
            params.put(SensitivityOutput.PACKAGED_REPORT_KEY, SensitivityOutput.PACKAGED_REPORT_NAME);
            return;
        }

        final MarkovCohortOutput marOutput = (MarkovCohortOutput) params.get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        if (marOutput != null) {
            params.put("uid", marOutput.hashCode()); //$NON-NLS-1$
            marOutput.saveParams(params);
            params.put(MarkovCohortOutput.PACKAGED_REPORT_KEY, MarkovCohortOutput.PACKAGED_REPORT_NAME);
            return;
        }
    }
}
