/*
 * Shows a report as HTML in an embedded browser and copies it to the clipboard in two formats.
 * fillDataArea exports the report to a temporary HTML file, which the browser loads by path.
 * copyToClipboard exports the report again, this time into memory, and pairs it with the text from
 * extractCSVData. requery and makeContributions do nothing, so the page only changes when the data
 * area is filled again.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.google.common.base.Charsets;
import com.dradalia.treeagepro.report.util.ExportType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class HtmlReportViewer extends TextReportViewer {

    @Override
    public void copyToClipboard(Clipboard clipboard, ReportHelper dataContext) {
        try {
            String text = extractCSVData(dataContext);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            dataContext.exportAs(stream, ExportType.HTML);
            // The exported bytes are decoded as UTF-8.
            String html = stream.toString(Charsets.UTF_8.name());
            // The two arrays are matched by position, so the plain text goes with TextTransfer and
            // the HTML with HTMLTransfer; a paste target picks whichever format it accepts.
            clipboard.setContents(new Object[] { text, html }, new Transfer[] { TextTransfer.getInstance(), HTMLTransfer.getInstance() });
        } catch (Exception e) {
            ErrorHandler.wrap(e);
        }
    }

    @Override
    public void fillDataArea(Composite dataArea, ReportHelper dataContext) {
        dataArea.setLayout(new FillLayout());

        try {
            // Each call writes a new temporary HTML file, and the browser then loads it by path.
            File tmpFile = File.createTempFile("rpt_", ".html");
            // The file is also removed when the JVM exits, in case the browser is never disposed.
            tmpFile.deleteOnExit();
            String path = tmpFile.getAbsolutePath();
            dataContext.exportAs(path, ExportType.HTML);
            // The browser is created only after the export succeeds; on IOException the data area
            // is left without a child.
            Browser browser = new Browser(dataArea, SWT.NONE);
            browser.setUrl(path);
            // The file must stay on disk while the page is shown, so it is deleted only when the
            // browser is disposed.
            browser.addDisposeListener(e -> tmpFile.delete());
        } catch (IOException e) {
            ErrorHandler.wrap(e);
        }
    }

    /**
     * Does nothing here; the page is only produced when the data area is filled.
     */
    @Override
    public void requery(ReportHelper dataContext) {}

    /**
     * This viewer adds nothing to the toolbar or menu.
     */
    @Override
    public void makeContributions(IToolBarManager toolbar, IContributionManager menu, Composite parent, ReportHelper dataContext, boolean autosized) {}
}
