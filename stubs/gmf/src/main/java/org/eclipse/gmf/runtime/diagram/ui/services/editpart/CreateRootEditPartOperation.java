// Stand-in for GMF's CreateRootEditPartOperation: asks edit-part providers for the root edit part of a diagram (cached by diagram type)
package org.eclipse.gmf.runtime.diagram.ui.services.editpart;

import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.notation.Diagram;

public class CreateRootEditPartOperation implements IOperation {
	private final Diagram diagram;

	public CreateRootEditPartOperation(Diagram diagram) {
		this.diagram = diagram;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	/** The diagram's type. */
	public String getCachingKey() {
		return diagram == null ? null : diagram.getType();
	}

	@Override
	public Object execute(IProvider provider) {
		return ((IEditPartProvider) provider).createRootEditPart(diagram);
	}
}
