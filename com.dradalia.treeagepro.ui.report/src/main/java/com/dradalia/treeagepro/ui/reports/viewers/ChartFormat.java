/*
 * Lists the chart output formats, each with a display name and its accepted file extensions, and
 * builds file-dialog filter names and extension strings from a chosen list. Filters and extension
 * strings keep the list's order, so entry i of each matches format i.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum ChartFormat {
  RPTX("RPTX", "rptx"),
  BMP("BMP", "bmp"),
  PNG("PNG", "png"),
  GIF("GIF", "gif"),
  JPEG("JPEG", "jpg", "jpeg"),
  TIFF("TIFF", "tif", "tiff"),
  SVG("SVG (vector)", "svg"),
  PDF("PDF (vector)", "pdf");
  
  private final String fullName;
  private final List<String> fileExtensions;
  
  ChartFormat(String fullName, String... fileExtensions) {
    this.fullName = fullName;
    this.fileExtensions = Stream.of(fileExtensions).toList();
  }
  
  public String getFullName() {
    return fullName;
  }
  
  public List<String> getFileExtensions() {
    return fileExtensions;
  }
  
  /**
   * Returns every constant in declaration order, leaving out RPTX only when asked to.
   */
  public static List<ChartFormat> getFormatList(boolean excludeRPTX) {
    return
      Arrays
        .stream(ChartFormat.values())
        .filter(f -> !excludeRPTX || f != RPTX)
        .toList();
  }
  
  public static String[] getFilterNames(List<ChartFormat> formatList) {
    return formatList
      .stream()
      .map(f -> f.getFullName() + " (" +
        f.getFileExtensions().stream().map("*."::concat).collect(Collectors.joining("; ")) + ")")
      .toArray(String[]::new);
  }
  
  public static String[] getFileExtensions(List<ChartFormat> formatList) {
    return formatList
      .stream()
      .map(f -> String.join(";", f.getFileExtensions()))
      .toArray(String[]::new);
  }
  
  public static ChartFormat getFormatByExtension(List<ChartFormat> formatList, String extension) {
    // The extension is lowercased before matching, so "TIF" finds TIFF. The first match in the
    // list wins, and the result is null when no format matches.
    return formatList.stream().filter(f -> f.getFileExtensions().contains(extension.toLowerCase())).findFirst().orElse(null);
  }
}
