/*
 * Builds the Monte Carlo cost-effectiveness report menu and the shared parameter data its actions
 * use. The constructor reads willingness-to-pay values, the net-benefit calculation type and the
 * packaged Monte Carlo output from the report map into one MonteCEParametersData. The main action
 * and callers of getMonteCEParametersData reuse that object. makeMonteCarloActions fills a context
 * menu with tracker entries and a report-options section, and addMainAction contributes the main
 * CE text report action.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloCEReportActionInfo extends MonteCarloReportActionInfo{

    /**
     * Report action for net monetary benefit versus willingness to pay. It keeps the shared
     * parameter data and an optional strategy list for its dialog, and passes null for both the
     * provider and the design maps.
     */
    public static class MonteCarloCENMBDataAction extends ParameterizedAnalysisReportAction {

        private final MonteCEParametersData data;
        private final Optional<String[]> strategies;

        public MonteCarloCENMBDataAction(MonteCEParametersData data, Optional<String[]> strategies, String text, String report, IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> input) {
            super(null, null, text, report, page, input);
            this.data = data;
            this.strategies = strategies;
        }

        @Override
        protected ReportParametersDialog getDialog() {
            // The strategies Optional is forwarded unchanged, so the dialog receives whatever list
            // the creator supplied.
            return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.NMB_VS_WTP_PARAMS, data, strategies, Messages.dlg_NMBvsWTPParameters_Title);
        }
    }


    /**
     * This stays null when the constructor receives a null map.
     */
    private MonteCEParametersData monteCEParametersData;

    public MonteCarloCEReportActionInfo(ReportHelper helper, Map<String, Object> map) {
        super(helper, map);

        // With a null map the parameter data is never built, so getMonteCEParametersData returns
        // null.
        if(map == null){
            return;
        }

        // These defaults, 0 to 100000, apply when the map lacks a range bound.
        double lowWtp  = 0.0;
        double highWtp = 100000.0;
        // If present, the single willingness to pay must be stored as a Double, while the range
        // bounds arrive as strings. A missing key gives 0.0.
        double wtp = (Double) map.getOrDefault("willingnessToPay", 0.0);
        {
            String tempWtpLow = (String) map.get("willingnessToPayLow");
            // A null or empty string keeps the default; any other text is parsed through the tree
            // preferences' parseDouble.
            if (tempWtpLow != null && !tempWtpLow.isEmpty()) {
                lowWtp = helper.getTreePreferences().parseDouble(tempWtpLow);
            }

            String tempWtpHigh = (String) map.get("willingnessToPayHigh");
            if (tempWtpHigh != null && !tempWtpHigh.isEmpty()) {
                highWtp = helper.getTreePreferences().parseDouble(tempWtpHigh);
            }
        }

        // Iterations start at 1 here. The row count comes from the packaged Monte Carlo output,
        // which must be present in the map under PACKAGED_REPORT_KEY.
        Integer iterations = 1;
        MonteCarloOutput output = (MonteCarloOutput)map.get(MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
        Integer rowCount = output.getRowCt();

        // Net monetary benefit is the default calculation type, and a non-empty netBenCalcType
        // name is resolved with getByName.
        PrefConst.CalcTypeCE calcType = PrefConst.CalcTypeCE.nmb;
        String netBenCalcTypeName = (String)map.get("netBenCalcType");
        if(netBenCalcTypeName != null && !netBenCalcTypeName.isEmpty()) {
            calcType = PrefConst.CalcTypeCE.getByName(netBenCalcTypeName);
        }

        monteCEParametersData = new MonteCEParametersData(helper.getTreePreferences(), wtp, lowWtp, highWtp, iterations, rowCount, calcType);
        // The output's invert-effectiveness flag is copied into the parameter data after
        // construction.
        monteCEParametersData.setInvertEff(output.isInvertEff());
    }

    @Override
    public void makeMonteCarloActions(IContributionManager manager, BaseTextReportViewer viewer) {
        // Entries are added in this order: tracker entries, then the options section filled by the
        // viewer, then the menu cleanup.
        createDistsTrackersIdents(manager);
        MenuSection section = new MenuSection(Messages.cmd_MonteCarloCEReportActionInfo_ReportOptions);
        viewer.addSettingsActions(section, helper, true);
        manager.add(section);
        cleanUpMenu(manager);
    }

    @Override
    public void addMainAction(IContributionManager manager, String label) {
        // Each action the contributed function creates from the label receives the same parameter
        // data instance held by this object.
        ContributionsHelper.contributeAction(manager, label, (Function<String, IAction>) text -> new MonteCarloCEReportAction(getMonteCEParametersData(), text, "montecarlo-main-text-CE", page, helper));
    }

    /**
     * This returns the shared instance itself, or null when the map was null.
     */
    public MonteCEParametersData getMonteCEParametersData() {
        return monteCEParametersData;
    }

}
