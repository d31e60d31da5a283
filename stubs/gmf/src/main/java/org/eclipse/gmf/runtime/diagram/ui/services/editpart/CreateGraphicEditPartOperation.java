// Stand-in for GMF's CreateGraphicEditPartOperation: asks edit-part providers for the edit part of a view
package org.eclipse.gmf.runtime.diagram.ui.services.editpart;

import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.notation.View;

public class CreateGraphicEditPartOperation implements IOperation {
	private final View view;

	public CreateGraphicEditPartOperation(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	@Override
	public Object execute(IProvider provider) {
		return ((IEditPartProvider) provider).createGraphicEditPart(view);
	}
}
