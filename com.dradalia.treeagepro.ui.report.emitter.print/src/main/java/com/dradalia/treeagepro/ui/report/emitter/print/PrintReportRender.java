/*
 * Supplies BIRT with page devices that draw onto an SWT printer, and reports the fixed print
 * output format. The printer is read from the emitter services once, at construction, and passed
 * to each PrintPageDevice this render creates.
 */
package com.dradalia.treeagepro.ui.report.emitter.print;

import com.dradalia.treeagepro.ui.report.emitter.print.device.PrintPageDevice;

import java.util.logging.Level;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.content.IReportContent;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;
import org.eclipse.birt.report.engine.layout.emitter.IPageDevice;
import org.eclipse.birt.report.engine.layout.emitter.PageDeviceRender;
import org.eclipse.swt.printing.Printer;

public class PrintReportRender extends PageDeviceRender {

    private final Printer printer;

    public PrintReportRender(IEmitterServices services) {
        // The cast throws ClassCastException if the printer option holds anything other than a
        // Printer.
        printer = (Printer) services.getOption(PrintRenderOption.OPT_PRINTER);
    }

    @Override
    public IPageDevice createPageDevice(String outputFormat, String outputFileName, String outputCharset, String outputType, IReportContext engineContext,
            IReportContent report)
            throws Exception {
        try {
            return new PrintPageDevice(printer, outputFormat, outputFileName, outputCharset);
        } catch (Exception e) {
            // A failure while building the device is logged at SEVERE level and not rethrown.
            logger.log(Level.SEVERE, e.getMessage());
        }
        // Reached only when construction threw, so the caller gets null in place of a device.
        return null;
    }

    @Override
    public String getOutputFormat() {
        return PrintRenderOption.OPT_OUTPUT_FORMAT;
    }

}
