/*
 * Bundles the render settings for a print run: a fixed output file name and format, and the SWT
 * printer stored under the printer key, which PrintReportRender reads back from its emitter
 * services.
 */
package com.dradalia.treeagepro.ui.report.emitter.print;

import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.swt.printing.Printer;

public class PrintRenderOption extends RenderOption {

    public static final String OPT_PRINTER = "printer";
    public static final String OPT_FILE_NAME = "report.prn";
    public static final String OPT_OUTPUT_FORMAT = "prn";

    public PrintRenderOption(Printer printer) {
        setOutputFileName(OPT_FILE_NAME);
        setOutputFormat(OPT_OUTPUT_FORMAT);
        setOption(OPT_PRINTER, printer);
    }
}
