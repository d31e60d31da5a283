/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): its shared images
 * are small round marks drawn on demand, one per key (green for public members, as in the
 * JavaScript editor's outline, grey otherwise).
 */
package org.eclipse.wst.jsdt.ui;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class JavaScriptUI {

	private static ImageRegistry registry;

	private static final ISharedImages SHARED_IMAGES = key -> {
		if (registry == null)
			registry = new ImageRegistry(Display.getCurrent());
		Image image = registry.get(key);
		if (image == null) {
			Display display = Display.getCurrent();
			ImageData data = new ImageData(16, 16, 24, new org.eclipse.swt.graphics.PaletteData(0xFF0000, 0xFF00, 0xFF));
			data.transparentPixel = 0xFFFFFF;
			image = new Image(display, data);
			GC gc = new GC(image);
			gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, 16, 16);
			Color color = new Color(display, key.contains("pub") ? new RGB(0, 160, 0) : new RGB(128, 128, 128)); //$NON-NLS-1$
			gc.setBackground(color);
			gc.fillOval(4, 4, 8, 8);
			gc.dispose();
			registry.put(key, image);
		}
		return image;
	};

	private JavaScriptUI() {
	}

	public static ISharedImages getSharedImages() {
		return SHARED_IMAGES;
	}
}
