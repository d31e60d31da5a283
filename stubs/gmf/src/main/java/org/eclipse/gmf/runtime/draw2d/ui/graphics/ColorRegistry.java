// Stand-in for GMF's ColorRegistry: shared SWT colours by notation integer (0x00BBGGRR) or RGB, disposed with the display
package org.eclipse.gmf.runtime.draw2d.ui.graphics;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorRegistry {
	private static final ColorRegistry INSTANCE = new ColorRegistry();

	private final Map<RGB, Color> colors = new HashMap<>();

	public static ColorRegistry getInstance() {
		return INSTANCE;
	}

	public Color getColor(int color) {
		return getColor(FigureUtilities.integerToRGB(color));
	}

	public synchronized Color getColor(RGB rgb) {
		Color c = colors.get(rgb);
		if (c == null || c.isDisposed()) {
			c = new Color(Display.getDefault(), rgb);
			colors.put(rgb, c);
		}
		return c;
	}
}
