/*
 * Holds the fonts, colors and borders for a NatTable selection as public fields set in the
 * constructor, and registers them in a config registry as cell styles for DisplayMode.SELECT or
 * NORMAL, either for all cells or for cells with a given label. configureRegistry registers the
 * plain selection style, the anchor grid line style and the selected column header style. The
 * fields are public, so a caller can change them after construction, but only before
 * configureRegistry reads them.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Custom Selection Style that adds support for anchors and customizes existing selection
 *
 */
public class CustomSelectionStyle extends AbstractRegistryConfiguration {

  // Properties

  public Font selectionFont;
  /**
   * Background and text color of selected cells, read by configureSelectionStyle along with
   * selectionFont.
   */
  public Color selectionBgColor;
  public Color selectionFgColor;

  /**
   * Anchor border and colors, read by configureSelectionAnchorStyle for the "selectionAnchor"
   * label.
   */
  public Color anchorBorderColor;
  public BorderStyle anchorBorderStyle;
  public Color anchorBgColor;
  public Color anchorFgColor;

  /**
   * configureHeaderHasSelectionStyle reads the header font and border style.
   */
  public Font selectedHeaderFont;
  public BorderStyle selectedHeaderBorderStyle;
  public Color selectedHeaderBgColor;
  public Color selectedHeaderFgColor;

  /**
   * Read by configureHeaderFullySelectedStyle for both the row and the column full selection
   * labels.
   */
  public Color fullySelectedHeaderBgColor;

  /**
   * Border used by configureSelectionAnchorGridLineStyle for the "selectionAnchorGridLine" label.
   */
  public Color anchorGridBorderColor;
  public BorderStyle anchorGridBorderStyle;


  // Constructor

  public CustomSelectionStyle() {
    // Selection style properties
    selectionFont = getSelectionFont();
    selectionBgColor = GUIHelper.getColor(236, 240, 255);
    selectionFgColor = GUIHelper.COLOR_BLACK;

    anchorBorderColor = GUIHelper.COLOR_DARK_GRAY;
    // A solid border of width 1 drawn in the anchor border color.
    anchorBorderStyle = new BorderStyle(1, anchorBorderColor, BorderStyle.LineStyleEnum.SOLID);
    anchorBgColor = GUIHelper.COLOR_GRAY;
    anchorFgColor = GUIHelper.COLOR_WHITE;

    selectedHeaderBgColor = GUIHelper.getColor(0, 240, 245);
    selectedHeaderFgColor = GUIHelper.COLOR_WHITE;
    selectedHeaderFont = getSelectionHeaderFont();
    // The header border takes the header foreground color as its line color.
    selectedHeaderBorderStyle = new BorderStyle(-1, selectedHeaderFgColor, BorderStyle.LineStyleEnum.SOLID);

    fullySelectedHeaderBgColor = GUIHelper.getColor(0, 254, 255);

    // Grid line style used for the selection anchor
    anchorGridBorderColor = GUIHelper.getColor(225, 225, 225);
    anchorGridBorderStyle = new BorderStyle(-1, anchorGridBorderColor, BorderStyle.LineStyleEnum.SOLID);

  }


  // Methods

  protected Font getSelectionHeaderFont() {
    // The constructor calls this method and getSelectionFont, so a subclass can override them to
    // change fonts; an override runs before the subclass's own fields are set. Both build the same
    // Verdana 8 point bold italic font.
    FontData selectionFontData = new FontData("Verdana", 8, SWT.BOLD | SWT.ITALIC);//$NON-NLS-1$
    return GUIHelper.getFont(selectionFontData);
  }

  protected Font getSelectionFont() {
    FontData selectionFontData = new FontData("Verdana", 8, SWT.BOLD | SWT.ITALIC);//$NON-NLS-1$
    return GUIHelper.getFont(selectionFontData);
  }

  @Override
  public void configureRegistry(IConfigRegistry configRegistry) {
    // Registers three of the styles defined below, all under DisplayMode.SELECT.
    configureSelectionStyle(configRegistry);
    configureSelectionAnchorGridLineStyle(configRegistry);
    configureHeaderHasSelectionStyle(configRegistry);
  }

  /**
   * Configures the styling for selection.
   */
  protected void configureSelectionStyle(IConfigRegistry configRegistry) {
    Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.FONT, this.selectionFont);
    cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, this.selectionBgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, this.selectionFgColor);
    // Registered without a label, so it is the select style for every cell that no labeled style
    // matches.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.SELECT);
  }

  /**
   * Configures the styling for anchor region.
   */
  protected void configureSelectionAnchorStyle(IConfigRegistry configRegistry) {
    Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, this.anchorBorderStyle);
    // In normal mode an anchor cell only gets its border; the select mode style below also sets
    // its colors.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL, "selectionAnchor"); //$NON-NLS-1$

    Style selectCellStyle = new Style();
    selectCellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, this.anchorBgColor);
    selectCellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, this.anchorFgColor);
    selectCellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, this.anchorBorderStyle);
    // The border is repeated here so the anchor keeps it while selected.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, selectCellStyle, DisplayMode.SELECT, "selectionAnchor"); //$NON-NLS-1$
  }

  /**
   * Configures the grid line styling for the selection anchor.
   */
  protected void configureSelectionAnchorGridLineStyle(IConfigRegistry configRegistry) {
    Style borderStyle = new Style();
    borderStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, this.anchorGridBorderStyle);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, borderStyle, DisplayMode.SELECT, "selectionAnchorGridLine"); //$NON-NLS-1$
  }

  /**
   * Configures the styling for column headers with a visible selection.
   */
  protected void configureHeaderHasSelectionStyle(IConfigRegistry configRegistry) {
    Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.FONT, this.selectedHeaderFont);
    cellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, this.selectedHeaderBorderStyle);
    // Applies only to cells with the "COLUMN_HEADER" label; this style sets no colors.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.SELECT, "COLUMN_HEADER"); //$NON-NLS-1$
  }

  /**
   * Configures the styling for row and column headers with fully selected cells.
   */
  protected void configureHeaderFullySelectedStyle(IConfigRegistry configRegistry) {
    Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, this.fullySelectedHeaderBgColor);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.SELECT, "COLUMN_HEADER_FULL"); //$NON-NLS-1$
    // The same style object serves both the column and the row header labels.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.SELECT, "ROW_HEADER_FULL"); //$NON-NLS-1$
  }


}
