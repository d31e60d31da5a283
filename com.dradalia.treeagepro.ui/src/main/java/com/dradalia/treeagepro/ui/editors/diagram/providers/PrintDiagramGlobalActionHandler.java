/*
 * Prints the active tree diagram editor, either as a rendered diagram through
 * EnhancedRenderedDiagramPrinter or as text through TreeTextPrinting. doPrint first checks the
 * license and shows a print dialog, then builds an SWT Printer from the dialog's printer data. It
 * asks createDiagramPrinting for a Runnable matching the dialog's tree view type, runs it, and
 * disposes the printer in a finally block. Both renderers get a PrintingHelper built from the
 * editor's TreePreferences adapter. The nested Provider plugs this handler into the per-part
 * caching provider, so each editor keeps its own instance.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.dialogs.DiagramPrintDialog;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintingHelper;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeTextPrinting;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandler;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.printing.providers.DiagramWithPrintGlobalActionHandler;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Print action handler for tree diagrams.
 * <p>
 * Overrides printing from {@link DiagramWithPrintGlobalActionHandler}: checks
 * that printing is allowed, shows a {@link DiagramPrintDialog print dialog} and
 * prints the tree either as a diagram or as text.
 */
public class PrintDiagramGlobalActionHandler extends DiagramWithPrintGlobalActionHandler {

	/**
	 * The base provider calls this lazily, once per workbench part that has no cached handler.
	 */
	public static class Provider extends BaseDiagramGlobalActionHandlerProvider {
		
		/**
		 * Creates the print handler for a workbench part.
		 */
		@Override
		protected IGlobalActionHandler createGlobalActionHandler() {
			return new PrintDiagramGlobalActionHandler();
		}
	}

	/**
	 * The active part is cast to DiagramEditor without a check. A refused license or a missing
	 * diagram edit part ends the action silently.
	 */
	protected void doPrint(IGlobalActionContext context) {
		if (!LicenseModeUtil.isPrintAllowed(true)) {
			return;
		}
		DiagramEditor diagramEditor = (DiagramEditor) context.getActivePart();
		if (diagramEditor.getDiagramEditPart() == null) {
			return;
		}
		
		IWorkbenchPartSite site = diagramEditor.getSite();
		DiagramPrintDialog printDialog = new DiagramPrintDialog(site.getShell());
		// When the active part reference carries the explorer view's id, the dialog opens preset
		// to text printing (type 1).
		if ("com.dradalia.treeagepro.ui.views.Explorer".equals(site.getPage().getActivePartReference().getId())) {
			printDialog.setTreeViewType(1);
		}
		// Cancelling the dialog returns before any Printer is created.
		if (printDialog.open() != Window.OK) {
			return;
		}
		Printer printer = new Printer(printDialog.getPrinterData());
		// The printer is disposed even if building or running the printing job throws.
		try {
			createDiagramPrinting(printDialog, context, printer).run();
		} finally {
			printer.dispose();
		}
	}

	private Runnable createDiagramPrinting(DiagramPrintDialog printDialog,
			IGlobalActionContext context, Printer printer) {
		// 0: print as diagram, 1: print as text
		switch (printDialog.getTreeViewType()) {
		case 0:
			return createTreeDiagramPrinter(printDialog, context, printer);
		case 1:
			return createTreeTextPrinting(printDialog, context, printer);
		default:
			// Any tree view type other than 0 or 1 is treated as a programming error rather than a
			// user choice.
			throw new AssertionError("Unsupported tree printing type: " +
					printDialog.getTreeViewType());
		}
	}

	private Runnable createTreeDiagramPrinter(DiagramPrintDialog printDialog,
			IGlobalActionContext context, Printer printer) {
		DiagramEditor diagramEditor = (DiagramEditor) context.getActivePart();
		
		EnhancedRenderedDiagramPrinter rdp = new EnhancedRenderedDiagramPrinter(
				getPreferencesHint(diagramEditor), MapModeUtil.getMapMode());
		rdp.setPrinter(printer);
		rdp.setDiagrams(Collections.singletonList(diagramEditor.getDiagramEditPart().getDiagramView()));
		rdp.setDisplayDPI(diagramEditor.getSite().getShell().getDisplay().getDPI());

		rdp.setPrintingHelper(new PrintingHelper((TreePreferences) diagramEditor
				.getAdapter(TreePreferences.class)));

		IPreferenceStore workspaceViewerStore = ((DiagramGraphicalViewer) diagramEditor
				.getDiagramEditPart().getViewer())
				.getWorkspaceViewerPreferenceStore();
		// The landscape choice is written to the viewer's workspace preference store under
		// "print.useLandscape", so it persists in that store beyond this print.
		workspaceViewerStore.setValue("print.useLandscape",
				printDialog.getPrinterData().orientation == PrinterData.LANDSCAPE);
		
		// Scaling 1: fit to a number of pages, otherwise scale by percent
		if (printDialog.getScaling() == 1) {
			// In fit-to-page mode the diagram is spread over pagesWide columns and pagesTall rows,
			// so 2 by 3 gives six pages. Any other scaling value uses the percent instead.
			rdp.setColumns(printDialog.getPagesWide());
			rdp.setRows(printDialog.getPagesTall());
			rdp.setFitToPage(true);
		} else {
			rdp.setScaledPercent(printDialog.getPercent());
		}
		
		return rdp;
	}
	
	private Runnable createTreeTextPrinting(DiagramPrintDialog printDialog,
			IGlobalActionContext context, Printer printer) {
		DiagramEditor diagramEditor = (DiagramEditor) context.getActivePart();
		
		TreeTextPrinting rdp = new TreeTextPrinting(printer);
		// The percent becomes a factor only in scaling mode 0, so 150 gives 1.5. In any other mode
		// no scale is set on the text printer.
		if (printDialog.getScaling() == 0) {
			rdp.setScale(printDialog.getPercent() / 100.0);
		}
		rdp.setDiagram(diagramEditor.getDiagramEditPart().getDiagramView());
		rdp.setPrintingHelper(new PrintingHelper((TreePreferences) diagramEditor
				.getAdapter(TreePreferences.class)));
		// Draw2d Insets take top, left, bottom, right, so this leaves 20 above and below and 36 at
		// each side.
		rdp.setPrintMargin(new Insets(20, 36, 20, 36));
		return rdp;
	}

}
