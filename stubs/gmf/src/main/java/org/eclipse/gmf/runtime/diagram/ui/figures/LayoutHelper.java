// Stand-in for GMF's LayoutHelper: the "no position yet" marker of new shapes
package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.geometry.Rectangle;

public final class LayoutHelper {
	public static final Rectangle UNDEFINED = new Rectangle(-1, -1, -1, -1);

	private LayoutHelper() {
	}
}
