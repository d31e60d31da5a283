/*
 * Prepares the database behind the Monte Carlo time "All Data" text report. When no design
 * parameters are given, getDialog supplies a parameters dialog built from the trial, sample and
 * strategy counts. When they are given, it copies them into the new report parameters and returns
 * null. transformReportData then reads the start and end ranges and the enabled strategies from
 * the target's design parameters. It fills the new database through
 * TimeReportHelper.prepareVariColTable and copies the Nodes table across from the current one.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloTimeAllDataParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.Map;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to build All Data Reports.
 */
public class MonteCarloTimeAllDataAction extends MonteCarloTimeDataAction {
    /**
     * Strategy info keyed by integer; the dialog receives the whole map, while the superclass only
     * gets its size.
     */
    private final Map<Integer, NodeInfo> strategies;
    /**
     * When present, these values take the place of user input from the dialog.
     */
    private final Optional<Map<String, Object>> designParameters;

    public MonteCarloTimeAllDataAction(IWorkbenchPage page, String id, IReportContextEditorInput<AnalysisParams> input,
                                       int numTrials, int numSamples, int numInnerSamples,
                                       Map<Integer, NodeInfo> strategies,
                                       Optional<Map<String, Object>> designParameters) {
        // The strategy count passed on is strategies.size(), so a map with 3 entries yields
        // numStrategies 3.
        super(page, id, "montecarlo-time-text", input, numTrials, numSamples, numInnerSamples, strategies.size());
        this.designParameters = designParameters;
        this.strategies = strategies;
    }

    public MonteCarloTimeAllDataAction(IWorkbenchPage page, String id, IReportContextEditorInput<AnalysisParams> input,
                                       int numTrials, int numSamples, int numInnerSamples,
                                       Map<Integer, NodeInfo> strategies) {
        this(page, id, input, numTrials, numSamples, numInnerSamples, strategies, Optional.empty());
    }

    @Override
    protected ReportParametersDialog getDialog() {
        if (designParameters.isEmpty()) {
            return new MonteCarloTimeAllDataParametersDialog(numTrials, numVOISamples, numInnerSamples, strategies);
        }
        // putAll overwrites any keys of the same name already in the new parameters.
        getNewParameters().getReportDesignParameters().putAll(designParameters.get());
        return null;
    }

    @Override
    protected boolean transformReportData() throws Exception {
        Map<String, Object> map = targetEditorInput.getReportParameters().getReportDesignParameters();
        // Each range value is unboxed, so a missing key throws NullPointerException and a
        // non-Integer value throws ClassCastException.
        int startTrial = (Integer) map.get("startTrial");
        int startSample = (Integer) map.get("startSample");
        int startVoiSample = (Integer) map.get("startVoiSample");
        int endTrial = (Integer) map.get("endTrial");
        int endSample = (Integer) map.get("endSample");
        int endVoiSample = (Integer) map.get("endVoiSample");
        // This may be null; Optional.ofNullable below turns that into an empty Optional for
        // prepareVariColTable.
        String enabledStrategies = (String) map.get("enabledStrategies");

        TimeReportHelper.prepareVariColTable(getMonteCarloOutput(),
                getCurrentDB(), getNewDB(), doVOI(), doSamples(), numTrials,
                numInnerSamples, numStrategies, startTrial, startSample,
                startVoiSample, endTrial, endSample, endVoiSample,
                Optional.ofNullable(enabledStrategies));
        // Nodes is copied unchanged from the current database into the new one after the time data
        // is prepared.
        DatabaseManager.copyTable(getCurrentDB(), getNewDB(), "Nodes");
        return true;
    }
}
