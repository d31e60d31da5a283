/*
 * Holds a chart text box: an id, its text, a four-value size array and a background color.
 * Equality and hash code use only the id, so boxes built from the same text and size but given new
 * random ids are unequal. toString renders the box as a JavaScript-style object literal, while
 * toMap keeps only text and size.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.chart.JSColor;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public record SimpleTextBox(String id, String text, Double[] size, JSColor backgroundColor) {
  
  /**
   * Expresses value as a percentage of scale: scale 400 and value 100 give 25.
   */
  private static double convertToLocalScale(double scale, double value) {
    return 100 * value / scale;
  }

  
  /**
   * Only the first two entries are converted, against dx and dy; the last two are copied. dx 800,
   * dy 600 and [200, 150, 50, 20] give [25.0, 25.0, 50.0, 20.0]. val needs at least four entries.
   */
  public static Double[] convertToLocal(double dx, double dy, double[] val) {
    return new Double[] { convertToLocalScale(dx, val[0]), convertToLocalScale(dy, val[1]), val[2], val[3] };
  }
  
  public SimpleTextBox(String id, String text, Double[] size) {
    this(id, text, size, new JSColor(new int[]{255, 255, 224}));
  }
  
  public SimpleTextBox(String text, Double[] size) {
    this("id_" + UUID.randomUUID().toString(), text, size);
  }

  /**
   * Expects "text" to be a String and "size" a List of Double; other types throw
   * ClassCastException. Each call gets a new random id and the default background.
   */
  public SimpleTextBox(Map<String, Object> ifc) {
    this("id_" + UUID.randomUUID().toString(), (String) ifc.get("text"), ((List<Double>) ifc.get("size")).toArray(new Double[4]));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj instanceof SimpleTextBox) {
      return this.id.equals(((SimpleTextBox) obj).id);
    } else
      return false;
  }

  // must agree with equals, which compares ids only
  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    // Locale.US keeps '.' as the decimal separator whatever the default locale is, and the text is
    // escaped before it is placed in quotes.
    return String.format(Locale.US, "{text: \"%s\", size: [%f, %f, %f, %f], id: \"%s\", backgroundColor: \"%s\" }", JSChartConfig.escapeLabel(text), size[0], size[1],
        size[2], size[3], id, backgroundColor.getRGBColorString());
  }

  public Map<String, Object> toMap() {
    // Map.of and List.of reject nulls, so a null text or size entry throws here.
    return Map.of("text", text, "size", List.of(size[0], size[1], size[2], size[3]));
  }

}
