// Stand-in for GMF's MapModeTypes: the map modes by measurement unit
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.HiMetricMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.IdentityMapMode;

public final class MapModeTypes {
	public static final IMapMode IDENTITY_MM = new IdentityMapMode();
	public static final IMapMode HIMETRIC_MM = new HiMetricMapMode();
	public static final IMapMode DEFAULT_MM = IDENTITY_MM;

	private MapModeTypes() {
	}
}
