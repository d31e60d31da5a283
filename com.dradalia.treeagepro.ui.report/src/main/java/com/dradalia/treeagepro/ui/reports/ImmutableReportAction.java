/*
 * Running it asks the subclass for parameters and builds an analysis report input for the fixed
 * report id. The parameters are copied into both the design and data-provider maps, the subclass
 * may then adjust the input, and the editor is opened.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;

/**
 * Action that opens one of the standard DradaLiaPro reports. When the report is opened, selected report
 * parameters are also supplied.
 *
 */
public abstract class ImmutableReportAction extends Action implements IReportAction {

    private final String reportId;
    private final ReportHelper helper;

    public ImmutableReportAction(String text, String reportId, ReportHelper helper) {
        super();
        setText(text);
        // Both the id and the helper are required, so a null fails at construction rather than at
        // run.
        this.reportId = Objects.requireNonNull(reportId);
        this.helper = Objects.requireNonNull(helper);
    }

    @Override
    public String getReportId() {
        return reportId;
    }

    /**
     * Returning null cancels the run, and no editor opens.
     */
    protected abstract Map<String, Object> getReportParameters();

    /**
     * Called after the parameters are copied and before the editor opens; empty by default.
     */
    protected void postRunHook(AnalysisReportEditorInput input) {

    }

    @Override
    public void run() {
        final Map<String, Object> reportParameters = getReportParameters();
        if (reportParameters != null) {
            final AnalysisReportEditorInput input = ReportAction.createAnalysisReportEditorInput(helper, reportId);
            // Supplied parameters override any report design or data provider parameters
            input.getReportParameters().getReportDesignParameters().putAll(reportParameters);
            input.getReportParameters().getDataProviderParameters().putAll(reportParameters);

            postRunHook(input);
            try {
                ReportEditorFactory.openReportEditor(null, input);
            } catch (PartInitException e) {
                // A failure to open the editor surfaces as an unchecked exception, since run
                // cannot throw checked ones.
                throw new RuntimeException(e);
            }
        }
    }
}
