/*
 * Base for jobs run by a DistributedAnalysis. It holds the analysis node, the report parameters
 * and the owning DistributedAnalysis given at construction, and subclasses implement run to do the
 * work. The node and parameters can be replaced later through setters, but the owner cannot.
 */
package com.dradalia.treeagepro.analysis.remote;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.report.ReportParameters;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class DistributedAnalysisJob extends Job {

    private AnalysisNode node;
    private ReportParameters reportParameters;
    private DistributedAnalysis distributedAnalysis;

    public DistributedAnalysisJob(String name, DistributedAnalysis distributedAnalysis, AnalysisNode node, ReportParameters reportParameters) {
        super(name);
        this.distributedAnalysis = distributedAnalysis;
        this.node = node;
        this.reportParameters = reportParameters;
    }

    /**
     * Declared public so that DistributedAnalysis can call it directly instead of scheduling the
     * job.
     */
    public abstract IStatus run(IProgressMonitor monitor);

    public void setNode(AnalysisNode node) {
        this.node = node;
    }

    public AnalysisNode getNode() {
        return node;
    }

    public void setReportParameters(ReportParameters reportParameters) {
        this.reportParameters = reportParameters;
    }

    public ReportParameters getReportParameters() {
        return reportParameters;
    }

    public DistributedAnalysis getDistributedAnalysis() {
        return distributedAnalysis;
    }

}
