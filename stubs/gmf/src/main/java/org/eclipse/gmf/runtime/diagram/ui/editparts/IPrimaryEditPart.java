// Stand-in for GMF's IPrimaryEditPart: marks the edit parts that stand for a whole element (shapes, connections)
package org.eclipse.gmf.runtime.diagram.ui.editparts;

public interface IPrimaryEditPart {
}
