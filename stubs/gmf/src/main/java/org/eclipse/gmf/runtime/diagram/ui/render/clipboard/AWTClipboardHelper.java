// Stand-in for GMF's AWTClipboardHelper: puts an image (with the diagram clipboard data) on the system clipboard through AWT, where AWT has
// a display
package org.eclipse.gmf.runtime.diagram.ui.render.clipboard;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.eclipse.gmf.runtime.common.ui.util.CustomData;

public class AWTClipboardHelper {
	private static final AWTClipboardHelper INSTANCE = new AWTClipboardHelper();

	public static AWTClipboardHelper getInstance() {
		return INSTANCE;
	}

	/** The flavor that carries diagram clipboard data of a format. */
	public static DataFlavor customDataFlavor(String formatType) {
		return new DataFlavor(byte[].class, "gmf-custom-data-" + formatType);
	}

	public boolean isImageCopySupported() {
		return !GraphicsEnvironment.isHeadless();
	}

	public Clipboard getSystemClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	public void copyToClipboard(CustomData data, Image image) {
		DataFlavor custom = customDataFlavor(data.getFormatType());
		getSystemClipboard().setContents(new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor, custom };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor) || custom.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (DataFlavor.imageFlavor.equals(flavor)) {
					return image;
				}
				if (custom.equals(flavor)) {
					return data.getData();
				}
				throw new UnsupportedFlavorException(flavor);
			}
		}, null);
	}
}
