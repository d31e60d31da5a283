// Stand-in for GMF's IExpandableFigure: a figure whose painted area reaches beyond its bounds
package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.geometry.Rectangle;

public interface IExpandableFigure {

	Rectangle getExtendedBounds();
}
