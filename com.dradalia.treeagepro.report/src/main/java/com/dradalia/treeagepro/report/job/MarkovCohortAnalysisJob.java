/*
 * Runs a Markov cohort analysis on the first selected node. The analysis builds a
 * MarkovCohortOutput, which holds the results and error data, and stores it in the data provider
 * parameters together with the extra-attribute count. There is no analysis observer. getErrorData,
 * isError, getTempDatabase and prepareGC all work through markovCohortOutput, which exists only
 * once evaluate has run inside runAnalysis. The extended-report flag in the report design
 * parameters picks both the analysis subtype and the output mode.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortDataManager;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class MarkovCohortAnalysisJob extends TreeNodeAnalysisJob {
    /**
     * A report design parameter key. Only a Boolean TRUE value turns the extended report on, so a
     * missing key or any other value means off.
     */
    public static final String EXTENDED_REPORT = "extendedReport";

    /**
     * Used to hold the data for generation of the extended and table reports.
     */
    private MarkovCohortOutput markovCohortOutput;

    protected static final String TO = "to";
    protected static final String FROM = "from";

    /**
     * A simple parameters object which contains the selected node and analysis type
     */
    private SimpleParams params;

    public MarkovCohortAnalysisJob(AnalysisReportInput input) {
        super(input, Messages.cmd_MarkovCohortAnalysisJob_MarkovCohortAnalysis);
    }

    /**
     * run the analysis job
     */
    @Override
    public void runAnalysis(IProgressMonitor monitor) throws Exception {
        // The cohort run is reported as single-threaded to the console hook.
        setupCalcConsole(1);
        // The task is opened with 120 units, from getTotalWorkUnits.
        monitor.beginTask(Messages.cmd_MarkovCohortAnalysisJob_RunningMarkovCohortAnalysis, getTotalWorkUnits());
        monitor.subTask(Messages.AnalysisJob_subtask_init);

        //get analysis parameters
        params = getAnalysisParams();
        params.setMonitor(monitor);

        //get report parameters
        ReportParameters requestParams = getReportDataContext().getReportParameters();

        //Put report designer parameters, such as WCC and extended report, into params so they are accessible via simulation
        Map<String, Object> reportParams = requestParams.getReportDesignParameters();
        // Report design values overwrite option entries that have the same key.
        params.getOptions().putAll(reportParams);

        monitor.subTask(Messages.AnalysisJob_subtask_calculate);

        evaluate();

        monitor.worked(1);
        monitor.subTask(Messages.AnalysisJob_subtask_timer);

    }

    private void evaluate() {
        ConsoleManager.getInstance().getCalcConsole().write(Messages.cmd_MarkovCohortAnalysisJob_MarkovAnalysis, true);

        // params must already be set, because runAnalysis assigns it just before calling evaluate.
        AnalysisNode selectedNode = params.getSelection().get(0);
        ReportParameters requestParams = getReportDataContext().getReportParameters();
        Map<String, Object> reportParams = requestParams.getReportDesignParameters();

        boolean extendedReport = Boolean.TRUE.equals(reportParams.get(EXTENDED_REPORT));
        boolean wcc = Boolean.TRUE.equals(reportParams.get("wccEnabled"));

        // The output is built here, so nothing that reads markovCohortOutput can run before this
        // line.
        markovCohortOutput = new MarkovCohortOutput(selectedNode, extendedReport, params);

        // Add our output object to the request params
        requestParams.getDataProviderParameters().put(MarkovCohortOutput.PACKAGED_REPORT_KEY, markovCohortOutput);

        // Add the extra attribute setting to the request parameters
        int outputExtra = markovCohortOutput.getTreeCalculationPrefs().getReportExtraAttributes();

        // Stored as an int under "extraPayoffs", taken from the output's tree calculation
        // preferences.
        requestParams.getDataProviderParameters().put("extraPayoffs", outputExtra);

        //If our wcc flag is true, update the usage dialog's stats
        if (wcc) {
            // Runs only when "wccEnabled" is exactly Boolean TRUE.
            UsageHelper.setUsed(7);
        }
        MarkovStructuralUtil.addMarkovPartSAInfo(requestParams, selectedNode.getTreeNodeMaster());
    }

    @Override
    protected SimpleParams getAnalysisParams() {
        // Only the primary selection is taken from the parent's parameters. The returned object is
        // new, with a Markov or extended Markov subtype chosen from the same flag evaluate reads.
        SimpleParams simpleParams = (SimpleParams) super.getAnalysisParams();
        AnalysisNode selectedNode = simpleParams.getPrimarySelection();
        ReportParameters requestParams = getReportDataContext().getReportParameters();
        Map<String, Object> reportParams = requestParams.getReportDesignParameters();

        boolean extendedReport = Boolean.TRUE.equals(reportParams.get(EXTENDED_REPORT));
        return new SimpleParams(selectedNode, extendedReport ? StoredAnalysisPrefs.AnalysisSubtype.MARKOV_EXTENDED : StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
    }

    private int getTotalWorkUnits() {
        // 5 times 24 gives 120 work units.
        return 5 * 24;
    }

    @Override
    public CalculationErrorData getErrorData() {
        // Returns null until evaluate has created the output, so the base run() skips its
        // error-data step for early failures.
        return markovCohortOutput == null ? null : markovCohortOutput.getErrorData();
    }

    @Override
    public boolean isError() {
        return markovCohortOutput.getErrorData().isError();
    }

    @Override
    public DatabaseManager getTempDatabase(ReportParameters parameters, IProgressMonitor monitor) {
        try {
            // Any failure while creating tables or updating parameters is logged and turned into
            // null, so storeData skips recording a database path.
            MarkovCohortDataManager mgr = markovCohortOutput.getTemporaryDatabase();
            mgr.createTables(parameters);
            mgr.updateParameters(parameters);
            return mgr;
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    @Override
    public void prepareGC( boolean endOfCalcs) {
        // The base hook runs only at the end of the calculation. The output's own cleanup runs on
        // both calls, from run's finally with true and from storeData's finally with false.
        if( endOfCalcs) {
            super.prepareGC( endOfCalcs);
        }
        markovCohortOutput.prepareGC();
    }
}
