/*
 * Shows sensitivity analysis metadata as an HTML table inside an SWT Browser. fillDataArea gets
 * the rows from SensitivityMetadataReportUtil, passing getResultSet as the query source, and
 * builds the page in memory with getHtml. It then writes the page to a temp file and points the
 * browser at that file's URI. The temp file is deleted when the browser is disposed, or at JVM
 * exit if that never happens. The static addAction and getAction methods expose the report as a
 * workbench action.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.report.sensitivity.SensitivityMetadataReportUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class SensitivityMetadataReport extends DBTextReportViewer
{
	@Override
	public void fillDataArea(Composite parent, final ReportHelper helper)
	{
		parent.setLayout(new FillLayout());

		try
		{
			// The ".html" suffix gives the file a type the browser can render from its file URI.
			File file = File.createTempFile("rpt_", ".html");
			file.deleteOnExit();
			// The query is passed as a supplier instead of being run here, so it only executes if
			// getRows invokes it.
			List<SensitivityMetadataReportUtil.SensitivityMetadataRow> rows = SensitivityMetadataReportUtil.getRows(helper, () -> getResultSet(helper));
			String html = getHtml(rows, helper);
			Files.write(Paths.get(file.getAbsolutePath()), html.getBytes());
			Browser browser = new Browser(parent, SWT.NONE);
			browser.setUrl(file.toURI().toString());
			// Deleting on dispose removes the file once the page is gone, and deleteOnExit covers
			// the case where dispose is never reached.
			browser.addDisposeListener(e -> file.delete());
		}
		catch (IOException e)
		{
			// fillDataArea declares no checked exceptions, so a failure to create or write the
			// temp file is rethrown unchecked.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected ResultSet getResultSet(ReportHelper helper) throws SQLException
	{
		return getDatabaseManager(helper).execute(SensitivityMetadataReportUtil.getQuery());
	}

	private static String getHtml(List<SensitivityMetadataReportUtil.SensitivityMetadataRow> rows, ReportHelper helper)
	{
		// StringWriter.close declares IOException, so the try-with-resources needs the catch below
		// even though the content is only held in memory.
		try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw))
		{
			pw.println("<html>");

			pw.println("<head>");
			pw.println("<style>");
			pw.println("th {padding: 3pt}");
			pw.println("td {padding: 3pt}");
			pw.println("</style>");
			pw.println("</head>");

			pw.println("<body>");
			pw.println("<div style=\"text-align:center\">");
			pw.println("<div style=\"font-size: 16pt; font-weight: bold; margin-top: 6pt; margin-bottom: 12pt\">" + "Sensitivity Analysis Metadata" + "</div>");
			printEvalMethod(pw, helper);
			pw.println("<table border=\"1\" style=\"border-collapse:collapse; display: inline-block\">");
			pw.println("<tr style=\"background-color: #E8E8E8\">");
			// Header cells come from getColumns, while printVariableRows always writes five cells
			// in the order variable, value, low, high, intervals, so the two must keep the same
			// order and count.
			for (String columnName: SensitivityMetadataReportUtil.getColumns())
				pw.println("<th>" + columnName + "</th>");
			pw.println("</tr>");
			printVariableRows(pw, rows, helper);
			pw.println("</table>");
			pw.println("</div>"); // Div for center aligned table.
			pw.println("</body>");
			
			pw.println("</html>");

			return sw.toString();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static void printEvalMethod(PrintWriter pw, ReportHelper helper)
	{
		pw.println("<div style=\"font-size: 14pt; margin-top: 6pt; margin-bottom: 12pt\">" +
				"Model evaluation method: " + ReportDashboardUtil.getEvaluationMethod(helper) + "</div>");
	}

	private static void printVariableRows(PrintWriter pw, List<SensitivityMetadataReportUtil.SensitivityMetadataRow> rows, ReportHelper helper)
	{
		// Each metadata row becomes one table row, and a null numeric field gives an empty cell
		// instead of text.
		rows.forEach(s -> {
			pw.println("<tr>");

			pw.println("<td>" + s.variable + "</td>");
			pw.println("<td>" + format(s.value, helper) + "</td>");
			pw.println("<td>" + format(s.low, helper) + "</td>");
			pw.println("<td>" + format(s.high, helper) + "</td>");
			pw.println("<td>" + format(s.intervals) + "</td>");
			
			pw.println("</tr>");
		});
	}
	
	private static String format(Double value, ReportHelper helper)
	{
		// Doubles use the tree's regional compact number format, so the cells match the number
		// style used elsewhere for this tree.
		return (value == null) ? "" : helper.getTreePreferences().formatRegionalCompact(value);
	}

	private static String format(Integer value)
	{
		return (value == null) ? "" : Integer.toString(value);
	}

	public static void addAction(IContributionManager m, ReportHelper helper)
	{
		m.add(getAction(helper));
	}
	
	public static IAction getAction(ReportHelper helper)
	{
		// Opens the "sensitivity-metadata" report on the active workbench page for the helper's
		// data context.
		return new SensitivityReportAction(Messages.cmd_SensitivityMetadata, "sensitivity-metadata",
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				helper.getDataContextInput());
	}
}
