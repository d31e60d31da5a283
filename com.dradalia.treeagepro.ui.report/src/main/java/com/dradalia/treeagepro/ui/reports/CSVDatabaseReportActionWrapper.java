/*
 * Saves a report to a file chosen in a save dialog: as an Excel workbook when an Excel writer
 * class can be loaded for the report, and as delimited text otherwise. The owner supplies the
 * target report id and default file name through Interface, and the ReportHelper given to the
 * constructor feeds both writers. run offers the formats, reads the chosen path and filter, then
 * performs the write in a background Job. Failures there are logged and handed back to the job as
 * an error status.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ExportType;
import com.dradalia.treeagepro.ui.report.excel.IReportExcelWriter;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.osgi.framework.Bundle;

/**
 * Opens a save dialog and exports the report table to an Excel or CSV file.
 */
public final class CSVDatabaseReportActionWrapper extends Action {

 
  /**
   * Supplies the report context that the action reads when it runs.
   */
  public interface Interface {
    /**
     * @return the {@link DatabaseManager} in the editor
     */
    DatabaseManager getManager();
    
    /**
     * @return the id of the report which is managed by the editor
     */
    String getTargetReportId();
    
    /**
     * @return the default filename for the export dialog
     */
    String getDefaultFilename();
  }

  private final Interface iface;
  private final ReportHelper reportHelper;
  
  public CSVDatabaseReportActionWrapper(Interface iface, ReportHelper rprtHelper) {
    this.iface = iface;
    this.reportHelper = rprtHelper;
  }

  @Override
  public void run() {
    // Excel export requires both the optional Excel UI bundle and a writer class name registered
    // for the report id. If either is missing, only the tab format is offered and exportToExcel
    // stays false.
    Bundle excelUiBundle = Platform.getBundle("com.dradalia.treeagepro.excel.ui");
    String excelREdClsName = excelUiBundle == null ? null : IReportExcelWriter.getReportExcelWriterClassName(iface.getTargetReportId());
    boolean useExcel = excelUiBundle != null && excelREdClsName != null;
    
    List<ExportType> exportTypes = useExcel ?
        List.of(ExportType.XLS, ExportType.TAB) :
        List.of(ExportType.TAB);
    
    // Each export type may contribute several filter entries. Both arrays are flattened in the
    // same order, so index i of filterNames stays aligned with index i of fileExts.
    String[] filterNames = exportTypes.stream().flatMap(e1 -> Arrays.stream(e1.getDescription())).toArray(String[]::new);
    String[] fileExts = exportTypes.stream().flatMap(e -> Arrays.stream(e.getFileExt())).toArray(String[]::new);
    
    // The choice depends on the spreadsheet extension configured in ExcelWriter. Both arrays get
    // the identical swap so each name stays paired with its extension.
    if (useExcel && ExcelWriter.getSpreadsheetExtension().equals(".xls")) {
      // Making .xls the default extension
      Collections.swap(Arrays.asList(filterNames), 0, 1);
      Collections.swap(Arrays.asList(fileExts), 0, 1);
    }
    
    FileDialogs.FilePathAndFilterIndex fpf = FileDialogs.saveAsWithFilterIndex(
        Messages.ReportEditor_exportXLS, filterNames, iface.getDefaultFilename(), null, fileExts, true);
    
    if (fpf == null) {
      // the user clicked "cancel"
      return;
    }
    
    String fp = fpf.filePath();
    // The first two filter positions are taken as Excel formats. Any higher index, or any choice
    // when Excel is unavailable, exports delimited text; the swap above only reorders within those
    // two positions, so the test still holds after it.
    boolean exportToExcel = useExcel && fpf.filterIndex() <= 1;
    
    // Running the export in a job
    Job job = Job.create("Exporting to " + (exportToExcel ? "Excel" : "CSV"), monitor -> {
      if (exportToExcel) {
        try {
          // Loading through excelUiBundle resolves the name with that bundle's class loader.
          Class<?> excelEdCls = excelUiBundle.loadClass(excelREdClsName);
          
          // Applying appropriate extension (.xls or .xlsx)
          String xlsExt = fp.endsWith(".xlsx") ? ".xlsx" : ".xls";
          
          // Two kinds of registered class are accepted: an IReportExcelWriter built from (helper,
          // path, extension), or a ReportWriter wrapped in SimpleReportExcelWriter with the same
          // arguments plus the writer. The extension test is case-sensitive, so "out.XLSX" yields
          // ".xls". Any other class ends in IllegalArgumentException, which the catch below does
          // not handle, so it leaves the job unlogged here.
          IReportExcelWriter excelWriter = null;
          if (IReportExcelWriter.class.isAssignableFrom(excelEdCls)) {
            excelWriter = (IReportExcelWriter) excelEdCls
                    .getDeclaredConstructor(ReportHelper.class, String.class, String.class)
                    .newInstance(reportHelper, fp, xlsExt);
          }
          else if (ReportWriter.class.isAssignableFrom(excelEdCls)) {
            // This branch looks up a public constructor taking the report package's ReportHelper
            // type, while the first branch uses getDeclaredConstructor with the UI ReportHelper.
            ReportWriter rprtWriter = (ReportWriter) excelEdCls
                .getConstructor(com.dradalia.treeagepro.report.util.ReportHelper.class)
                .newInstance(reportHelper);
            
            excelEdCls = excelUiBundle.loadClass("com.dradalia.treeagepro.excel.ui.tools.writers.SimpleReportExcelWriter");
            excelWriter = (IReportExcelWriter) excelEdCls
                .getDeclaredConstructor(ReportHelper.class, String.class, String.class, ReportWriter.class)
                .newInstance(reportHelper, fp, xlsExt, rprtWriter);
          }
          else {
            throw new IllegalArgumentException(
                excelREdClsName + " is not a subclass of ReportExcelWriter or ReportWriter");
          }
          
          // writeReport fills the workbook and store writes it out. The cast requires the writer
          // to also extend ExcelWriter; a ClassCastException is not among the caught types.
          excelWriter.writeReport();
          ((ExcelWriter) excelWriter).store();
        }
        catch (ReflectiveOperationException | IOException | CoreException e) {
          LoggingUtil.getLog().error("", e);
          // After logging, the CoreException makes the job finish with an ERROR status that
          // carries the cause.
          throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Export to Excel failed", e));
        }
      }
      else {
        // CSV Export
        Iterable<String> rows = reportHelper.getCSVWriterById(iface.getTargetReportId()).getCSV();
        
        // Resources close in reverse order, so the PrintWriter flushes before the file stream
        // closes. PrintWriter records write errors instead of throwing, so they are checked after
        // the rows are written.
        try (OutputStream out = Files.newOutputStream(Path.of(fp));
            BufferedOutputStream bos = new BufferedOutputStream(out);
            PrintWriter pw = new PrintWriter(bos))
        {
          // Each row is written verbatim and followed by the platform line separator from println.
          for (String row : rows) {
            pw.append(row).println();
          }
          if (pw.checkError()) {
            // The PrintWriter's recorded error becomes an IOException, so it takes the same
            // log-and-CoreException path as a failure to open the file.
            throw new IOException("Error while writing " + fp);
          }
        }
        catch (IOException e) {
          LoggingUtil.getLog().error("", e);
          throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Export to CSV failed", e));
        }
      }
    });
    
    job.setUser(true); // allows the progress bar to be shown
    // schedule returns at once and the write runs later, so run itself never learns the outcome.
    job.schedule();
  }
}
