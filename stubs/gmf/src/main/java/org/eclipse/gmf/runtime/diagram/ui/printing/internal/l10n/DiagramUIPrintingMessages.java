// Stand-in for GMF's DiagramUIPrintingMessages: the print texts the project shows
package org.eclipse.gmf.runtime.diagram.ui.printing.internal.l10n;

public final class DiagramUIPrintingMessages {
	public static final String PrintPreview_ActionLabel = "Print Pre&view";
	public static final String PrintPreview_Title = "Print Preview";
	public static final String PrintPreview_PrintToolItem = "Print";
	public static final String PrintPreview_CloseToolItem = "Close";

	private DiagramUIPrintingMessages() {
	}
}
