/*
 * Draws transition arcs as solid black lines.
 */
package com.dradalia.treeagepro.stdx.editor.figure;

import com.dradalia.treeagepro.diagram.editor.fugure.ConnectionFigure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class ArcFigure extends ConnectionFigure {
	@Override
	protected void outlineShape(Graphics graphics) {
	        // Style and color are reset on every paint, before the inherited outline drawing uses
	        // them.
	        graphics.setLineStyle(Graphics.LINE_SOLID);
	        
	        this.setForegroundColor(ColorConstants.black);
	    	
		super.outlineShape(graphics);
	}
}
