// Stand-in for GMF's AbstractEditPartProvider: picks an edit part class for a view (diagram, node or edge; subclasses say which) and
// makes it with the view
package org.eclipse.gmf.runtime.diagram.ui.services.editpart;

import org.eclipse.gef.RootEditPart;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.View;

public abstract class AbstractEditPartProvider extends AbstractProvider implements IEditPartProvider {

	protected Class getDiagramEditPartClass(View view) {
		return null;
	}

	protected Class getNodeEditPartClass(View view) {
		return null;
	}

	protected Class getEdgeEditPartClass(View view) {
		return null;
	}

	protected Class getEditPartClass(View view) {
		if (view instanceof Diagram) {
			return getDiagramEditPartClass(view);
		}
		if (view instanceof Edge) {
			return getEdgeEditPartClass(view);
		}
		return getNodeEditPartClass(view);
	}

	@Override
	public IGraphicalEditPart createGraphicEditPart(View view) {
		Class c = getEditPartClass(view);
		if (c == null) {
			return null;
		}
		try {
			for (java.lang.reflect.Constructor<?> k : c.getConstructors()) {
				if (k.getParameterCount() == 1 && k.getParameterTypes()[0].isInstance(view)) {
					return (IGraphicalEditPart) k.newInstance(view);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Edit part " + c.getName() + " could not be made", e);
		}
		return null;
	}

	@Override
	public RootEditPart createRootEditPart(Diagram diagram) {
		return new DiagramRootEditPart(diagram.getMeasurementUnit());
	}

	@Override
	public boolean provides(IOperation operation) {
		if (operation instanceof CreateGraphicEditPartOperation op) {
			return getEditPartClass(op.getView()) != null;
		}
		return operation instanceof CreateRootEditPartOperation;
	}
}
