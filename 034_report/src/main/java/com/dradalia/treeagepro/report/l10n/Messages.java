package com.dradalia.treeagepro.report.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings for the report plugin. NLS fills each public static String field from the
 * bundle key with exactly the same name.
 */
public final class Messages extends NLS {
    /**
     * Base name of the properties bundle. It must match this package and the file name, or no
     * field gets its text.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.report.l10n.Messages"; //$NON-NLS-1$
    
    /**
     * Field names are the bundle keys and must be kept as spelled. Renaming one without its key
     * leaves the field holding NLS's missing-message text.
     */
    public static String cmd_AnalysisJob_analysisError;
    public static String cmd_AnalysisJob_analysisJobDuration;
    public static String cmd_AnalysisJob_analysisSavingDuration;
    public static String cmd_AnalysisJob_SavinfAnalisysResult;
    public static String cmd_AnalysisJob_TemporaryFile;
    public static String cmd_MarkovCohortAnalysisJob_MarkovAnalysis;
    public static String cmd_MarkovCohortAnalysisJob_MarkovCohortAnalysis;
    public static String cmd_MarkovCohortAnalysisJob_RunningMarkovCohortAnalysis;
    public static String cmd_MonteCarloAnalysisJob_ErrorRunningAnalysis;
    public static String cmd_MonteCarloAnalysisJob_MonteCarloAnalysis;
    public static String cmd_MonteCarloAnalysisJob_SimulationError;
    public static String cmd_MonteCarloAnalysisJob_UserCancelledOperation;
    public static String cmd_SensitivityAnalysisJob_ErrorInSensitivityAnalysis;
    public static String cmd_SensitivityAnalysisJob_PerformingAnalysis;
    public static String cmd_SensitivityAnalysisJob_SensitivityAnalysis;
    public static String cmd_TornadoAnalysisJob_TornadoAnalisys;
    public static String cmd_TornadoAnalysisJob_TornadoAnalysisJob;
    public static String dlg_ExportType_tabDelimeterSpreadsheet;
    public static String dlg_ExportType_tabDelimitedText;
    public static String dlg_ThresholdAnalysisJob_ThresholdAnalysis;
    public static String dlg_ThresholdAnalysisJob_ThresholdAnalysisJob;

    public static String ExportType_excel;
    public static String ExportType_html;
    public static String ExportType_pdf;
    public static String ExportType_powerPoint;
    public static String ExportType_word;
    public static String ReportHelper_dirty;
    public static String MonteCarloAnalysisJob_name;
    public static String MonteCarloAnalysisJob_mainTask;
    public static String AnalysisJob_subtask_init;
    public static String AnalysisJob_subtask_calculate;
    public static String AnalysisJob_subtask_errorHandling;
    public static String AnalysisJob_subtask_cancelling;
    public static String AnalysisJob_subtask_timer;
    public static String AnalysisJob_subtask_timerRemain;
    public static String PackagedReportInput_save;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so the class is never instantiated.
     */
    private Messages() {}
}
