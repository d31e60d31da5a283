// Stand-in for GMF's IdentityMapMode: logical units are pixels
package org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode;

import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

public class IdentityMapMode implements IMapMode {

	@Override
	public int LPtoDP(int logicalUnit) {
		return logicalUnit;
	}

	@Override
	public int DPtoLP(int deviceUnit) {
		return deviceUnit;
	}

	@Override
	public Translatable LPtoDP(Translatable t) {
		return t;
	}

	@Override
	public Translatable DPtoLP(Translatable t) {
		return t;
	}
}
