// Stand-in for GMF's DefaultSizeNodeFigure: a node figure with a default (preferred) size
package org.eclipse.gmf.runtime.gef.ui.figures;

import org.eclipse.draw2d.geometry.Dimension;

public class DefaultSizeNodeFigure extends NodeFigure {
	private Dimension defaultSize = new Dimension(40, 40);

	public DefaultSizeNodeFigure(Dimension defSize) {
		setDefaultSize(defSize);
	}

	public DefaultSizeNodeFigure(int width, int height) {
		this(new Dimension(width, height));
	}

	public Dimension getDefaultSize() {
		return defaultSize;
	}

	public void setDefaultSize(Dimension size) {
		defaultSize = size.getCopy();
	}

	public void setDefaultSize(int width, int height) {
		setDefaultSize(new Dimension(width, height));
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (prefSize != null) {
			return prefSize;
		}
		return getLayoutManager() == null ? defaultSize.getCopy() : super.getPreferredSize(wHint, hHint).getCopy().union(defaultSize);
	}
}
