/*
 * A CSV-export form of the All Data time action: it has no workbench page and an empty id, and it
 * offers a default file name, the "montecarlo-time-text" target report id and the new database for
 * CSVDatabaseReportActionWrapper to read. It never shows a dialog. transformReportData runs the
 * parent's data preparation into the new database and then returns false.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.CSVDatabaseReportActionWrapper;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.Map;

public final class MonteCarloTimeAllDataCSVReportAction extends MonteCarloTimeAllDataAction implements CSVDatabaseReportActionWrapper.Interface {
    public MonteCarloTimeAllDataCSVReportAction(IReportContextEditorInput<AnalysisParams> input, int numTrials, int numSamples,
                                                int numInnerSamples, Map<Integer, NodeInfo> strategies) {
        // No dialog or design parameters are passed, so the parent's optional design parameters
        // are empty.
        super(null, "", input, numTrials, numSamples, numInnerSamples, strategies);
    }

    @Override
    public String getDefaultFilename() {
        return "All Data Patient Tracking Report";
    }

    @Override
    public String getTargetReportId() {
        return "montecarlo-time-text";
    }

    @Override
    public DatabaseManager getManager() {
        return getNewDB();
    }

    @Override
    protected ReportParametersDialog getDialog() {
        // Unlike the parent, this never copies design parameters, so the range keys must already
        // be in the target's design parameters before transformReportData reads them.
        return null;
    }

    @Override
    protected boolean transformReportData() throws Exception {
        super.transformReportData();
        // The parent's true result is discarded; the prepared tables remain in getNewDB(), which
        // getManager() exposes.
        return false;
    }
}
