// Stand-in for GMF's Draw2dUIPluginImages: the drop-shadow edge images (a 4-pixel grey shadow fading out)
package org.eclipse.gmf.runtime.draw2d.ui.internal.l10n;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public final class Draw2dUIPluginImages {
	private static final int SIZE = 4;

	public static final ImageDescriptor DESC_BOTTOM = shadow(false, true);
	public static final ImageDescriptor DESC_RIGHT = shadow(true, false);
	public static final ImageDescriptor DESC_LEFT_BOTTOM = shadow(false, true);
	public static final ImageDescriptor DESC_RIGHT_BOTTOM = shadow(true, true);
	public static final ImageDescriptor DESC_TOP_RIGHT = shadow(true, false);

	private Draw2dUIPluginImages() {
	}

	/** A grey square whose alpha falls off to the right and/or down. */
	private static ImageDescriptor shadow(boolean horizontal, boolean vertical) {
		ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				data.setPixel(x, y, 0x808080);
				int fade = Math.max(horizontal ? x : 0, vertical ? y : 0);
				data.setAlpha(x, y, 128 - fade * 128 / SIZE);
			}
		}
		return ImageDescriptor.createFromImageData(data);
	}
}
