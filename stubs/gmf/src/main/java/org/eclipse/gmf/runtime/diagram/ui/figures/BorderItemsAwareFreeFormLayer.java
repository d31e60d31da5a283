// Stand-in for GMF's BorderItemsAwareFreeFormLayer: a freeform layer (the diagram's primary layer)
package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.FreeformLayer;

public class BorderItemsAwareFreeFormLayer extends FreeformLayer {

	/** Tells listeners that the freeform extent changed. */
	@Override
	public void fireExtentChanged() {
		super.fireExtentChanged();
	}
}
