// Stand-in for GMF's DiagramUIRenderMessages: the image export texts the project shows
package org.eclipse.gmf.runtime.diagram.ui.render.internal.l10n;

/**
 * In this stub these are fixed English strings; GMF's own class loads its texts through Eclipse
 * NLS from a properties bundle.
 */
public final class DiagramUIRenderMessages {
	public static final String CopyAction_ErrorDialogTitle = "Copy Error";
	public static final String CopyAction_UnableToCopyImageMessage = "Unable to copy the image to the clipboard.";
	public static final String CopyToImageAction_Label = "Save As &Image File...";
	public static final String CopyToImageAction_copyToImageErrorDialogTitle = "Save As Image File Error";
	public static final String CopyToImageAction_copyToImageErrorDialogMessage = "The image could not be saved: {0}";
	public static final String CopyToImageAction_copyingSelectedElementsToImageFileMessage = "Copying the selected elements to the image file {0}";
	public static final String CopyToImageAction_outOfMemoryMessage = "There is not enough memory to make the image. Try a smaller selection or another format.";
	public static final String CopyToImageOutOfMemoryDialog_title = "Out of Memory";
	public static final String CopyToImageOutOfMemoryDialog_message = "There is not enough memory to make the image. Try a smaller selection or another format.";

	private DiagramUIRenderMessages() {
	}
}
