package com.dradalia.treeagepro.ui.report.emitter.print;

import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.report.util.ReportHelperTask;

import org.eclipse.swt.printing.Printer;

/**
 * Prints a report to a printer through this bundle's emitter: the report's run-and-render task with a
 * {@link PrintRenderOption} inside one print job. Its {@link #run(Printer)} is the report UI's printing
 * operation (IPrintingOperation) for a report whose design the helper has opened on the engine.
 */
public class PrintReportOperation {

    private final ReportHelper helper;

    public PrintReportOperation(ReportHelper helper) {
        this.helper = helper;
    }

    /**
     * Begins the actual printing of pages. The printer is disposed when the job has ended.
     */
    public void run(Printer printer) {
        try {
            if (!printer.startJob(helper.getTitle())) {
                return;
            }
            ReportHelperTask task = new ReportHelperTask(helper, new PrintRenderOption(printer));
            try {
                task.run();
            } finally {
                task.close();
                printer.endJob();
            }
        } finally {
            printer.dispose();
        }
    }
}
