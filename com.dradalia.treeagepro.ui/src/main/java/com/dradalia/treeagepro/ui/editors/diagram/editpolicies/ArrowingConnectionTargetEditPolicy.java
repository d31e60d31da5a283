package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

/**
 * Adds an arrow decoration on the target end of a connection.
 * <p>
 * The editpolicy must be placed on the edit part representing the connection.
 */
public class ArrowingConnectionTargetEditPolicy extends GraphicalEditPolicy {
  @Override
  public void activate() {
    IFigure f = getHostFigure();
    // The assert runs only with assertions enabled; without them a non-polyline host fails at the
    // cast below with ClassCastException.
    assert f instanceof PolylineConnection : "Figure is not a polyline";
    PolylineConnection conn = (PolylineConnection) f;
    
    PolylineDecoration arrowhead = new PolylineDecoration();
    IMapMode mapMode = MapModeUtil.getMapMode(conn);
    // The 7 by 3 scale is in device pixels, converted to logical units so the arrowhead keeps its
    // screen size under any map mode.
    arrowhead.setScale(mapMode.DPtoLP(7), mapMode.DPtoLP(3));
    
    conn.setTargetDecoration(arrowhead);
  }
}
