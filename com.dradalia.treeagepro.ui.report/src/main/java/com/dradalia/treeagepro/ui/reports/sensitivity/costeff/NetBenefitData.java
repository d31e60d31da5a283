/*
 * Holds values that can be obtained in two ways. The first is from a sensitivity output, which
 * also fixes the calculation type to net monetary benefit and records whether incremental
 * effectiveness is inverted. The second is from a tree root, by evaluating the document's active
 * "willingnessToPay" preference as a numeric expression. Setters let callers override the WTP and
 * the calculation type afterwards.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

/**
 * Holds the willingness-to-pay and the calculation type used for net benefit calculations.
 */
public final class NetBenefitData {
    private double willingnessToPay;
    private String calculationType;
    private String wtpPref;
    private boolean invertEff = false;
    
    /**
     * Constructor for the {@link NetBenefitData}.
     * @param data SensitivityOutput data to be analyzed for the net benefit calculations. 
     */
    public NetBenefitData(SensitivityOutput data) {
        try {
            this.willingnessToPay = data.getWillingnessToPay();
            this.calculationType = PrefConst.NET_MONETARY_BENEFIT;
            this.invertEff =  data.isInvertIncrEff();
        } catch (Exception e) {
            
        }
    }
    

    /**
     * This constructor leaves calculationType null and invertEff false until they are set.
     */
    public NetBenefitData(TreeNode root) {
        // Evaluate the willingness-to-pay preference of the document's active preferences
        TreeDocument document = root.getDocument();
        wtpPref = TreePreferencesUtils.getPref(document.getActivePreferencesSet(), "willingnessToPay");
        willingnessToPay = 0;
        // An empty preference keeps WTP at 0. An expression that fails to evaluate is logged and
        // also leaves WTP at 0.
        if (!wtpPref.isEmpty()) {
            try {
                NumericFormatting nf = TreeDocumentProxy.getAdapter(document).getNumericFormatting();
                // Evaluation runs against the document's active root node with the document's
                // numeric formatting; the passed root is used only to reach its document.
                willingnessToPay = Evaluator.create(document.getActiveRootNode(), nf).evaluateNumeric(wtpPref);
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        }
    }
    
    public boolean isInvertEff() {
        return invertEff;
    }
    
    public void setWillingnessToPay(double wtp) {
        this.willingnessToPay = wtp;
    }
    
    public double getWillingnessToPay() {
        return this.willingnessToPay;
    }

    public void setCalculationType(String calculationType) {
        this.calculationType = calculationType;
    }
    
    public String getCalculationType() {
        return this.calculationType;
    }
}
