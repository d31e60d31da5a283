/*
 * Prints the active editor's diagram: it stops early if the license check refuses printing, asks
 * the user for a printer through a dialog, then hands the editor's graphical viewer to GEF's print
 * operation.
 */
package com.dradalia.treeagepro.diagram.editor.action;

import com.dradalia.treeagepro.ui.dialogs.print.BasePrintDialog;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class DiagramPrintHandler extends AbstractHandler {
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		if (!LicenseModeUtil.isPrintAllowed(true)) {
			return null;
		}

		final BasePrintDialog dialog = new BasePrintDialog(HandlerUtil.getActiveShell(event));
		dialog.open();

		// Cancelling the dialog ends the command before any printer is created.
		if (dialog.getReturnCode() == Window.OK) {
			final PrinterData data = dialog.getPrinterData();
			final IEditorPart editor = HandlerUtil.getActiveEditor(event);
			final GraphicalViewer viewer = editor.getAdapter(GraphicalViewer.class);
			final Printer printer = new Printer(data);
			// The SWT printer holds native resources, so the finally block frees it even when the
			// print run throws.
			try {
				// The editor title is used as the print job name.
				new PrintGraphicalViewerOperation(printer, viewer).run(editor.getTitle());
			} finally {
				printer.dispose();
			}
		}

		return null;
	}
}
