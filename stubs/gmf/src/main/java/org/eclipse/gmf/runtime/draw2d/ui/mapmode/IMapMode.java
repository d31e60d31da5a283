// Stand-in for GMF's IMapMode: converts between device pixels (DP) and the diagram's logical units (LP)
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.draw2d.geometry.Translatable;

public interface IMapMode {

	int LPtoDP(int logicalUnit);

	int DPtoLP(int deviceUnit);

	Translatable LPtoDP(Translatable t);

	Translatable DPtoLP(Translatable t);
}
