/*
 * Wraps an AnalysisParams as the context object of a report input and loads the inherited tree
 * preferences from that params object's preferences cache. Each constructor stores the params
 * before calling setTreePreferences, because that call reads the field. resetTreePreferences asks
 * the params to reset its cache and then loads the result into the base class again.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;

public class AnalysisReportInput extends BaseReportInput<AnalysisParams> {

    private final AnalysisParams params;

    /**
     * May be used to create a report for any given {@link TreeNode}.
     */
    public AnalysisReportInput(TreeNode treeNode, String name, long viewID) {
        // A bare tree node is wrapped in SimpleParams so that it takes the same path as any other
        // params object.
        this(new SimpleParams(treeNode), name, viewID);
    }

    public AnalysisReportInput(AnalysisParams contextObject, String name, long viewID) {
        // The base class gets the params' own name and model name along with the report name.
        super(name, contextObject.getName(), contextObject.getModelName(), viewID);
        this.params = contextObject;
        setTreePreferences();
    }

    public AnalysisReportInput(IReportContextInput<AnalysisParams> origInput, String name) {
        super(origInput, name);
        this.params = origInput.getContextObject();
        setTreePreferences();
    }

    public AnalysisReportInput(IReportContextInput<AnalysisParams> origInput, String name, long viewID) {
        super(origInput, name, viewID);
        this.params = origInput.getContextObject();
        setTreePreferences();
    }

    @Override
    public AnalysisParams getContextObject() {
        return params;
    }

    private void setTreePreferences() {
        super.setTreePreferences(params.getTreePreferencesCache());
    }

    public void resetTreePreferences() {
        params.resetTreePreferencesCache();
        setTreePreferences();
    }

    public void clear() {
        // Only BaseAnalysisParams instances are cleared; other params kinds are left as they are.
        if (params instanceof BaseAnalysisParams) {
            ((BaseAnalysisParams) params).clear();
        }
    }
}
