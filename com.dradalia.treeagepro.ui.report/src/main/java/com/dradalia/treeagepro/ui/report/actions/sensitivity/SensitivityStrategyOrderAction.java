/*
 * Reopens a sensitivity report with a strategy order the user chooses. run reads the order saved
 * under strategiesIndexes in the report design parameters and shows SensitivityStrategyOrderDialog
 * with it and the cost-effectiveness flag. It then writes the new order, or null for the default
 * order, into new report parameters and reopens the report editor with them.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.OrderComposite;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Action that shows {@link SensitivityStrategyOrderDialog} and reopens
 * the report with the chosen strategy order.
 *
 */
public final class SensitivityStrategyOrderAction extends SensitivityReportAction {

    /**
     * Strategies handed to the dialog, in the order the caller supplied.
     */
    private final List<OrderComposite.Item> strategies;

    public SensitivityStrategyOrderAction(String executeAgainReportId,
            IReportContextEditorInput<?> editorInput,
            List<OrderComposite.Item> strategies) {
        super("Change order of strategies",
                executeAgainReportId,
                PlatformUI
                .getWorkbench()
                .getActiveWorkbenchWindow()
                .getActivePage(),
                editorInput);
        this.strategies = strategies;
    }

    @Override
    public void run() {
        AnalysisReportEditorInput aEI = getEditorInput();
        boolean isCE = TreeCalcPreferencesUtils
                .isCostEffectivenessCalculationMethod(aEI
                        .getTreePreferences());

        // Null when no custom order has been saved, which makes the dialog start in default-order
        // mode.
        int[] initialIndexes = (int[]) aEI.getReportParameters()
                .getReportDesignParameters().get("strategiesIndexes");

        SensitivityStrategyOrderDialog dialog =
                new SensitivityStrategyOrderDialog(
                        Display.getCurrent().getActiveShell(),
                        strategies,
                        isCE,
                        initialIndexes);

        if (dialog.open() != Window.OK) {
            return;
        }

        Optional<int[]> indexes = dialog.getIndexes();
        // A new ReportParameters is built from the current one and set on the editor input; the
        // new order is not written into the current object.
        ReportParameters reportParams = new ReportParameters(aEI.getReportParameters());
        // An empty result, meaning default order, is stored as null.
        reportParams.getReportDesignParameters()
                .put("strategiesIndexes", indexes.orElse(null));

        aEI.setReportParameters(reportParams);
        try {
            ReportEditorFactory.openReportEditor(workbenchPage, aEI);
        } catch (PartInitException exc) {
            // A failure to open the editor is rethrown unchecked.
            throw new RuntimeException(exc);
        }

    }

}
