// Stand-in for GMF's HiMetric map mode: logical units are 1/100 mm, at 96 pixels per inch
package org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode;

import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public class HiMetricMapMode implements IMapMode {
	/** Device pixels per logical unit. */
	private static final double SCALE = 96.0 / 2540.0;

	@Override
	public int LPtoDP(int logicalUnit) {
		return (int) Math.round(logicalUnit * SCALE);
	}

	@Override
	public int DPtoLP(int deviceUnit) {
		return (int) Math.round(deviceUnit / SCALE);
	}

	@Override
	public Translatable LPtoDP(Translatable t) {
		t.performScale(SCALE);
		return t;
	}

	@Override
	public Translatable DPtoLP(Translatable t) {
		t.performScale(1 / SCALE);
		return t;
	}
}
