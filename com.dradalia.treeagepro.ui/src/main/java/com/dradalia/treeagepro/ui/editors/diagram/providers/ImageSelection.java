package com.dradalia.treeagepro.ui.editors.diagram.providers;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.eclipse.gmf.runtime.common.ui.util.ICustomData;

/**
 * An image on the clipboard: as an AWT Transferable (image flavor) for the system clipboard, and
 * as custom clipboard data (PNG bytes) beside the diagram data the copy action caches.
 */
public class ImageSelection implements Transferable, ICustomData {

	private static final String FORMAT_TYPE = "PNG"; //$NON-NLS-1$

	private final Image image;

	public ImageSelection(Image image) {
		this.image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return image;
	}

	@Override
	public String getFormatType() {
		return FORMAT_TYPE;
	}

	/**
	 * @return the image encoded as PNG
	 */
	@Override
	public byte[] getData() {
		BufferedImage buffered;
		if (image instanceof BufferedImage b) {
			buffered = b;
		} else {
			buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			buffered.getGraphics().drawImage(image, 0, 0, null);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(buffered, FORMAT_TYPE, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
