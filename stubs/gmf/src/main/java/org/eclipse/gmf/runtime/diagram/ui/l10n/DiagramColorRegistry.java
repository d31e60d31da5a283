// Stand-in for GMF's DiagramColorRegistry: shared colours of diagrams by notation integer
package org.eclipse.gmf.runtime.diagram.ui.l10n;

import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public final class DiagramColorRegistry {
	private static final DiagramColorRegistry INSTANCE = new DiagramColorRegistry();

	public static DiagramColorRegistry getInstance() {
		return INSTANCE;
	}

	public Color getColor(Integer color) {
		return ColorRegistry.getInstance().getColor(color.intValue());
	}

	public Color getColor(RGB rgb) {
		return ColorRegistry.getInstance().getColor(rgb);
	}
}
