// Stand-in for GMF's MapModeGraphics: graphics that draw logical units (of a map mode) as device pixels; fonts and images keep their
// device size, scaled only by the zoom on top of the map mode
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.DiagramMapModeUtil;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public class MapModeGraphics extends ScaledGraphics {
	private final IMapMode mapMode;

	public MapModeGraphics(Graphics graphics, IMapMode mapMode) {
		super(graphics);
		this.mapMode = mapMode;
		double scale = DiagramMapModeUtil.getScale(mapMode);
		if (scale != 1.0) {
			scale(scale);
		}
	}

	public IMapMode getMapMode() {
		return mapMode;
	}

	@Override
	protected double getFontZoom() {
		return getZoom() / DiagramMapModeUtil.getScale(mapMode);
	}
}
