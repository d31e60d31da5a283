// Stand-in for GMF's DiagramWithPrintGlobalActionHandler: the diagram global action handler that also prints (doPrint)
package org.eclipse.gmf.runtime.diagram.ui.printing.providers;

import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionContext;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.util.SWTDiagramPrinter;
import org.eclipse.gmf.runtime.diagram.ui.providers.DiagramGlobalActionHandler;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPart;

public class DiagramWithPrintGlobalActionHandler extends DiagramGlobalActionHandler {

	@Override
	public boolean canHandle(IGlobalActionContext context) {
		if (GlobalActionId.PRINT.equals(context.getActionId())) {
			return context.getActivePart() instanceof IDiagramWorkbenchPart part && part.getDiagramEditPart() != null;
		}
		return super.canHandle(context);
	}

	@Override
	public ICommand getCommand(IGlobalActionContext context) {
		if (!GlobalActionId.PRINT.equals(context.getActionId())) {
			return super.getCommand(context);
		}
		return new AbstractCommand(context.getLabel() == null ? "Print" : context.getLabel()) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				doPrint(context);
				return CommandResult.newOKCommandResult();
			}

			@Override
			protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
				return CommandResult.newOKCommandResult();
			}

			@Override
			protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
				return CommandResult.newOKCommandResult();
			}

			@Override
			public boolean canUndo() {
				return false;
			}
		};
	}

	/** Asks for a printer and prints the diagram of the active part on it. */
	protected void doPrint(IGlobalActionContext context) {
		IDiagramWorkbenchPart part = (IDiagramWorkbenchPart) context.getActivePart();
		PrintDialog dialog = new PrintDialog(part.getSite().getShell());
		PrinterData data = dialog.open();
		if (data == null) {
			return;
		}
		Printer printer = new Printer(data);
		try {
			SWTDiagramPrinter diagramPrinter = new SWTDiagramPrinter(getPreferencesHint(part), MapModeUtil.getMapMode());
			diagramPrinter.setPrinter(printer);
			diagramPrinter.setDiagrams(Collections.singletonList(part.getDiagram()));
			diagramPrinter.setDisplayDPI(part.getSite().getShell().getDisplay().getDPI());
			diagramPrinter.setFitToPage(true);
			diagramPrinter.run();
		} finally {
			printer.dispose();
		}
	}

	protected PreferencesHint getPreferencesHint(IWorkbenchPart part) {
		return part instanceof IDiagramWorkbenchPart d && d.getDiagramEditPart() != null ? d.getDiagramEditPart().getDiagramPreferencesHint()
				: PreferencesHint.USE_DEFAULTS;
	}
}
