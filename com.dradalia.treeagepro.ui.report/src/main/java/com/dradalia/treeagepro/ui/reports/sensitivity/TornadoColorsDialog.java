/*
 * Shows a table with one row per name, giving its color swatch and an Edit button, and collects
 * the user's choices in a working copy of the initial colors. The Edit buttons and the preset
 * buttons (all black, gray shades, defaults) change only that copy and repaint the swatch column,
 * leaving the initial list untouched. The row index ties a name, its swatch and its entry in the
 * copy together, so colors must have at least as many entries as names. After the dialog closes,
 * getNewColors returns an unmodifiable copy of the edited list.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import io.atlassian.fugue.Iterables;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * TornadoColorsDialog
 *
 * Dialog for changing tornado colors
 *
 */
public final class TornadoColorsDialog extends Dialog {

    /** Names shown in the table rows. */
    private final List<String> names;

    /** Initial colors. */
    private final List<Color> colors;

    /** New colors. */
    private final List<Color> newColors;

    /** Does it consider the shades of low and high? */
    private final boolean isLowHigh;

    /**
     * Constructor
     *
     * @param parentShell the parent shell
     * @param names names shown in the table rows
     * @param colors initial colors
     * @param isLowHigh if true then low and high colors are edited, else one color per bar.
     */
    public TornadoColorsDialog(final Shell parentShell, final List<String> names, final List<Color> colors,
            final boolean isLowHigh) {
        super(parentShell);

        // The given lists are kept as they are; only newColors is a separate copy, so edits never
        // reach colors.
        this.names = names;
        this.colors = colors;
        this.isLowHigh = isLowHigh;
        this.newColors = new ArrayList<>(colors);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Bar Colors");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);

        // Three columns let the preset buttons sit side by side below the table, which spans all
        // three.
        composite.setLayout(new GridLayout(3, false));
        final Table table = new Table(composite, SWT.BORDER);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(
            GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).create());

        final TableColumn columnName = new TableColumn(table, SWT.NONE);
        columnName.setText(isLowHigh ? "Low / High" : "Variable");
        final TableColumn columnColor = new TableColumn(table, SWT.NONE);
        columnColor.setText("Color");
        // The swatch column gets a fixed width, while the name and edit columns are packed once
        // the rows exist so they fit their text.
        columnColor.setWidth(100);
        final TableColumn columnEdit = new TableColumn(table, SWT.NONE);
        columnEdit.setText("Edit Color");

        // Each row's index i is captured by its Edit listener and addresses both names and
        // newColors.
        for (final Integer i : Iterables.rangeUntil(0, names.size())) {
            // create new (empty) item
            final TableItem item = new TableItem(table, SWT.NONE);

            // set name
            item.setText(0, names.get(i));

            // The editor places the Edit button in column 2 and stretches it to the column width.
            final TableEditor editor = new TableEditor(table);
            editor.grabHorizontal = true;

            // set background color
            setTableItemColor(item, colors.get(i));

            // create "Edit" button
            final Button button = new Button(table, SWT.PUSH);
            button.setText("Edit");
            button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            button.pack();
            editor.setEditor(button, item, 2);

            // attach listener to the "Edit" button
            button.addSelectionListener((SimpleSelectionListener) () -> {
                // The picker starts from this row's current working color and offers the gray
                // shades as custom colors; a null result means the user cancelled, and nothing
                // changes.
                final ColorDialog dialog = new ColorDialog(parent.getShell());
                dialog.setText(isLowHigh ? "Color" : "Bar Color");
                final Color current = newColors.get(i);
                dialog.setRGB(new RGB(current.getRed(), current.getGreen(), current.getBlue()));
                dialog.setRGBs(getGrayRGBs());
                final RGB result = dialog.open();
                if (result != null) {
                    item.setBackground(1, DradaLiaResourceRegistry.getColorByRGB(result));
                    newColors.set(i, new Color(result.red, result.green, result.blue));
                }
            });
        }

        columnName.pack();
        columnEdit.pack();

        // create button "All black"
        if (!isLowHigh) {
            final Button buttonBlack = new Button(composite, SWT.PUSH);
            buttonBlack.setText("All black");
            buttonBlack.addSelectionListener((SimpleSelectionListener) () -> {
                // The field is final and read by every listener, so presets clear and refill the
                // same list instead of replacing it.
                newColors.clear();
                newColors.addAll(Collections.nCopies(names.size(), Color.BLACK));
                setTableColors(table);
            });
        }

        // create button "Shades of gray"
        final Button buttonShadesGray = new Button(composite, SWT.PUSH);
        buttonShadesGray.setText("Shades of gray");
        buttonShadesGray.addSelectionListener((SimpleSelectionListener) () -> {
            newColors.clear();
            // Asks for one gray shade per row, so the list keeps the row count.
            newColors.addAll(TornadoReport.getGrayBarColors(names.size()));
            setTableColors(table);
        });

        // create button "Default"
        final Button buttonDefault = new Button(composite, SWT.PUSH);
        buttonDefault.setText("Default");
        buttonDefault.addSelectionListener((SimpleSelectionListener) () -> {
            newColors.clear();
            // In low/high mode the defaults are the below and above colors, matching the two rows;
            // otherwise there is one default color per bar.
            if (isLowHigh) {
                newColors.add(TornadoReport.getDefaultValueBelowColor());
                newColors.add(TornadoReport.getDefaultValueAboveColor());
            } else {
                newColors.addAll(TornadoReport.getDefaultBarColors(names.size()));
            }

            setTableColors(table);
        });

        return composite;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    /**
     * @param item
     *            the item for which we set the color.
     * @param color
     *            the color that we set.
     * @return the rgb of the color
     */
    private static RGB setTableItemColor(final TableItem item, final Color color) {
        // Converts the AWT color to an SWT RGB and sets the registry's shared SWT color as the
        // background of column 1, the swatch column.
        final RGB rgb = new RGB(color.getRed(), color.getGreen(), color.getBlue());
        item.setBackground(1, DradaLiaResourceRegistry.getColorByRGB(rgb));
        return rgb;
    }

    private void setTableColors(final Table table) {
        // Walks the rows by index and reads newColors at the same index, so the list must have at
        // least as many entries as there are rows.
        final TableItem[] items = table.getItems();
        for (int i = 0; i < items.length; i++) {
            setTableItemColor(items[i], newColors.get(i));
        }
    }

    private static RGB[] getGrayRGBs() {
        // Converts the gray palette to SWT RGBs in the same order, for use as the picker's custom
        // colors.
        final RGB[] grayRGBs = new RGB[TornadoReport.GRAY_SHADES.size()];
        for (int i = 0; i < TornadoReport.GRAY_SHADES.size(); i++) {
            final Color color = TornadoReport.GRAY_SHADES.get(i);
            grayRGBs[i] = new RGB(color.getRed(), color.getGreen(), color.getBlue());
        }

        return grayRGBs;
    }

    public List<Color> getNewColors() {
        // Returns an unmodifiable snapshot, so later changes to the dialog's list do not show
        // through.
        return List.copyOf(newColors);
    }
}
