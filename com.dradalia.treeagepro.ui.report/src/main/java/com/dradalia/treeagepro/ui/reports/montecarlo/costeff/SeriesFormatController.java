/*
 * Edits the formatting of one chart series at a time: marker symbol, colour and size, or line
 * colour and width. The constructor finds its widgets by their String data and binds them, and any
 * of them except the series combo may be absent, so each use checks for null. fillControls loads
 * series names and presentations from a StandardXYChartConfig. Changing the selected series or
 * group refreshes the widgets from the stored presentation through setupFormattingGroup. apply
 * rebuilds the presentation list with only the selected series changed and then hands off to the
 * base controller; the group combo decides whether colour and size address the marker or the line.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.PaletteColor;
import com.dradalia.treeagepro.report.chart.SeriesPresentation.Symbol;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.report.dialogs.EditSeriesDialog;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TableItem;

public class SeriesFormatController extends JSChartBaseController<StandardXYChartConfig> {

    public static final String SHOW_MARKERS_ID = "showMarkers";
    public static final String DROPDOWN_STRATEGY_ID = "dropdownStrategy";
    public static final String DROPDOWN_GROUP_ID = "dropdownGroup";
    public static final String STRATEGY_SIZE_ID = "strategySize";
    public static final String DROPDOWN_SYMBOLS_ID = "dropdownSymbols";
    public static final String DROPDOWN_SYMBOLS_LABEL_ID = "dropdownSymbolsLabel";
    public static final String DROPDOWN_COLORS_ID = "dropdownColors";

    public static final String GROUP_MARKER = "Markers";

    public static final String GROUP_LINE = "Line";
    public static final String EDIT_SERIES_BUTTON_ID = "editSeries";

    private Button showMarkers;
    private Combo dropdownStrategy;
    private Combo dropdownGroup;

    private Spinner elementSize;
    private Label labelSymbol;

    private TableCombo dropdownSymbol;

    private TableCombo dropdownColor;
    /**
     * One presentation per series, indexed by the selection index of dropdownStrategy; apply
     * replaces the whole list rather than changing it in place.
     */
    private List<SeriesPresentation> seriesPresentations;
    private Button editSeries;
    /**
     * Visibility flag and name per series, given to the edit dialog and replaced by whatever the
     * dialog returns on OK.
     */
    private List<Pair<Boolean, String>> seriesNames;
    /**
     * Stands in for the checkbox when the composite has no showMarkers control; fillFields sets it
     * from the config and isShowMarkers reads it.
     */
    private boolean showMarkersFixedVal = true;

    public SeriesFormatController(final Composite controls) {
        // Only controls whose data is a String can match the ID constants; bind runs the setter
        // for a matching control, so fields without a match stay null.
        var allControls = Collections2.filter(getControls(controls), control -> control.getData() instanceof String);
        bind(allControls, SHOW_MARKERS_ID, control -> showMarkers = (Button)control);
        bind(allControls, DROPDOWN_STRATEGY_ID, control -> dropdownStrategy = (Combo)control);
        bind(allControls, DROPDOWN_GROUP_ID, control -> dropdownGroup = (Combo)control);
        bind(allControls, STRATEGY_SIZE_ID, control -> elementSize = (Spinner)control);
        // should be set before colors and symbols dropdowns init
        bind(allControls, DROPDOWN_SYMBOLS_ID, control -> dropdownSymbol = (TableCombo)control);
        bind(allControls, DROPDOWN_SYMBOLS_LABEL_ID, control -> labelSymbol = (Label)control);
        bind(allControls, DROPDOWN_COLORS_ID, control -> dropdownColor = (TableCombo)control);

        bind(allControls, EDIT_SERIES_BUTTON_ID, control -> editSeries = (Button)control);
        SimpleSelectionListener listener = this::layoutListener;
        if (showMarkers != null) {
            showMarkers.addSelectionListener(listener);
        }
        // dropdownStrategy is used without a null check here and elsewhere, so the composite must
        // provide it.
        dropdownStrategy.addSelectionListener(listener);

        if (dropdownGroup != null) {
            dropdownGroup.addSelectionListener(listener);
        }

        if (showMarkers != null) {
            setChangeListener(showMarkers);
        }
        if (elementSize != null) {
            setChangeListener(elementSize);
            // Caps the spinner at 20 for both marker size and line width, since the same spinner
            // edits either value.
            elementSize.setMaximum(20);
        }

        if (dropdownSymbol != null) {
            setChangeListener(dropdownSymbol);
            final var symbols = List.of(Symbol.CIRCLE, Symbol.SQUARE, Symbol.TRIANGLE, Symbol.DIAMOND, Symbol.CROSS, Symbol.STAR, Symbol.WYE);
            // Seven symbols in this order; fillFields selects index 0, CIRCLE, when nothing is
            // selected yet.
            ScatterSeriesFormatController.setupMarkersDropdownBox(dropdownSymbol, symbols);
        }
        if (dropdownColor != null) {
            setChangeListener(dropdownColor);
            ScatterSeriesFormatController.setupColorsDropdownBox(dropdownColor, PaletteColor.getAllColors());
        }
        if (editSeries != null) {
            editSeries.addSelectionListener((SimpleSelectionListener)() -> {
                final EditSeriesDialog dialog = new EditSeriesDialog(seriesNames);
                if (dialog.open() == Window.OK) {
                    seriesNames = dialog.getEditedSeries();
                    // The index is saved before setItems replaces the list and restored
                    // afterwards, so renaming series keeps the same series selected.
                    final int selectionIndex = dropdownStrategy.getSelectionIndex();
                    dropdownStrategy
                        .setItems(IterableUtil.mapList(seriesNames, p -> p.right()).toArray(String[]::new));
                    dropdownStrategy.select(selectionIndex);
                    apply();
                }
            });
        }
        // The initial show/hide of the group and symbol widgets is handed to EditorsUtil.asyncExec
        // rather than run inline in the constructor.
        EditorsUtil.asyncExec(this::layoutListener);
    }

    @Override
    public void fillControls(final StandardXYChartConfig sourceData) {
        // Keeps the name/visibility pairs for the edit dialog; missing names or presentations
        // become empty lists, so an unset config yields no series.
        seriesNames = sourceData.getSeriesPairs();
        fillFields(sourceData.isShowMarkers(), sourceData.getSeriesNames().orElse(List.of()),
            sourceData.getSeriesPresentations().orElse(List.of()));
    }

    private void fillFields(final boolean showMarkersFixedVal, final List<String> seriesNames, final List<SeriesPresentation> seriesPresentations) {
        if (showMarkers != null) {
            showMarkers.setSelection(showMarkersFixedVal);
        } else {
            this.showMarkersFixedVal = showMarkersFixedVal;
        }
        dropdownStrategy.setItems(seriesNames.toArray(String[]::new));
        // Defaults are applied only when nothing is selected, so refilling keeps the user's
        // current symbol, colour, series and group.
        if (dropdownSymbol != null && dropdownSymbol.getSelectionIndex() == -1) {
            dropdownSymbol.select(0);
        }
        if (dropdownColor != null && dropdownColor.getSelectionIndex() == -1) {
            dropdownColor.select(0);
        }
        if (dropdownStrategy.getSelectionIndex() == -1) {
            dropdownStrategy.select(0);
        }
        if (dropdownGroup != null) {
            dropdownGroup.setItems(GROUP_MARKER, GROUP_LINE);
            if (dropdownGroup.getSelectionIndex() == -1) {
                dropdownGroup.select(0);
            }
        }
        // Stored before setupFormattingGroup, which reads it to show the selected series' values.
        this.seriesPresentations = seriesPresentations;
        setupFormattingGroup();
    }

    private SeriesPresentation getCurrentSeriesPresentation() {
        // With an empty list this returns null, and setupFormattingGroup then leaves every widget
        // as it is.
        return seriesPresentations.isEmpty() ? null : seriesPresentations.get(dropdownStrategy.getSelectionIndex());
    }

    private void setupFormattingGroup() {
        final var selected = getCurrentSeriesPresentation();
        if (selected == null) {
            return;
        }
        final boolean markerGroup = isMarkerGroup();
        if (markerGroup && dropdownSymbol != null) {
            // Selects the table row whose data matches the series' shape; if no row matches, the
            // current selection stays.
            findTableItem(dropdownSymbol, selected.getShape()).map(i -> dropdownSymbol.getTable().indexOf(i)).ifPresent(dropdownSymbol::select);
        }

        // The one colour combo shows the symbol colour in the Markers group and the line colour in
        // the Line group.
        var color = markerGroup ? PaletteColor.getColor(selected.getSymbolColor()) : PaletteColor.getColor(selected.getLineColor());
        findTableItem(dropdownColor, color).map(i -> dropdownColor.getTable().indexOf(i)).ifPresent(dropdownColor::select);
        if (elementSize != null) {
            if (markerGroup) {
                // The spinner shows marker size in the Markers group and line width in the Line
                // group; for example, a series with size 2 and width 3 shows 2 or 3.
                elementSize.setSelection(selected.getSize());
            } else {
                elementSize.setSelection(selected.getLineWidth());
            }
        }
    }

    private void layoutListener() {
        layoutListener(dropdownStrategy, showMarkers, dropdownGroup, dropdownSymbol, labelSymbol);
        setupFormattingGroup();
    }

    protected boolean isShowMarkers() {
        return showMarkers != null ? showMarkers.getSelection() : showMarkersFixedVal;
    }

    /**
     * With markers off, the group combo is forced to index 1 (Line) and disabled, and the symbol
     * combo and its label are hidden; with markers on the group stays editable, and the symbol
     * widgets show only for Markers.
     */
    protected void layoutListener(final Combo strategyCombo, final Button markersButton, final Combo groupCombo, final TableCombo symbolCombo, final Label symbolLabel) {
        boolean showMarkers = isShowMarkers();
        if (groupCombo != null) {
            if (!showMarkers) {
                groupCombo.select(1);
            }
            groupCombo.setEnabled(showMarkers);
            var isMarkersGroup = groupCombo.getItem(groupCombo.getSelectionIndex()).contains(GROUP_MARKER);
            symbolCombo.setVisible(isMarkersGroup);
            symbolLabel.setVisible(isMarkersGroup);
        }
    }

    private boolean isMarkerGroup() {
        // Without a group combo every edit counts as a marker edit.
        return dropdownGroup == null || dropdownGroup.getItem(dropdownGroup.getSelectionIndex()).contains(GROUP_MARKER);
    }

    /**
     * Returns the selected row's data; with no selection index it matches the combo's typed text
     * against row texts and returns that row's data.
     */
    public static Object getSelectionData(final TableCombo tableCombo) {
        if (tableCombo.getSelectionIndex() > -1) {
            final TableItem tableItem = tableCombo.getTable().getItem(tableCombo.getSelectionIndex());
            return tableItem.getData();
        } else {
            // returning data by inserted text
            var item = Iterables.tryFind(Arrays.asList(tableCombo.getTable().getItems()), i -> i.getText().equals(tableCombo.getTextControl().getText()));
            return item.toJavaUtil().get().getData();
        }
    }

    @Override
    protected void apply() {
        final boolean markerGroup = isMarkerGroup();
        // Maps by index so that only the series at the selected index is rebuilt; for example,
        // with three series, index 1 and the Line group, that series takes its line colour and
        // width from the widgets and keeps its own size, symbol colour and shape.
        seriesPresentations = IntStream.range(0, seriesPresentations.size()).mapToObj(i -> {
            final var presentation = seriesPresentations.get(i);
            var newPresentation = presentation;
            if (i == dropdownStrategy.getSelectionIndex()) {
                final int size = markerGroup && elementSize != null ? elementSize.getSelection() : presentation.getSize();
                final JSColor symbolColor = markerGroup && dropdownColor != null ? ((PaletteColor)getSelectionData(dropdownColor)).get() : presentation.getSymbolColor();
                final Symbol shape = markerGroup && dropdownSymbol != null ? (Symbol)getSelectionData(dropdownSymbol) : presentation.getShape();
                final JSColor lineColor = markerGroup || dropdownColor == null ? presentation.getLineColor() : ((PaletteColor)getSelectionData(dropdownColor)).get();
                final int lineWidth = !markerGroup && elementSize != null ? elementSize.getSelection() : presentation.getLineWidth();
                // Stroke width has no widget here, so it is always carried over from the old
                // presentation.
                newPresentation = new SeriesPresentation(size, symbolColor, shape, presentation.getStrokeWidth(), lineColor, lineWidth);
            }
            return newPresentation;
        }).toList();
        // The base apply runs only after the new list is in place.
        super.apply();
    }

    public boolean getSelection(final String name) {
        // True only for SHOW_MARKERS_ID when markers are shown; any other name yields false.
        if (SHOW_MARKERS_ID.equals(name) && isShowMarkers()) {
            return true;
        }
        return false;
    }

    public List<SeriesPresentation> getSeriesPresentations() {
        return seriesPresentations;
    }

    public List<Pair<Boolean, String>> getSeriesPairs() {
        return seriesNames;
    }
}
