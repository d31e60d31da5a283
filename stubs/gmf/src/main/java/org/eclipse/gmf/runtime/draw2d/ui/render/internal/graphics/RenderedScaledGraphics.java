// Stand-in for GMF's RenderedScaledGraphics: scaled graphics that also draw rendered (SVG/bitmap) images; here plain scaled graphics
package org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;

public class RenderedScaledGraphics extends ScaledGraphics {

	public RenderedScaledGraphics(Graphics g) {
		super(g);
	}
}
