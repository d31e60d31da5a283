// Stand-in for GMF's IMapModeHolder: a figure or part that carries the map mode its descendants use
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

public interface IMapModeHolder {

	IMapMode getMapMode();
}
