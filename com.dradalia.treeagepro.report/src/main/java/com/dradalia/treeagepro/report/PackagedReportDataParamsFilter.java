/*
 * Converts analysis output objects to and from a storable form inside a report's data-provider
 * parameters. filterOutputParameters looks for Monte Carlo, sensitivity and Markov outputs. For
 * each one found, it writes the output's state into the same map with saveParams, records the
 * output's hashCode under "uid", and replaces the object with that type's packaged report name.
 * filterInputParameters reverses this: for each type whose key has a value, it creates a fresh
 * output object and loads it from the map. The two methods work as a pair through each type's
 * PACKAGED_REPORT_KEY entry.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;

import java.util.Map;

public final class PackagedReportDataParamsFilter implements IPackagedReportFilterItem.IPackagedReportFilter {
    public void filterInputParameters(ReportParameters reportParameters) {
        Map<String, Object> dataProviderParameters = reportParameters.getDataProviderParameters();
        //
        // If monte carlo data is packaged ...
        //
        Object reportInfoMC = dataProviderParameters.get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
        // Any non-null value under the key counts as packaged data; the stored name itself is not
        // checked.
        if (reportInfoMC != null) {
            // Make a new output object and load it from the stored parameters
            MonteCarloOutput source = new MonteCarloOutput();
            // The new object replaces the stored name under the key before loading, so later
            // readers of this key get an output object. The object also passes itself to
            // loadParams as the target.
            dataProviderParameters.put(MonteCarloBaseOutput.PACKAGED_REPORT_KEY, source);
            source.loadParams(source, dataProviderParameters);
        }
        //
        // Same deal, except for Sensitivity ...
        //
        Object reportInfoSE = dataProviderParameters.get(SensitivityOutput.PACKAGED_REPORT_KEY);
        if (reportInfoSE != null) {
            SensitivityOutput source = new SensitivityOutput();
            dataProviderParameters.put(SensitivityOutput.PACKAGED_REPORT_KEY, source);
            source.loadParams(source, dataProviderParameters);
        }
        //
        // And for Markov
        //
        Object reportInfoMA = dataProviderParameters.get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        if (reportInfoMA != null) {
            MarkovCohortOutput source = new MarkovCohortOutput();
            dataProviderParameters.put(MarkovCohortOutput.PACKAGED_REPORT_KEY, source);
            source.loadParams(source, dataProviderParameters);
        }
    }
    @Override
    public void filterOutputParameters(ReportParameters reportParameters) {
        Map<String, Object> dataProviderParameters = reportParameters.getDataProviderParameters();
        //
        // If monte carlo data is present, save its params and replace it by the
        // packaged report name.
        //
        MonteCarloOutput source = MonteCarloOutput.getFromReportParameters(reportParameters);
        if (source != null) {
            // All three types write to the same "uid" key. When several outputs are present, the
            // last one written wins, in the order Monte Carlo, then sensitivity, then Markov.
            dataProviderParameters.put("uid", source.hashCode());
            source.saveParams(dataProviderParameters);
            // Replacing the object with a name is what lets filterInputParameters find this entry
            // later and rebuild the output.
            dataProviderParameters.put(MonteCarloBaseOutput.PACKAGED_REPORT_KEY, MonteCarloOutput.PACKAGED_REPORT_NAME);
        }
        //
        // Same treatment for Sensitivity ...
        //
        SensitivityOutput sourceSE = (SensitivityOutput) dataProviderParameters.get(SensitivityOutput.PACKAGED_REPORT_KEY);
        if (sourceSE != null) {
            dataProviderParameters.put("uid", sourceSE.hashCode());
            sourceSE.saveParams(dataProviderParameters);
            dataProviderParameters.put(SensitivityOutput.PACKAGED_REPORT_KEY, SensitivityOutput.PACKAGED_REPORT_NAME);
        }
        //
        // And for Markov
        //
        MarkovCohortOutput sourceMA = (MarkovCohortOutput) dataProviderParameters.get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        if (sourceMA != null) {
            dataProviderParameters.put("uid", sourceMA.hashCode());
            sourceMA.saveParams(dataProviderParameters);
            dataProviderParameters.put(MarkovCohortOutput.PACKAGED_REPORT_KEY, MarkovCohortOutput.PACKAGED_REPORT_NAME);
        }
    }
}
