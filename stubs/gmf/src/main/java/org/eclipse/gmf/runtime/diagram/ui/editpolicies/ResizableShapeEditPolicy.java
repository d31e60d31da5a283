// Stand-in for GMF's ResizableShapeEditPolicy: selection, move and resize handles of a shape
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.editpolicies.ResizableEditPolicy;

public class ResizableShapeEditPolicy extends ResizableEditPolicy {
}
