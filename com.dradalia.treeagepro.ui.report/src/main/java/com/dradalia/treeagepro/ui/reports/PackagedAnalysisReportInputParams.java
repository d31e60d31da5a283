/*
 * Adapts a packaged report editor input into analysis report parameters by passing requests for
 * tree preferences, report name and model name to that input, so each call returns whatever the
 * input currently gives.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

public class PackagedAnalysisReportInputParams extends AnalysisReportInputParams {

    private final PackagedReportEditorInput editorInput;

    public PackagedAnalysisReportInputParams(PackagedReportEditorInput editorInput) {
        this.editorInput = editorInput;
    }

    @Override
    public TreePreferencesCache getTreePreferencesCache() {
        return editorInput.getTreePreferences();
    }

    public String getName() {
        return editorInput.getName();
    }

    public String getModelName() {
        return editorInput.getModelName();
    }
}
