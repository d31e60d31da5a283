// Stand-in for GMF's DiagramDragDropEditPolicy: the drop policy of a diagram
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

public class DiagramDragDropEditPolicy extends DragDropEditPolicy {
}
