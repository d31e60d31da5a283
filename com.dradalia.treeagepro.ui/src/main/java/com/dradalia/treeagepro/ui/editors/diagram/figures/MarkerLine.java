/*
 * A red polyline two units wide, used as the base of the creation and insertion markers. It keeps
 * its width the same in device pixels when it moves between parents with different map modes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

public class MarkerLine extends Polyline {

	public MarkerLine() {
		setForegroundColor( ColorConstants.red);
		setLineWidth(2);
		// On a parent change, the width is converted to device pixels with the old parent's mode
		// and then back to logical units with the new one. At the first attach there is no old
		// parent, so the initial 2 counts as device pixels. Under a mode where one device pixel is
		// 10 logical units, it becomes 20.
		addPropertyChangeListener("parent",new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				int width = MarkerLine.this.getLineWidth();
				if (evt.getOldValue() != null)
					width = MapModeUtil.getMapMode((IFigure)evt.getOldValue()).LPtoDP(width);
				if (evt.getNewValue() != null)
					width = MapModeUtil.getMapMode((IFigure)evt.getNewValue()).DPtoLP(width);
				MarkerLine.this.setLineWidth( width);
			}});
	}

}
