/*
 * Shows a report of spreadsheet links as HTML in an embedded SWT browser. fillDataArea asks
 * getHtml for the page, writes it to a temporary file and points a Browser at that file's URI.
 * getHtml takes the beans from BiLinksReportWriter, splits them into inputs, outputs and
 * statistics, and fills three tables built by the helper methods; every cell value passes through
 * escape before it reaches the markup.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.html.HtmlEscapers;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.BiLinksReportWriter;
import com.dradalia.treeagepro.report.BiLinksReportWriter.BiLinkBean;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class BilinksReport extends BaseTextReportViewer {

  @Override
  public void fillDataArea(Composite parent, ReportHelper rprtHelper) {
    // FillLayout lets the single Browser child take the whole data area.
    parent.setLayout(new FillLayout());

    try {
      // The report HTML is written to a temporary file which is then shown in a browser widget.
      File rprtFile = File.createTempFile("rpt_", ".html");
      // There are two cleanup paths: deleteOnExit covers a browser that is never disposed, and the
      // dispose listener below removes the file as soon as the browser goes away.
      rprtFile.deleteOnExit();
      String rprtContents = getHtml(rprtHelper);
      // getBytes() encodes the page with the platform default charset.
      Files.write(Paths.get(rprtFile.getAbsolutePath()), rprtContents.getBytes());
      
      Browser browser = new Browser(parent, SWT.NONE);
      browser.setUrl(rprtFile.toURI().toString());
      browser.addDisposeListener(e -> rprtFile.delete());
    } catch (IOException e) {
      // On failure the exception only goes to the log; no browser is created, so the area stays
      // empty.
      LoggingUtil.getLog().error("", e);
    }
  }
  
  /**
   * The three %s slots are filled in order with the inputs, outputs and statistics tables. Because
   * the template goes through formatted, any literal percent sign added to it must be written as
   * %%.
   */
  private static String getHtml(ReportHelper rprtHelper) {
    List<BiLinkBean> beans = BiLinksReportWriter.getBiLinkBeans(rprtHelper);
    List<BiLinkBean> inputBeans = BiLinksReportWriter.getInputs(beans);
    List<BiLinkBean> outputBeans = BiLinksReportWriter.getOutputs(beans);
    Map<String, Map<String, List<BiLinkBean>>> statBeans = BiLinksReportWriter.getStats(beans);
    
    return """
<html>
  <head>
    <style>
      body {font-family: Arial,serif}
      table,th,td {border: 1px solid black}
      th {padding: 3px}
      td {padding: 3px}
    </style>
  </head>
  <body>
    <div style="font-size: 16px; font-weight: bold; margin-top: 6px; margin-bottom: 6px">Inputs - DradaLia Pro to Excel</div>
    %s
    <div style="font-size: 16px; font-weight: bold; margin-top: 16px; margin-bottom: 6px">Outputs - Excel to DradaLia Pro</div>
    %s
    <div style="font-size: 16px; font-weight: bold; margin-top: 16px; margin-bottom: 6px">Post-analysis Statistics Inputs to Spreadsheet</div>
    %s
  </body>
</html>""".formatted(getInputsHtml(inputBeans), getOutputsHtml(outputBeans), getStatsHtml(statBeans));
  }

  /**
   * Joins one row per bean, in the collection's order, under a four-column header; an empty
   * collection yields a table with only the header row.
   */
  private static String getInputsHtml(Collection<BiLinkBean> beans) {
    String rowsStr = beans.stream()
        .map(BilinksReport::getInputBeanHtml)
        .collect(Collectors.joining("\n"));

    return """
<table style="font-size: 14px; border-collapse:collapse; display: inline-block">
  <tr style="background-color: #E8E8E8">
    <th>DradaLia Variable</th>
    <th>Excel Cell</th>
    <th>Excel Value</th>
    <th>Description</th>
  </tr>
  %s
</table>""".formatted(rowsStr);
  }
  
  /**
   * Cell order must match the header in getInputsHtml: variable, cell, value, description.
   */
  private static String getInputBeanHtml(BiLinkBean bean) {
    return """
<tr>
  <td>%s</td>
  <td>%s</td>
  <td>%s</td>
  <td>%s</td>
</tr>""".formatted(escape(bean.variable()), escape(bean.excelCell()), escape(bean.value()), escape(bean.description()));
  }

  /**
   * String.valueOf turns null into the text "null" rather than failing, and the escaper replaces
   * HTML-special characters such as < and & so values cannot break the markup.
   */
  private static String escape(Object value) {
    return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
  }
  
  private static String getOutputsHtml(Collection<BiLinkBean> beans) {
    String rowsStr = beans.stream()
        .map(BilinksReport::getOutputBeanHtml)
        .collect(Collectors.joining("\n"));

    return """
<table style="font-size: 14px; border-collapse:collapse; display: inline-block">
  <tr style="background-color: #E8E8E8">
    <th>Index</th>
    <th>Excel Cell</th>
    <th>Excel Value</th>
    <th>DradaLia Variable</th>
    <th>Description</th>
  </tr>
  %s
</table>""".formatted(rowsStr);
  }
  
  /**
   * Cell order must match the header in getOutputsHtml: index, cell, value, variable, description.
   */
  private static String getOutputBeanHtml(BiLinkBean bean) {
    return """
<tr>
  <td>%s</td>
  <td>%s</td>
  <td>%s</td>
  <td>%s</td>
  <td>%s</td>
</tr>""".formatted(escape(bean.index()), escape(bean.excelCell()), escape(bean.value()), escape(bean.variable()), escape(bean.description()));
  }
  
  /**
   * Input maps an output name to strategy types and each type to its beans, iterated in the maps'
   * own order; each bean is one row. Example: output "Cost" with type A holding two beans and B
   * one gives totalStrats 3: row one has Cost (rowspan 3) and A (rowspan 2), row two only the bean
   * cells, row three B (rowspan 1). An empty bean list emits no rows, so an output whose lists are
   * all empty is left out.
   */
  private static String getStatsHtml(Map<String, Map<String, List<BiLinkBean>>> statsData) {
    StringWriter rowsStr = new StringWriter();
    PrintWriter pw = new PrintWriter(rowsStr);
    
    for (var entryA : statsData.entrySet()) {
      var outputName = entryA.getKey();
      int totalStrats = entryA.getValue().values().stream().mapToInt(List::size).sum();
      boolean firstOutputName = true;
      
      for (var entryB : entryA.getValue().entrySet()) {
        var stratType = entryB.getKey();
        int stratCount = entryB.getValue().size();
        boolean firstStratType = true;
        
        for (var bean : entryB.getValue()) {
          pw.println("<tr>");
          
          if (firstOutputName) {
            pw.println("""
<td rowspan="%d">%s</td>""".formatted(totalStrats, escape(outputName)));
            firstOutputName = false;
          }
          if (firstStratType) {
            pw.println("""
<td rowspan="%d">%s</td>""".formatted(stratCount, escape(stratType)));
            firstStratType = false;
          }
          
          pw.println("""
<td>%s</td>""".formatted(escape(bean.index())));
          pw.println("""
<td>%s</td>""".formatted(escape(bean.excelCell())));
          pw.println("""
<td>%s</td>""".formatted(escape(bean.description())));
          
          pw.println("""
</tr>""");
        }
      }
    }
    
    return """
<table style="font-size: 14px; border-collapse:collapse; display: inline-block">
  <tr style="background-color: #E8E8E8">
    <th>Output</th>
    <th>Statistic</th>
    <th>Strategy</th>
    <th>Excel Cell</th>
    <th>Description</th>
  </tr>
  %s
</table>""".formatted(rowsStr.toString());
  }
}
