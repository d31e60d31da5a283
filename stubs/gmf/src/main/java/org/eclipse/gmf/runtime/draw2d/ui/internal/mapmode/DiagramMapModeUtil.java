// Stand-in for GMF's DiagramMapModeUtil: the pixel scale of a map mode
package org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode;

import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public final class DiagramMapModeUtil {
	private static final int UNITS = 1_000_000;

	private DiagramMapModeUtil() {
	}

	/** Device pixels per logical unit. */
	public static double getScale(IMapMode mapMode) {
		return mapMode.LPtoDP(UNITS) / (double) UNITS;
	}
}
