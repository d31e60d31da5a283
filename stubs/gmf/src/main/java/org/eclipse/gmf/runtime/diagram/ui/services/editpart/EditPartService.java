// Stand-in for GMF's EditPartService: hands edit part creation to the providers of extension point
// org.eclipse.gmf.runtime.diagram.ui.editpartProviders; also the viewer's edit part factory
package org.eclipse.gmf.runtime.diagram.ui.services.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gmf.runtime.common.core.service.ProviderRegistry;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;

public class EditPartService implements EditPartFactory {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.diagram.ui.editpartProviders";

	private static final EditPartService INSTANCE = new EditPartService();

	private final ProviderRegistry registry = new ProviderRegistry(EXTENSION_POINT);

	public static EditPartService getInstance() {
		return INSTANCE;
	}

	public IGraphicalEditPart createGraphicEditPart(View view) {
		return (IGraphicalEditPart) registry.executeFirst(new CreateGraphicEditPartOperation(view));
	}

	public RootEditPart createRootEditPart(Diagram diagram) {
		RootEditPart root = (RootEditPart) registry.executeFirst(new CreateRootEditPartOperation(diagram));
		return root != null ? root : new DiagramRootEditPart(diagram == null ? null : diagram.getMeasurementUnit());
	}

	@Override
	public EditPart createEditPart(EditPart context, Object model) {
		return model instanceof View view ? createGraphicEditPart(view) : null;
	}
}
