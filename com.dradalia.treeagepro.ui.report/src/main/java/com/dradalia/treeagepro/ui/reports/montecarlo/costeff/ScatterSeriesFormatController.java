/*
 * Edits how each chart series is drawn, using four SWT controls from a composite: a strategy
 * combo, a size spinner, and symbol and color table combos. fillControls loads the series names
 * and one SeriesPresentation per series from the chart config. Choosing a strategy copies that
 * series' presentation into the other controls through setupStrategyGroup. apply rebuilds the
 * list, replacing the entry at the selected index with one built from the controls, and then calls
 * super.apply. isolateSeries can pin the strategy combo to one index. Static helpers fill the
 * table combos and draw color swatches, which are cached in the JFace image registry.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.dradalia.model.tree.util.UtilityMethods;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.viewers.ISeriesSupport;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * Controller for the presentation settings of chart series.
 */
public class ScatterSeriesFormatController<CCT extends JSChartConfig & ISeriesSupport>
    extends JSChartBaseController<CCT> {

  /**
   * These keys are matched against the String data of controls in the composite, which the
   * constructor uses to find each control.
   */
  public static final String DROPDOWN_STRATEGY = "dropdownStrategy"; //$NON-NLS-1$
  public static final String STRATEGY_SIZE = "strategySize"; //$NON-NLS-1$
  public static final String DROPDOWN_SYMBOLS = "dropdownSymbols"; //$NON-NLS-1$
  public static final String DROPDOWN_COLORS = "dropdownColors"; //$NON-NLS-1$

  protected Combo dropdownStrategy;
  private Spinner elementSize;
  private TableCombo dropdownSymbol;  
  private TableCombo dropdownColor;
  /**
   * Index-aligned with the strategy combo entries. It stays null until fillControls runs.
   */
  private List<SeriesPresentation> seriesPresentations;

  /**
   * @param control the control to set attributes to
   */
  public ScatterSeriesFormatController(final Composite control) {
    // Only controls whose data is a String are kept as candidates for bind.
    Collection<Control> attrFilter = Collections2.filter(getControls(control),
        input -> input.getData() instanceof String);

    // Each setter casts the matched control, so a control of the wrong widget type under a key
    // fails with ClassCastException.
    bind(attrFilter, DROPDOWN_SYMBOLS, elem -> dropdownSymbol = (TableCombo) elem);
    bind(attrFilter, DROPDOWN_COLORS, elem -> dropdownColor = (TableCombo) elem);
    bind(attrFilter, DROPDOWN_STRATEGY, elem -> dropdownStrategy = (Combo) elem);
    bind(attrFilter, STRATEGY_SIZE, elem -> elementSize = (Spinner) elem);
    
    // Series sizes are limited to the range 0 to 20.
    elementSize.setMaximum(20);
    elementSize.setMinimum(0);

    List<SeriesPresentation.Symbol> symbols = List.of(
        SeriesPresentation.Symbol.CIRCLE, SeriesPresentation.Symbol.SQUARE,
        SeriesPresentation.Symbol.TRIANGLE, SeriesPresentation.Symbol.DIAMOND,
        SeriesPresentation.Symbol.CROSS, SeriesPresentation.Symbol.STAR,
        SeriesPresentation.Symbol.WYE);

    setupMarkersDropdownBox(dropdownSymbol, symbols);

    // WHITE is put first, so it becomes row 0, which fillStrategyControls picks when no color is
    // selected. Likewise CIRCLE is row 0 of the symbol list.
    List<SeriesPresentation.PaletteColor> colors =
        Stream.concat(Stream.of(SeriesPresentation.PaletteColor.WHITE), SeriesPresentation.PaletteColor.getAllColors().stream()).toList();

    setupColorsDropdownBox(dropdownColor, colors);

    addStrategyListener();
    setChangeListener(elementSize);
    setChangeListener(dropdownSymbol);
    setChangeListener(dropdownColor);
  }
  
  /**
   * Sets up a single non-editable column that shows the swatch in the selection. Each row's data
   * holds the PaletteColor enum, which getSelectionData returns.
   */
  public static void setupColorsDropdownBox(final TableCombo tableCombo,
      List<SeriesPresentation.PaletteColor> elements) {
    tableCombo.defineColumns(new String[] {"color"}); //$NON-NLS-1$
    tableCombo.setShowImageWithinSelection(true);
    tableCombo.setEditable(false);
    tableCombo
        .setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));

    // clearSelection runs on every selection event of this combo.
    tableCombo.addSelectionListener(
        (SimpleSelectionListener) () -> tableCombo.clearSelection());

    elements.forEach(elem -> {
      TableItem tableItem = new TableItem(tableCombo.getTable(), SWT.NONE);
      tableItem.setText(0, elem.getName());
      tableItem.setData(elem);
      tableItem.setImage(getImage(elem));
    });
  }
  
  /**
   * A non-null index selects that strategy and disables the combo, while null enables it again.
   * applyAllowed is false while the controls are refreshed and is set back to true afterwards.
   */
  public void isolateSeries(Integer elementIdx) {
    applyAllowed = false;
    if (elementIdx != null) {
      dropdownStrategy.select(elementIdx);
      dropdownStrategy.setEnabled(false);
    } else {
      dropdownStrategy.setEnabled(true);
    }    
    setupStrategyGroup();
    applyAllowed = true;
  }

  /**
   * Images are cached in the JFace registry, keyed by the RGB string. The first request draws a
   * 16x16 image with a 12x12 filled square at offset 2,2, and later requests reuse it.
   */
  public static Image getImage(SeriesPresentation.PaletteColor color) {
    String rgbColorString = color.get().getRGBColorString();
    Image image = JFaceResources.getImage(rgbColorString);
    if (image == null) {
      RGB rgb = new RGB(color.get().getRGBColor()[0], color.get().getRGBColor()[1], color.get().getRGBColor()[2]);      
      image = new Image(Display.getDefault(), 16, 16);
      GC gc = new GC(image);
      gc.setBackground(DradaLiaResourceRegistry.getColorByRGB(rgb));
      gc.fillRectangle(2, 2, 12, 12);
      // A white square would not show on a white background, so it also gets an outline.
      if (color == SeriesPresentation.PaletteColor.WHITE) {
        gc.drawRectangle(2, 2, 12, 12);
      }
      gc.dispose();
      // From here on the registry holds the image, and later calls return it from there.
      JFaceResources.getImageRegistry().put(rgbColorString, image);
    }
    return image;
  }
  
  public static void setupMarkersDropdownBox(final TableCombo tableCombo,
      List<SeriesPresentation.Symbol> elements) {
    tableCombo.defineColumns(new String[] {"symbol"}); //$NON-NLS-1$
    tableCombo.setShowImageWithinSelection(true);
    tableCombo.setEditable(false);    
    tableCombo
        .setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));

    tableCombo.addSelectionListener(
        (SimpleSelectionListener) () -> tableCombo.clearSelection());

    // Each row's data holds the Symbol enum, and its icon path comes from the lowercased name. For
    // example, a name of "Circle" would load icons/full/chart/circle.png.
    elements.forEach(elem -> {
      TableItem tableItem = new TableItem(tableCombo.getTable(), SWT.NONE);
      tableItem.setText(0, elem.getName());
      tableItem.setData(elem);
      String variationName = UtilityMethods.fastLowCase(elem.getName());
      tableItem.setImage(0,
          Activator.getDefault()
              .getImage("icons/full/chart/" + variationName + ".png")); //$NON-NLS-1$ //$NON-NLS-2$
    });
  }

  /**
   * Returns the data of the selected row. When no index is selected, it returns the row whose text
   * equals the combo's text field. If no row matches, Optional.get throws NoSuchElementException.
   */
  private Object getSelectionData(final TableCombo tableCombo) {
    if (tableCombo.getSelectionIndex() > (-1)) {
      return tableCombo.getTable().getItem(tableCombo.getSelectionIndex())
          .getData();
    } else {
      TableItem selectedItem =
          Iterables
              .tryFind(Arrays.asList(tableCombo.getTable().getItems()),
                  tableItem -> tableItem.getText()
                      .equals(tableCombo.getTextControl().getText()))
              .toJavaUtil().get();
      return selectedItem.getData();
    }
  }

  /**
   * fillControls must run first, because the list starts out null. Only the entry at the selected
   * strategy index is replaced, with size, color and symbol taken from the controls. With index
   * -1, every entry is kept as it was.
   */
  @Override
  protected void apply() {
    seriesPresentations = IntStream.range(0, seriesPresentations.size()).mapToObj(idx -> {
      SeriesPresentation segment = seriesPresentations.get(idx); 
      if(idx == dropdownStrategy.getSelectionIndex()) {
        int size = elementSize.getSelection();
        SeriesPresentation.PaletteColor color = (SeriesPresentation.PaletteColor) getSelectionData(dropdownColor);
        SeriesPresentation.Symbol symbol = (SeriesPresentation.Symbol) getSelectionData(dropdownSymbol);
        return new SeriesPresentation(size, color, symbol);        
      } else {
        return segment;
      }
    }).toList();  
    // The rebuilt list, which Stream.toList makes unmodifiable, is in place before super.apply
    // runs.
    super.apply();
   }

  private void addStrategyListener() {
    dropdownStrategy.addSelectionListener(
        (SimpleSelectionListener) () -> setupStrategyGroup());
  }
  
  /**
   * Null with no presentations or no strategy selected (index -1, as with no series names), and
   * the controls are then left as they are. Throws if there are fewer presentations than series
   * names.
   */
  private SeriesPresentation getCurrentSeriesPresentation() {
    return seriesPresentations.isEmpty() || dropdownStrategy.getSelectionIndex() < 0 ? null : seriesPresentations.get(dropdownStrategy.getSelectionIndex());    
  }

  /**
   * Selects the symbol row that matches the shape and the color row that matches the palette color
   * for getSymbolColor, then sets the size. When findTableItem yields nothing, that combo keeps
   * its current selection.
   */
  protected void setupStrategyGroup() {
    SeriesPresentation presentation = getCurrentSeriesPresentation();
    if (presentation == null) {
      return;
    }
    findTableItem(dropdownSymbol, presentation.getShape())
      .map(dropdownSymbol.getTable()::indexOf)
      .ifPresent(dropdownSymbol::select);
    
    findTableItem(dropdownColor, SeriesPresentation.PaletteColor.getColor(presentation.getSymbolColor()))
      .map(dropdownColor.getTable()::indexOf)
      .ifPresent(dropdownColor::select);

    elementSize.setSelection(presentation.getSize());
  }
  
  /**
   * setItems replaces the strategy entries, and any strategy still unselected afterwards falls
   * back to the first one. The field is assigned before setupStrategyGroup reads it. With no
   * series names, select(0) has no effect and setupStrategyGroup leaves the controls as they are.
   */
  private void fillStrategyControls(List<String> seriesNames, List<SeriesPresentation> seriesPresentations) {
    dropdownStrategy.setItems(seriesNames.toArray(new String[seriesNames.size()]));
    if (dropdownSymbol.getSelectionIndex() == -1) {
      dropdownSymbol.select(0);
    }
    if (dropdownColor.getSelectionIndex() == -1) {
      dropdownColor.select(0);
    }
    if(dropdownStrategy.getSelectionIndex() == -1) {
      dropdownStrategy.select(0);      
    }
    this.seriesPresentations = seriesPresentations;
    setupStrategyGroup();
  }

  @Override
  protected void fillControls(CCT chartConfig) {
    // Series names or presentations that are absent become empty lists, so the strategy list is
    // cleared and the other controls keep their state.
    fillStrategyControls(chartConfig.getSeriesNames().orElse(List.of()), chartConfig.getSeriesPresentations().orElse(List.of()));    
  }

  /**
   * Returns the list last built by apply, or the config's list as given by fillControls. It is
   * null before either has run.
   */
  public List<SeriesPresentation> getSeriesPresentations() {
    return seriesPresentations;
  }
}
