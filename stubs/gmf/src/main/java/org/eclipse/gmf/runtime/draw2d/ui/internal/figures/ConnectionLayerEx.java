// Stand-in for GMF's ConnectionLayerEx: a freeform connection layer whose router is a fan router over an oblique router
package org.eclipse.gmf.runtime.draw2d.ui.internal.figures;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.gmf.runtime.draw2d.ui.internal.routers.FanRouter;
import org.eclipse.gmf.runtime.draw2d.ui.internal.routers.ObliqueRouter;

public class ConnectionLayerEx extends ConnectionLayer {

	public ConnectionLayerEx() {
		FanRouter fan = new FanRouter();
		fan.setNextRouter(new ObliqueRouter());
		setConnectionRouter(fan);
	}
}
