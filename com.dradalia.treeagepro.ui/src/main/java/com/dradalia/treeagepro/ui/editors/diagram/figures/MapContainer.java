/*
 * A figure that is also a map mode: it forwards every conversion between logical and device units
 * to the IMapMode it was built with. MapModeConstants does not cache constants for a map mode that
 * is a figure, such as this one.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public class MapContainer extends Figure implements IMapMode {

	/**
	 * Set once in the constructor. If it is null, the first conversion call fails.
	 */
	private final IMapMode mm;
	
	public MapContainer(IMapMode mm) {
		this.mm = mm;
	}
	
	@Override
	public int DPtoLP(int n) {		
		return mm.DPtoLP(n);
	}

	@Override
	public Translatable DPtoLP(Translatable translatable) {		
		return mm.DPtoLP(translatable);
	}

	@Override
	public int LPtoDP(int n) {		
		return mm.LPtoDP(n);
	}

	@Override
	public Translatable LPtoDP(Translatable translatable) {		
		return mm.LPtoDP(translatable);
	}
}
