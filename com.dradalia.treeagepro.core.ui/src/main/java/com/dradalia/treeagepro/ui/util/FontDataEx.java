/*
 * Bundles an SWT FontData with an RGB color packed into an int and with strike-out and underline
 * flags. It converts to and from a comma-separated string,
 * "Name,Height,Style,Color[,Strike,Underline]": the string constructor reads that form and
 * toString writes it. getPreferencesFontData feeds the string constructor from a tree preference
 * set. Strike-out and underline live inside a platform font record that FontData exposes only on
 * some SWT builds, so all access to them goes through reflection guarded by isWinStyleSupported;
 * on other builds the flags are dropped on input and left out of the output.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * Object to keep font/style data together.
 *
 */
public class FontDataEx {

  /**
   * Shared fallback font that defaultFont uses when the string form is empty or has fewer than
   * four fields.
   */
  private static final FontData DEFAULT_FONT = new FontData();
  
  private static final int DEFAULT_COLOR = 0; // Black

  private FontData fontData;
  private int color;
  private boolean strike;
  private boolean underline;

  /**
   * @param name
   *            Font Name
   * @param height
   *            Font Height
   * @param style
   *            Font Style
   * @param color
   *            Font Color as an RGB integer
   */
  public FontDataEx(String name, int height, int style, int color) {
    this(name, height, style, color, false, false);
  }

  public FontDataEx(String name, int height, int style, int color, boolean strike, boolean underline) {
    fontData = new FontData(name, height, style);
    // The flags are written into the native font record only when the SWT build exposes it;
    // otherwise they are discarded.
    if (isWinStyleSupported()) {
      setStrikeOut(fontData, (byte) (strike ? 1 : 0));
      setUnderline(fontData, (byte) (underline ? 1 : 0));
    }
    this.color = color;
  }

