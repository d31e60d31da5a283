// Stand-in for GMF's MapModeUtil: the map mode of a figure is that of its nearest ancestor carrying one, else identity
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.draw2d.IFigure;

public final class MapModeUtil {
	private MapModeUtil() {
	}

	public static IMapMode getMapMode() {
		return MapModeTypes.DEFAULT_MM;
	}

	public static IMapMode getMapMode(IFigure figure) {
		for (IFigure f = figure; f != null; f = f.getParent()) {
			if (f instanceof IMapMode mm) {
				return mm;
			}
			if (f instanceof IMapModeHolder holder && holder.getMapMode() != null) {
				return holder.getMapMode();
			}
		}
		return getMapMode();
	}
}
