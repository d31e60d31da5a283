// Stand-in for GMF's internal ScaledGraphics: draw2d's scaled graphics
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import org.eclipse.draw2d.Graphics;

public class ScaledGraphics extends org.eclipse.draw2d.ScaledGraphics {

	public ScaledGraphics(Graphics g) {
		super(g);
	}
}
