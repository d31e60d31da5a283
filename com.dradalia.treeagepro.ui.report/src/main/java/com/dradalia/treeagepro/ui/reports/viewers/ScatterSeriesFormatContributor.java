/*
 * Lays out the series-format controls for a scatter chart inside a section: strategy and shape
 * drop-downs in the left column, and a size spinner and color drop-down in the right. No field
 * holds the widgets; each is tagged with a string through setData, and the controller is then
 * created from the same section.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.ScatterSeriesFormatController;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * CCT must be both a JSChartConfig and an ISeriesSupport, the same bound the controller's type
 * carries.
 */
public class ScatterSeriesFormatContributor<CCT extends JSChartConfig & ISeriesSupport> {
    private final ScatterSeriesFormatController<CCT> controller;

    public ScatterSeriesFormatContributor(ChartControlsPanel.TPSection section) {
        Composite client = ChartControlsPanel.createComposite(section.getClient());
        GridLayoutHelper.onGridLayout(client).numColumns(2)
                .marginTop(5)
                .horizontalSpacing(8);

        // Both inner columns use two-column grids, so each label and its control share one row.
        Composite column1 = ChartControlsPanel.createComposite(client);
        GridLayoutHelper.onGridLayout(column1).numColumns(2)
                .horizontalSpacing(8).verticalSpacing(16);

        Combo cboStrategy = DialogUtilities.createDropDownBoxAndLabel(column1, "Strategy");
        cboStrategy.setData("dropdownStrategy");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(100, SWT.DEFAULT).applyTo(cboStrategy);

        Composite column2 = ChartControlsPanel.createComposite(client);
        GridLayoutHelper.onGridLayout(column2).numColumns(2)
                .horizontalSpacing(8).verticalSpacing(16);

        Spinner size = DialogUtilities.createSpinnerAndLabel(column2, "Size");
        size.setData("strategySize");

        // Created after column2's first row but placed in column1, so Shape sits under Strategy,
        // and Color likewise sits under Size.
        Label shapeLabel = new Label(column1, SWT.NONE);
        shapeLabel.setText("Shape");

        TableCombo cboShape = new TableCombo(column1, SWT.BORDER | SWT.READ_ONLY);
        cboShape.setData("dropdownSymbols");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(122, SWT.DEFAULT).applyTo(cboShape);

        Label colorLabel = new Label(column2, SWT.NONE);
        colorLabel.setText("Color");

        TableCombo cboColor = new TableCombo(column2, SWT.BORDER | SWT.READ_ONLY);
        cboColor.setData("dropdownColors");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(136, SWT.DEFAULT).applyTo(cboColor);

        // Called last, once every tagged control exists in the section's client.
        controller = createController(section);
    }

    /**
     * Runs from the constructor, so an override runs before the subclass's own field initializers
     * and cannot rely on those fields.
     */
    protected ScatterSeriesFormatController<CCT> createController(ChartControlsPanel.TPSection section)
    {
        return new ScatterSeriesFormatController<>(section);
    }

    public ScatterSeriesFormatController<CCT> getController() {
        return controller;
    }
}
