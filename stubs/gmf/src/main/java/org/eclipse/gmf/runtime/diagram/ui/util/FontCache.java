// Stand-in for GMF's font registry of diagram figures: one shared SWT font per font data
package org.eclipse.gmf.runtime.diagram.ui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public final class FontCache {
	private static final Map<FontData, Font> FONTS = new HashMap<>();

	private FontCache() {
	}

	public static synchronized Font getFont(FontData fontData) {
		if (fontData == null || fontData.getName() == null || fontData.getHeight() <= 0) {
			return null;
		}
		Font font = FONTS.get(fontData);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), fontData);
			FONTS.put(fontData, font);
		}
		return font;
	}
}
