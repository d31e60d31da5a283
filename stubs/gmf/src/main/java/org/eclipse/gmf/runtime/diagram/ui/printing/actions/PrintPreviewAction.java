// Stand-in for GMF's PrintPreviewAction: opens the print preview of the active diagram
package org.eclipse.gmf.runtime.diagram.ui.printing.actions;

import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.l10n.DiagramUIPrintingMessages;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.printpreview.PrintPreviewHelper;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class PrintPreviewAction extends Action {
	public static final String SCALE_PREFERENCE = "print.preview.scale";

	private final IPrintActionHelper printActionHelper;
	private final PrintPreviewHelper printPreviewHelper;

	public PrintPreviewAction(IPrintActionHelper printActionHelper) {
		this(printActionHelper, new PrintPreviewHelper());
	}

	public PrintPreviewAction(IPrintActionHelper printActionHelper, PrintPreviewHelper printPreviewHelper) {
		super(DiagramUIPrintingMessages.PrintPreview_ActionLabel);
		this.printActionHelper = printActionHelper;
		this.printPreviewHelper = printPreviewHelper;
	}

	@Override
	public void run() {
		printPreviewHelper.doPrintPreview(printActionHelper);
	}

	/** The last preview scale (percent), 100 at first. */
	protected int readScale() {
		int scale = PlatformUI.getPreferenceStore().getInt(SCALE_PREFERENCE);
		return scale > 0 ? scale : 100;
	}
}
