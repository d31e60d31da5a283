/*
 * Specializes the one-way sensitivity report action for two variables. It overrides the variable
 * count, the report identifiers, the setup dialog and the tooltip, and the inherited action does
 * the rest. The dialog class depends on the current tree's calculation method: the
 * cost-effectiveness setup dialog when that method is active, the plain one otherwise.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisCESetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SensitivityTwoWayReportAction extends SensitivityOneWayReportAction {

    /**
     * Creates new instance of this action.
     *
     * @param page
     *            workbench Page
     */
    public SensitivityTwoWayReportAction(IWorkbenchPage page) {
        super(page);
    }

    public SensitivityTwoWayReportAction(IWorkbenchPart part) {
        super(part);
    }

    @Override
    protected int getVariablesNum() {
        // Two variables; both dialogs in getDialog are also built with 2, so change the two places
        // together.
        return 2;
    }

    @Override
    protected String getCeReport() {
        return "sens2wayNMBXYisoChart"; //$NON-NLS-1$
    }

    @Override
    protected String getSimpleReport(TreeNode tree) {
        // The tree argument is not consulted, so every tree gets the same report.
        return "sens2wayXYisoChart"; //$NON-NLS-1$
    }

    @Override
    protected SensitivityAnalysisSetupDialog getDialog() {
        SensitivityAnalysisSetupDialog dialog;
        // Reads the preferences of the current tree document; only the cost-effectiveness
        // calculation method selects the cost-effectiveness dialog subclass, and the title set
        // below applies to either one.
        if (getTreePreferences(getTreeDocument()).isCostEffectivenessCalcMethod()) {
            dialog = new SensitivityAnalysisCESetupDialog(PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getShell(), 2);
        } else {
            dialog = new SensitivityAnalysisSetupDialog(PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getShell(), 2);
        }
        dialog.setTitle(Messages.SensitivityTwoWayReportAction_twoWaySensitivityAnalysis);
        return dialog;
    }

    @Override
    protected String getEnabledTooltip() {
        return "Two ways sensitivity analysis"; //$NON-NLS-1$
    }

}
