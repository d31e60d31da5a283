// Stand-in for GMF's RenderedMapModeGraphics: map-mode graphics that also draw rendered images; here plain map-mode graphics
package org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public class RenderedMapModeGraphics extends MapModeGraphics {

	public RenderedMapModeGraphics(Graphics graphics, IMapMode mapMode) {
		super(graphics, mapMode);
	}
}
