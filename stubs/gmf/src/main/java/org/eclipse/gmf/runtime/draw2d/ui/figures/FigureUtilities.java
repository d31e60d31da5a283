// Stand-in for GMF's draw2d.ui FigureUtilities: colours as the integers notation styles keep (0x00BBGGRR)
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import org.eclipse.swt.graphics.RGB;

public class FigureUtilities extends org.eclipse.draw2d.FigureUtilities {

	public static Integer RGBToInteger(RGB rgb) {
		return Integer.valueOf((rgb.blue << 16) | (rgb.green << 8) | rgb.red);
	}

	public static RGB integerToRGB(Integer color) {
		int c = color.intValue();
		return new RGB(c & 0xFF, (c >> 8) & 0xFF, (c >> 16) & 0xFF);
	}
}
