// Stand-in for GMF's ImageClipboardContentsHelper: reads diagram clipboard data put there through AWT (with an image)
package org.eclipse.gmf.runtime.diagram.ui.render.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardContentsHelper;
import org.eclipse.gmf.runtime.common.ui.util.CustomData;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.AWTClipboardHelper;
import org.eclipse.swt.dnd.Clipboard;

public class ImageClipboardContentsHelper extends ClipboardContentsHelper {
	private static final ImageClipboardContentsHelper INSTANCE = new ImageClipboardContentsHelper();

	public static ImageClipboardContentsHelper getInstance() {
		return INSTANCE;
	}

	@Override
	public ICustomData[] getData(Clipboard clipboard, String formatType) {
		AWTClipboardHelper awt = AWTClipboardHelper.getInstance();
		if (!awt.isImageCopySupported()) {
			return null;
		}
		try {
			DataFlavor flavor = AWTClipboardHelper.customDataFlavor(formatType);
			Transferable t = awt.getSystemClipboard().getContents(null);
			if (t != null && t.isDataFlavorSupported(flavor)) {
				return new ICustomData[] { new CustomData(formatType, (byte[]) t.getTransferData(flavor)) };
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
