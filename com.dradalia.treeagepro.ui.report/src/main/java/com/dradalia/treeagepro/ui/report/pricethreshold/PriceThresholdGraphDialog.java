/*
 * Dialog that lists the variable set names as a checked list and, on OK, stores the checked names
 * as the report design parameter "PriceThresholdGraphSets". PriceThresholdJSReport reads that
 * parameter to decide which sets become chart series. Validation runs through the list's callback
 * and shows an error while nothing is checked.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.dialogs.CheckedList;
import com.dradalia.treeagepro.ui.report.dialogs.CheckedListItem;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog which allows user to inform which variable sets to show on graph.
 */
public class PriceThresholdGraphDialog extends ReportParametersDialog {
    private CheckedList<String> variableSetsList;
    private final List<String> variableSets;
    /**
     * Stays null until OK is pressed, so after a cancel getReportParameters returns null.
     */
    private ReportParameters reportParameters;

    public PriceThresholdGraphDialog(List<String> sets) {
        this.variableSets = sets;
    }

    @Override
    public ReportParameters getReportParameters() {
        return reportParameters;
    }

    protected void validateInput() {
        // Runs as the list's callback: an empty selection shows the error message, and any
        // selection clears it.
        if (variableSetsList.getSelectedItems().size() == 0) {
            setErrorMessage("At least one set must be selected");
            return;
        }

        setErrorMessage(null);
    }

    @Override
    protected void okPressed() {
        reportParameters = new ReportParameters();
        // This list acts as a whitelist in PriceThresholdJSReport.extractDataResults, where only
        // sets named in it are plotted.
        reportParameters.putReportDesignParameter("PriceThresholdGraphSets", variableSetsList.getSelectedItems());
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setMinimumSize(300, 250);
        newShell.setText("Select variable sets");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite topComposite = new Composite(parent, SWT.NONE);
        GridLayoutHelper.onGridLayout(topComposite)
                .marginTop(0)
                .marginBottom(0)
                .marginLeft(8)
                .marginRight(8);

        GridDataFactory.fillDefaults().grab(false, false).applyTo(topComposite);

        // The list is built inside its own margin composite before the superclass fills the rest
        // of the dialog area.
        createVariableSetsList(topComposite);

        super.createDialogArea(parent);

        // Returns parent rather than the inner composite.
        return parent;
    }

    private void createVariableSetsList(final Composite composite) {
        // One item is built from each set name, and validateInput is passed as the change
        // callback.
        variableSetsList = new CheckedList<>(composite,
                "",
                IterableUtil.<String, CheckedListItem<String>>mapList(variableSets,
                        name -> new CheckedListItem<>(name, name, true)),
                this::validateInput);

        // The list grabs space in both directions, so it grows with the dialog beyond the 300 by
        // 250 minimum.
        variableSetsList.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());
    }
}
