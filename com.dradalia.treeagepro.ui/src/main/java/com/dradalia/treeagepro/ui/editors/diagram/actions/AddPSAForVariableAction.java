/*
 * Adds probabilistic sensitivity sampling to one variable. A first dialog picks the distribution
 * type, and also the variable when none was given at construction. getDistribution then builds a
 * DistributionSampler whose default parameters come from the variable's root definition, and lets
 * the user edit it in DistributionsDialog. doTransaction registers the sampler and points the
 * variable at it. The document is only changed after both dialogs close with OK, and the new
 * distribution, the comment and the definition are all changed in one transaction.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.DistAlternativeParameters;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.AddPSAForVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.DistributionsDialog;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;

public final class AddPSAForVariableAction extends ConvertVariableAction {

    /**
     * Variable fixed at construction; when it is null, the first dialog offers getValidVariables()
     * for the user to choose from.
     */
    private Variable variable;

    public AddPSAForVariableAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
    }

    public AddPSAForVariableAction(IWorkbenchPage workbenchPage, Variable variable) {
        super(workbenchPage);
        this.variable = variable;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        super.doRun(progressMonitor);
        DistributionType distType = null;
        Variable variable = null;
        var workbenchWindow = getWorkbenchPage().getWorkbenchWindow();
        // With a preset variable, the dialog only asks for the distribution type.
        var dialog = this.variable == null ? new AddPSAForVariableDialog(workbenchWindow.getShell(), getValidVariables()) : new AddPSAForVariableDialog(workbenchWindow.getShell());
        if (dialog.open() == Window.OK) {
            distType = dialog.getDistributionType();
            variable = this.variable == null ? dialog.getVariable() : this.variable;
        }
        // Both values stay null when the dialog is cancelled, so this test also covers the cancel
        // path.
        if (distType == null || variable == null) {
            return;
        }
        var distribution = getDistribution(distType, variable);
        if (distribution == null) {
            return;
        }
        doTransaction(document, variable, distribution);
    }

    /**
     * setVariableComment must run before setVariableDefinitionValue because it reads the root
     * definition. In this order the comment records the old value, not the new distribution name.
     */
    private static void doTransaction(TreeDocument document, Variable variable, DistributionSampler distribution) {
        EMFUtil.doInTransaction(document, true, () -> {
            document.getDistributions().add(distribution);
            setVariableComment(variable);
            setVariableDefinitionValue(variable, distribution.getNameID());
        });
    }

    private DistributionSampler getDistribution(DistributionType distType, Variable variable) {
        // The sampler is only added to the document in doTransaction, so a cancelled
        // DistributionsDialog adds nothing.
        var distIndex = getNextDistributionIndex();
        var name = variable.getNameID();
        var rootDef = SemanticUtil.getVariableRootDefinition(variable);
        var distribution = TreeFactory.eINSTANCE.createDistributionSampler();
        distribution.setType(distType);
        // A variable named pDie gives a distribution named dist_pDie.
        distribution.setNameID("dist_" + name);
        distribution.setIndex(distIndex);
        var distParams = getDistributionParameters(distType, rootDef);
        distribution.getParams().addAll(distParams);
        var altParams = getDistributionAlternativeParameters(distType, rootDef);
        distribution.setAlternativeParams(altParams);
        // The third argument is true only when alternative mean/stddev parameters were filled in,
        // which happens for BETA and GAMMA.
        var dialog = new DistributionsDialog(document, distribution, !altParams.getParams().isEmpty());
        if (dialog.open() != Window.OK) {
            return null;
        }
        return distribution;
    }

    /**
     * Only BETA, GAMMA and PERT get parameters; any other type returns an empty list. For PERT
     * with a root definition of 10, min is (10) * 0.9, which is 9, likeliest is 10, max is (10) *
     * 1.1, which is 11, and shape is 4.
     */
    private List<DistSampParameter> getDistributionParameters(DistributionType distType, String rootDef) {
        var distParams = new ArrayList<DistSampParameter>();
        if (distType == DistributionType.BETA) {
            var param = getDistributionParameter("subtype", "2");
            distParams.add(param);
        } else if (distType == DistributionType.GAMMA) {
            var param = getDistributionParameter("subtype", "1");
            distParams.add(param);
        } else if (distType == DistributionType.PERT) {
            var param = getDistributionParameter("subtype", "1");
            distParams.add(param);
            param = getDistributionParameter("min", "(" + rootDef + ") * " + numberFormat.formatVar(0.9));
            distParams.add(param);
            param = getDistributionParameter("likeliest", rootDef);
            distParams.add(param);
            param = getDistributionParameter("max", "(" + rootDef + ") * " + numberFormat.formatVar(1.1));
            distParams.add(param);
            param = getDistributionParameter("shape", "4");
            distParams.add(param);
        }
        return distParams;
    }

    /**
     * The set is always named after the mean/stddev method. For types other than BETA and GAMMA it
     * stays empty, which getDistribution passes on to the dialog as no alternative parameters.
     */
    private DistAlternativeParameters getDistributionAlternativeParameters(DistributionType distType, String rootDef) {
        var altParams = TreeFactory.eINSTANCE.createDistAlternativeParameters();
        altParams.setName(DistributionUtilities.DistAlternativeMethodKey.MEAN_STDDEV.key);
        if (distType == DistributionType.BETA) {
            // parseDouble can give null when the root definition is an expression rather than a
            // plain number; the null test below then falls back to 0.01.
            var initialParam = numberFormat.parseDouble(rootDef);
            addDistributionAlternativeParameter(altParams, "mean", rootDef);
            // Means close to 0 or 1 get a standard deviation of half their distance to that bound
            double stddev;
            // A mean of 0.5 gets 0.01, 0.01 gets 0.005 and 0.99 gets 0.005. A value outside (0,
            // 1), or one that could not be parsed, gets 0.01.
            if (initialParam == null || initialParam <= 0.0 || initialParam >= 1.0) {
                stddev = 0.01;
            } else if (initialParam >= 0.02 && initialParam <= 0.98) {
                stddev = 0.01;
            } else if (initialParam < 0.02) {
                stddev = initialParam / 2.0;
            } else {
                stddev = (1 - initialParam) / 2.0;
            }
            addDistributionAlternativeParameter(altParams, "stddev", numberFormat.formatVar(stddev));
        } else if (distType == DistributionType.GAMMA) {
            addDistributionAlternativeParameter(altParams, "mean", rootDef);
            // The stddev is 5% of the mean, so a definition of 20 gives "(20) * 0.05", which is 1.
            addDistributionAlternativeParameter(altParams, "stddev", "(" + rootDef + ") * " + numberFormat.formatVar(0.05));
        }
        return altParams;
    }

    private static void addDistributionAlternativeParameter(DistAlternativeParameters params, String name, String value) {
        var param = TreeFactory.eINSTANCE.createDistSampParameter();
        param.setName(name);
        param.setValue(value);
        params.getParams().add(param);
    }

    /**
     * Separates the new text from any existing text with a space. For a comment "base" and a
     * definition of 0.3 the result is "base Auto PSA applied - 0.3".
     */
    private static void setVariableComment(Variable variable) {
        var comment = variable.getComment();
        var rootDef = SemanticUtil.getVariableRootDefinition(variable);
        if (!comment.isEmpty()) {
            comment += " ";
        }
        comment += "Auto PSA applied - " + rootDef;
        variable.setComment(comment);
    }

    /**
     * Replaces the variable's definition at the document's active root node with the distribution
     * name; with no active root node nothing is changed.
     */
    private static void setVariableDefinitionValue(Variable variable, String definitionStr) {
        var document = variable.getDocument();
        TreeNode rootTreeNode = document.getActiveRootNode();
        if (rootTreeNode != null) {
            rootTreeNode.findVariableDefinition(variable).setValue(definitionStr);
        }
    }
}
