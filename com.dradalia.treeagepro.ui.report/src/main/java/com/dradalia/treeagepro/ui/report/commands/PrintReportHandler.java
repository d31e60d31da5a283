/*
 * Command handler that prints the active editor's report. It opens a print dialog on the active
 * shell. Only when the user confirms with OK does it ask the active editor for an
 * IPrintingOperation adapter and run it on a Printer built from the chosen printer data.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.treeagepro.ui.dialogs.print.BasePrintDialog;
import com.dradalia.treeagepro.ui.reports.IPrintingOperation;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.printing.Printer;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Print report handler.
 */
public class PrintReportHandler extends AbstractHandler {

    /**
     * Creates new print report handler.
     */
    public PrintReportHandler() {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands .ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        BasePrintDialog dlg = new BasePrintDialog(HandlerUtil.getActiveShell(event));
        dlg.open();
        // Cancelling or closing the dialog skips printing, and the handler just returns null.
        if (dlg.getReturnCode() == Window.OK) {
            IPrintingOperation printer = HandlerUtil
                    .getActiveEditor(event).getAdapter(IPrintingOperation.class);
            // An editor that cannot adapt to IPrintingOperation cannot print, so the command fails
            // with a localized ExecutionException instead of doing nothing.
            if (printer == null) {
                throw new ExecutionException(Messages.cmd_PrintReportHandler_errorMessage);
            }
            printer.run(new Printer(dlg.getPrinterData()));
        }
        // should always return null - see the AbstractHandler contract for execute.
        return null;
    }
}
