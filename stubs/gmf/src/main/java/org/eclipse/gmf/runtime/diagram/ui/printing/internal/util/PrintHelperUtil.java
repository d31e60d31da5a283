// Stand-in for GMF's PrintHelperUtil: the area of a diagram that printing covers
package org.eclipse.gmf.runtime.diagram.ui.printing.internal.util;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;

public final class PrintHelperUtil {
	private PrintHelperUtil() {
	}

	/** The bounds of the diagram's shapes (all of them; printAll has nothing more to add here). */
	public static Rectangle getPageBreakBounds(DiagramEditPart diagramEditPart, boolean printAll) {
		return diagramEditPart.getChildrenBounds();
	}
}
