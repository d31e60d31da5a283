// Stand-in for GMF's NonResizableEditPolicyEx: selection and move handles of a shape that is not resized by hand
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

public class NonResizableEditPolicyEx extends NonResizableEditPolicy {
}
