// Stand-in for GMF's CreationTool: a GEF creation tool whose request is the create-shape request of an element type; the made views
// are selected
package org.eclipse.gmf.runtime.diagram.ui.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.notation.View;

public class CreationTool extends org.eclipse.gef.tools.CreationTool {
	private final IElementType elementType;

	public CreationTool(IElementType elementType) {
		this.elementType = elementType;
	}

	public IElementType getElementType() {
		return elementType;
	}

	protected PreferencesHint getPreferencesHint() {
		return PreferencesHint.USE_DEFAULTS;
	}

	@Override
	protected Request createTargetRequest() {
		return CreateViewRequestFactory.getCreateShapeRequest(elementType, getPreferencesHint());
	}

	@Override
	protected void performCreation(int button) {
		// This stub only selects the edit parts of the new views, whereas GMF's own creation tool
		// also puts the first of them into direct edit.
		executeCurrentCommand();
		Object made = ((CreateRequest) getTargetRequest()).getNewObject();
		if (made instanceof Collection<?> c && getCurrentViewer() != null) {
			selectAddedObject(getCurrentViewer(), c);
		}
	}

	/** Selects the edit parts of the views the request made. */
	protected void selectAddedObject(EditPartViewer viewer, Collection objects) {
		List<EditPart> parts = new ArrayList<>();
		for (Object o : objects) {
			View view = o instanceof IAdaptable a ? a.getAdapter(View.class) : null;
			Object part = view == null ? null : viewer.getEditPartRegistry().get(view);
			if (part instanceof EditPart p) {
				parts.add(p);
			}
		}
		if (!parts.isEmpty()) {
			viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(parts));
		}
	}
}
