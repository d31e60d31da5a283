package com.dradalia.treeagepro.ui.editors.diagram.figures;

import java.util.HashMap;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.graphics.Font;

/**
 * Class for storing different constants used to drawing on the diagram.
 * 
 *
 */
public class MapModeConstants {

	/**
	 * One shared instance per map mode that is not itself a figure, kept for the lifetime of the
	 * class and keyed by the map mode's equals and hashCode.
	 */
	private static final HashMap<IMapMode, MapModeConstants> mapModes = new HashMap<>();
	
	private final IMapMode mapMode;
	
 	final int cloneMasterShelfThick;
	final Dimension markerSize;
	final Dimension commentsFlagSize;
	final Dimension collpaserSize;
	final int gap;
	final int commentsFlagGap;
	
	public final int DPtoLP(int n) {		
		return mapMode.DPtoLP(n);
	}
	
	public static MapModeConstants getMapModeConstants(EditPart ep) {
		// The map mode comes from the parent's figure, so ep must have a GraphicalEditPart parent.
		var mapMode = MapModeUtil.getMapMode(((GraphicalEditPart)ep.getParent()).getFigure());
		if (mapMode instanceof IFigure) {
			// A figure acting as map mode is not cached, so its figure tree is not kept alive.
			return new MapModeConstants(mapMode);
		}
		
		var mapModeConsts = mapModes.get(mapMode);
		if (mapModeConsts==null) {
			mapModeConsts = new MapModeConstants(mapMode);
			mapModes.put(mapMode, mapModeConsts);
		}
		
		return mapModeConsts;
	}
	
	private MapModeConstants(IMapMode mapMode) {
		this.mapMode = mapMode;
		
		// Sizes are given in device pixels and stored in logical units. If one pixel maps to 10
		// logical units, gap becomes 70 and markerSize 180x180.
		cloneMasterShelfThick = DPtoLP(3);
		markerSize = new Dimension(DPtoLP(18), DPtoLP(18));
		commentsFlagSize = new Dimension(DPtoLP(8), DPtoLP(10));
		collpaserSize = new Dimension(DPtoLP(11), DPtoLP(11));
		gap = DPtoLP(7);
		commentsFlagGap = DPtoLP(2);
	}
	
	int getFontHeight(Font font) {		
		// The font height is measured in pixels and converted to logical units.
		return DPtoLP(FigureUtilities.getFontMetrics(font).getHeight());
	}

}