  /**
   * @param value
   *            String serialization of the font format: FontName, Height, Style,
   *            RGB.
   */
  public FontDataEx(String value) {
    String str = value;
    if (str == null || str.isEmpty()) {
      defaultFont();
    } else {
      if (!str.contains(",")) {
        // Also accepts a pipe-separated form, so "Arial|10|1|0" becomes "Arial,10,1,0", but only
        // when the text contains no comma at all.
        str = str.replaceAll("\\|", ",");
      }
      String[] strings = str.split(",");
      // Fewer than four fields cannot supply name, height, style and color, so the whole value
      // falls back to the default font and color 0.
      if (strings.length < 4) {
        defaultFont();
      } else {
        try {
          fontData = new FontData(strings[0], Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
        } catch (NumberFormatException ex) {
          // A non-numeric height or style is logged, and parsing then continues with the color
          // field.
          LoggingUtil.getLog().error("", ex);
        }
        try {
          color = Integer.parseInt(strings[3]);
          // Strike and underline are read only when a sixth field exists: "Arial,10,1,255,1,0"
          // gives strike true and underline false, while a five-field value ignores its fifth
          // field.
          if ((strings.length > 5) && isWinStyleSupported()) {
            int st = Integer.parseInt(strings[4]);
            int un = Integer.parseInt(strings[5]);
            setStrikeOut(fontData, (byte) st);
            setUnderline(fontData, (byte) un);
            strike = (st == 1);
            underline = (un == 1);
          }
        } catch (Exception ex) {
          LoggingUtil.getLog().error("", ex);
        }
      }
    }
  }

  public FontDataEx(FontData fontData, RGB rgb) {
    this.fontData = fontData;
    // FigureUtilities packs the RGB into an int, so it is stored and serialized the same way as a
    // parsed color.
    this.color = FigureUtilities.RGBToInteger(rgb);
  }

  public FontDataEx(FontData fontData) {
    this(fontData, FigureUtilities.integerToRGB(DEFAULT_COLOR));
  }

  public FontData getFontData() {
    return fontData;
  }

  public FontData[] getFontList() {
    if (fontData != null) {
      return new FontData[] { fontData };
    }

    return null;
  }

  public Color getColor() {
    return DiagramColorRegistry.getInstance().getColor(this.color);
  }

  /**
   * The "#" number pattern prints the color with no grouping separators, so 16777215 stays one
   * field instead of being split at commas when it is parsed back.
   */
  @Override
  public String toString() {
    // Format is Name,Height,Style,Color, followed by StrikeOut,Underline where supported
    StringBuilder str = new StringBuilder(MessageFormat.format("{0},{1},{2},{3,number,#}", //$NON-NLS-1$
        getFontData().getName(),
        getFontData().getHeight(),
        getFontData().getStyle(),
        color));
    if (isWinStyleSupported()) {
      // Adds the separator before the two flag bytes unless the text already ends in a comma,
      // giving for example "Arial,10,1,255,0,1".
      if ((str.length() != 0) && (str.charAt(str.length() - 1) != ',')) {
        str.append(',');
      }
      str.append(getStrikeOut(getFontData()));
      str.append(',');
      str.append(getUnderline(getFontData()));
    }

    return str.toString();
  }

  private void defaultFont() {
    fontData = DEFAULT_FONT;
    color = DEFAULT_COLOR;
  }

  /**
   * Reads the stored string for the key from the preference set; with a null key or no stored
   * value, it falls back to the "Appearance.defaultFont" entry in the workbench preference store,
   * with color 0.
   */
  public static FontDataEx getPreferencesFontData(String key, TreePreferencesSet preferencesSet) {
    String str = null;

    if (key != null) {
      str = TreePreferencesUtils.getPref(preferencesSet, key);
    }

    return (str != null) ? new FontDataEx(str)
        : new FontDataEx(PreferenceConverter
            .getFontData(PlatformUI.getPreferenceStore(), "Appearance.defaultFont")); //$NON-NLS-1$
  }

  public static boolean isWinStyleSupported() {
    // True only when FontData has a public field typed as the SWT win32 LOGFONT class, which is
    // what the reflective accessors below depend on.
    for (Field f : FontData.class.getFields()) {
      if (f.getType().getName().equals("org.eclipse.swt.internal.win32.LOGFONT")) { //$NON-NLS-1$
        return true;
      }
    }
    return false;
  }

  /**
   * Sets lfStrikeOut on the object held in FontData's public "data" field; any reflection failure
   * is logged and leaves the font unchanged.
   */
  public static void setStrikeOut(FontData fontData, byte value) {
    try {
      Field f1 = FontData.class.getField("data"); //$NON-NLS-1$
      Object logFont = f1.get(fontData);
      Field f2 = f1.getType().getField("lfStrikeOut"); //$NON-NLS-1$
      f2.setByte(logFont, value);
    } catch (Exception ex) {
      LoggingUtil.getLog().error("", ex); //$NON-NLS-1$
    }
  }

  /**
   * Same reflective path as setStrikeOut, but writes lfUnderline.
   */
  public static void setUnderline(FontData fontData, byte value) {
    try {
      Field f1 = FontData.class.getField("data"); //$NON-NLS-1$
      Object logFont = f1.get(fontData);
      Field f2 = f1.getType().getField("lfUnderline"); //$NON-NLS-1$
      f2.setByte(logFont, value);
    } catch (Exception ex) {
      LoggingUtil.getLog().error("", ex); //$NON-NLS-1$
    }
  }

  /**
   * Reads lfStrikeOut the same way; on any failure it logs and returns 0, so toString then writes
   * 0.
   */
  public static byte getStrikeOut(FontData fontData) {
    byte result = 0;
    try {
      Field f1 = FontData.class.getField("data"); //$NON-NLS-1$
      Object logFont = f1.get(fontData);
      Field f2 = f1.getType().getField("lfStrikeOut"); //$NON-NLS-1$
      result = f2.getByte(logFont);
    } catch (Exception ex) {
      LoggingUtil.getLog().error("", ex); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Same reflective read as getStrikeOut, for lfUnderline, also returning 0 on failure.
   */
  public static byte getUnderline(FontData fontData) {
    byte result = 0;
    try {
      Field f1 = FontData.class.getField("data"); //$NON-NLS-1$
      Object logFont = f1.get(fontData);
      Field f2 = f1.getType().getField("lfUnderline"); //$NON-NLS-1$
      result = f2.getByte(logFont);
    } catch (Exception ex) {
      LoggingUtil.getLog().error("", ex); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Reports the flag parsed from the string form; the other constructors leave it false.
   */
  public boolean isStrike() {
    return strike;
  }

  public boolean isUnderline() {
    return this.underline;
  }
}
