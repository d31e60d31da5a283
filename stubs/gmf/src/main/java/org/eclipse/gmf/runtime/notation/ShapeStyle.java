// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface ShapeStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface ShapeStyle extends FontStyle, DescriptionStyle, FillStyle, LineStyle {
}
