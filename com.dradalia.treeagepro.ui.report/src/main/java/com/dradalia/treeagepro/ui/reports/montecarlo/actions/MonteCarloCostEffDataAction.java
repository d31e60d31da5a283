/*
 * Base for Monte Carlo cost-effectiveness data actions. It holds the shared parameter data, points
 * to the CE main text report, and turns the data-transform step into running the chart each
 * subclass supplies. Before the superclass sets parameters, it makes sure this report's
 * design-parameter entry exists and copies willingness to pay into it under an extended key. After
 * the superclass appends a dialog's design parameters, it copies that dialog's value the same way.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;

public abstract class MonteCarloCostEffDataAction extends MonteCarloDataAction {

    protected MonteCEParametersData data;

    public MonteCarloCostEffDataAction(MonteCEParametersData data, Map<String, Object> providerParam, Map<String, Object> designParam, String text, String report, IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> input) {
        super(providerParam, designParam, text, report, page, input);
        this.data = data;
    }

    @Override
    protected String getMainTextReportID() {
        return "montecarlo-main-text-CE";
    }

    @Override
    final protected boolean transformReportData() {
        try {
            getChart().run();
            return true;
        } catch(Exception ex) {
            LoggingUtil.getLog().error("", ex);
        }
        return false;
    }

    protected abstract MonteCostEffNMBChart getChart();

    @Override
    protected boolean setParameters() {
        // Design parameters are keyed by report id, and each value is a string-to-string map. An
        // absent entry is created and registered so putWtp has a map to write to.
        Map<String, String> params = (Map<String, String>) getNewParameters().getReportDesignParameters().get(getReportId());
        if(params == null){
            params = new HashMap<>();
            getNewParameters().getReportDesignParameters().put(getReportId(), params);
        }
        // Willingness to pay is read from the same new parameters and stored before delegating to
        // the superclass.
        putWtp(params, getNewParameters());
        return super.setParameters();
    }

    @Override
    protected void appendReportDesignParameters(IParametersDialog dialog) {
        super.appendReportDesignParameters(dialog);
        // Here the value comes from the dialog's parameters. The map for this report id must
        // already exist, because this path creates none.
        putWtp((Map<String, String>) getNewParameters().getReportDesignParameters().get(getReportId()), dialog.getReportParameters());
    }

    private void putWtp(Map<String, String> params, ReportParameters parameters) {
        // The value is expected as a Double, and nothing is written when it is absent. For
        // example, 50000.0 is stored as the string "50000.0".
        Double wtp = (Double) parameters.getReportDesignParameters().get("willingnessToPay");
        if(wtp != null) {
            params.put("willingnessToPay_extended", wtp.toString());
        }
    }

    /**
     * This replaces the parameter data read by later getChart and getDialog calls in the
     * subclasses.
     */
    public void setData(MonteCEParametersData data) {
        this.data = data;
    }

    public MonteCEParametersData getData() {
        return data;
    }

}
