/*
 * Runs a sensitivity analysis job whose observer does no computation. When started, the observer
 * wraps the analysis and its basic user parameters in a SensitivityOutput, attaches that output to
 * the analysis, and reports completion at once. Only the observer factory is overridden;
 * everything else comes from SensitivityAnalysisJob.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.report.AnalysisReportInput;

import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;

public class SensitivityMicrosimulationAnalysisJob extends SensitivityAnalysisJob {

    public SensitivityMicrosimulationAnalysisJob(AnalysisReportInput input) {
        super(input, "Sensitivity Microsimulation Analysis Job");
    }

    @Override
    protected SensitivityObserver createSensitivityObserver(SensitivityAnalysis sensitivity) {
        return new SensitivityObserver(sensitivity) {

            //just create SensitivityOutput for report data context
            @Override
            public void go(IProgressMonitor progressMonitor, Observer parent) {

                SensitivityBasicUserParams userParams = sensitivity.getUserParams().getBasic();
                SensitivityOutput output = new SensitivityOutput(sensitivity, null, userParams);
                sensitivity.setSensitivityOutput(output);
                // done() follows setSensitivityOutput, so the output is already attached when
                // completion is signalled.
                done();
            }
        };
    }
}
