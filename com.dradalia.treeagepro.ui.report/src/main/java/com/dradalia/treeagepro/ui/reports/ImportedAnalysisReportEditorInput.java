/*
 * Analysis report input whose report id is set after construction rather than passed in; until
 * setReportId is called, getReportId returns null.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

public class ImportedAnalysisReportEditorInput extends AnalysisReportEditorInput {

    private String reportId = null;

    public ImportedAnalysisReportEditorInput(AnalysisParams context, long fileHandle) {
        super(context, null, fileHandle);
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
    
    @Override
    public String getReportId() {
        return reportId;
    }

    /**
     * Preferences are taken from the analysis context object.
     */
    @Override
    public TreePreferencesCache getTreePreferences() {
        return getContextObject().getTreePreferencesCache();
    }
}
