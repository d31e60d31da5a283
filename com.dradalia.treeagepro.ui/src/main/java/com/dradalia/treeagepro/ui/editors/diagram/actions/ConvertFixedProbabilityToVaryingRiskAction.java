/*
 * Replaces a fixed per-cycle probability variable with a time-varying one. The variable's current
 * value is converted to a constant rate and stored in a <name>_rate variable, next to a
 * <name>_shape variable set to 1. A Weibull <name>_dist distribution, sampled at the second-order
 * PSA rate, uses them as its scale factor and shape. The variable is then redefined as a
 * DistTransProb call on that distribution, _stage and the dialog's cycle length expression. All
 * edits happen in one transaction after the dialog closes with OK.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.ui.dialogs.ConvertFixedProbabilityToVaryingRiskDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;

public final class ConvertFixedProbabilityToVaryingRiskAction extends ConvertVariableAction {

    public ConvertFixedProbabilityToVaryingRiskAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        super.doRun(progressMonitor);
        var workbenchWindow = getWorkbenchPage().getWorkbenchWindow();
        var dialog = new ConvertFixedProbabilityToVaryingRiskDialog(workbenchWindow.getShell(), document, treePrefs, getValidVariables());
        if (dialog.open() != Window.OK) {
            return;
        }
        var variable = dialog.getVariable();
        var cycleLength = dialog.getCycleLength();
        var cycleLengthExpr = dialog.getCycleLengthExpr();
        // The value is read before the transaction, while the variable still holds its fixed
        // definition; the transaction later overwrites that definition.
        double prob = getVariableRootDefinition(variable);
        EMFUtil.doInTransaction(document, true, () -> addVariablesAndDistribution(variable, prob, cycleLength, cycleLengthExpr));
    }

    private void addVariablesAndDistribution(Variable variable, double prob, double cycleLength, String cycleLengthExpression) {
        var rateId = variable.getNameID() + "_rate";
        var shapeId = variable.getNameID() + "_shape";
        var distId = variable.getNameID() + "_dist";

        // Existing <name>_rate, <name>_shape and <name>_dist entries are reused and redefined, so
        // running the action twice on one variable creates no duplicates.
        var rate = document.findVariable(rateId);
        if (rate == null) {
            rate = TreeFactory.eINSTANCE.createVariable();
            document.getVariables().add(rate);
        }
        rate.setNameID(rateId);
        var rateValue = calcRate(prob, cycleLength);
        // The rate is written as a literal with 12 decimal places shown exactly.
        var rateDefinition = numberFormat.format(rateValue, new NumericFormatInfo(false, false, 12, NumericFormatPrefs.ChopOff.showExactly));
        SemanticUtil.defineVariable(document.getActiveRootNode(), rate, rateDefinition, null);

        var shape = document.findVariable(shapeId);
        if (shape == null) {
            shape = TreeFactory.eINSTANCE.createVariable();
            document.getVariables().add(shape);
        }
        shape.setNameID(shapeId);
        SemanticUtil.defineVariable(document.getActiveRootNode(), shape, "1", null);

        DistributionSampler distribution = document.findDistribution(distId);
        if (distribution == null) {
            var distIndex = getNextDistributionIndex();
            distribution = TreeFactory.eINSTANCE.createDistributionSampler();
            distribution.setIndex(distIndex);
            document.getDistributions().add(distribution);
        } else {
            // A reused distribution loses its old parameters before scalefactor and shape are
            // added again.
            distribution.getParams().clear();
        }
        distribution.setSamplingRate(DistributionSamplingRate.SAMPLE2ND_ORDER_PSA);
        distribution.setType(DistributionType.WEIBULL);
        distribution.setNameID(distId);
        var scaleFactorParam = getDistributionParameter("scalefactor", rate.getNameID());
        distribution.getParams().add(scaleFactorParam);
        var shapeParam = getDistributionParameter("shape", shape.getNameID());
        distribution.getParams().add(shapeParam);

        // For a variable pEvent and a cycle length expression of 1, the definition becomes
        // DistTransProb("pEvent_dist"; _stage; 1).
        var distCall = "DistTransProb(\"%s\"; _stage; %s)".formatted(distribution.getNameID(), cycleLengthExpression);
        SemanticUtil.defineVariable(document.getActiveRootNode(), variable, distCall, null);
    }

    // Constant rate equivalent to the given per-cycle probability
    private static double calcRate(double prob, double cycleLength) {
        // For prob 0.2 and cycleLength 1 the rate is -ln(0.8), about 0.2231; for prob 0.1 over a
        // cycle length of 2 it is about 0.0527. A prob of 1 gives an infinite rate, a prob above 1
        // gives NaN, and a cycleLength of 0 gives infinity or NaN.
        return -Math.log(1 - prob) / cycleLength;
    }
}
