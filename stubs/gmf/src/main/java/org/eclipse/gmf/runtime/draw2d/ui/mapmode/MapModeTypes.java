// Stand-in for GMF's MapModeTypes: the map modes by measurement unit; the default is HiMetric, the unit diagrams are made in
// (the program's printers and image exporters paint its diagrams in the default map mode)
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.HiMetricMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.IdentityMapMode;

public final class MapModeTypes {
	public static final IMapMode IDENTITY_MM = new IdentityMapMode();
	public static final IMapMode HIMETRIC_MM = new HiMetricMapMode();
	public static final IMapMode DEFAULT_MM = HIMETRIC_MM;

	private MapModeTypes() {
	}
}
