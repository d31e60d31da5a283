/*
 * Runs a sensitivity analysis for threshold reports. It builds the user parameters from the
 * report's data provider parameters around a ThresholdVariableUtil, and supplies a
 * ThresholdFinderThresholdAnalysis as its threshold finder.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityFullUserParams;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.Map;

public final class ThresholdAnalysis extends SensitivityAnalysis {

    public ThresholdAnalysis(AnalysisNode node, ReportParameters params) {
        super(node, params, true, null);
    }

    @Override
    public ThresholdFinder1D createThresholdFinder(PrefConst.CEType ceType) {
        // The cast throws ClassCastException unless the analysis's variable util is a
        // ThresholdVariableUtil.
        return new ThresholdFinderThresholdAnalysis(this, (ThresholdVariableUtil)getSensVariableUtil(),
                                                    getSensitivityOutput(), ceType);
    }

    @Override
    protected SensitivityFullUserParams initUserAnalysisParams() {
        Map<String, Object> params = reportParams.getDataProviderParameters();
        boolean runMicrosim = reportParams.getBooleanParam("runMicrosimulation");

        ThresholdVariableUtil sensVarUtil = new ThresholdVariableUtil(getAnalysisNode(), params);

        var userParams = new SensitivityFullUserParams(
            new SensitivityBasicUserParams(getAnalysisNode(), sensVarUtil, 0), runMicrosim);
        userParams.getIdentifiers().addAll(getTreeDocumentProxy().getMemory().getIdents());

        // These options are read only for cost-effectiveness trees. Missing flags default to
        // false, while a missing willingness to pay is passed on as null.
        if (getAnalysisNode().getTreeDocumentProxy().getPreferences().isCE()) {
            Boolean isNetBenefits = (Boolean)params.get("isNetBenefits");
            Boolean monetaryScale = (Boolean)params.get("monetaryScale");
            Double willingnessToPay = (Double)params.get("willingnessToPay");

            userParams.setMoneyScale((monetaryScale != null) ? monetaryScale.booleanValue() : false);
            userParams.setWillingnessToPay(willingnessToPay);
            userParams.setNetBenefitRange((isNetBenefits != null) ? isNetBenefits.booleanValue() : false);
        }

        return userParams;
    }

}
