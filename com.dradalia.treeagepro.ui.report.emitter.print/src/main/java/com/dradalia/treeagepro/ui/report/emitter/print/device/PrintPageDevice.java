/*
 * Drives an SWT printer page by page through one GC that every PrintPage shares. Each newPage ends
 * the printer page in progress before starting the next, and close ends the last page and disposes
 * the GC.
 */
package com.dradalia.treeagepro.ui.report.emitter.print.device;

import java.awt.Color;

import org.eclipse.birt.report.engine.layout.emitter.IPage;
import org.eclipse.birt.report.engine.layout.emitter.IPageDevice;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.Printer;

public class PrintPageDevice implements IPageDevice {

    private final Printer printer;
    private final GC gc;
    private PrintPage page;

    public PrintPageDevice(final Printer printer, String outputFormat, String outputFileName, String outputCharset) {
        this.printer = printer;
        gc = new GC(printer);
    }

    @Override
    public void close() throws Exception {
        if (page != null) {
            printer.endPage();
        }
        gc.dispose();
    }

    @Override
    public IPage newPage(int width, int height, Color backgroundColor) {
        if (page != null) {
            printer.endPage();
        }
        // If startPage returns false, page keeps its previous value and that value is returned.
        if (printer.startPage()) {
            // The smaller ratio fits the whole layout page while keeping its proportions: a 4800
            // by 6300 client area and a 600000 by 800000 page give min(0.008, 0.007875), which is
            // 0.007875.
            page = new PrintPage(gc, Math.min((float) printer.getClientArea().width / width, (float) printer.getClientArea().height / height));
        }
        return page;
    }

}
