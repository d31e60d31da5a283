// Stand-in for GMF's CreateViewAndElementRequest: a create request for a new semantic element of a type and its view
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.IHintedType;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.notation.Node;

public class CreateViewAndElementRequest extends CreateViewRequest {

	/** Adapts to the element request (CreateElementRequest) and, once made, to the new element. */
	public static class CreateElementRequestAdapter implements IAdaptable {
		private final CreateElementRequest request;

		public CreateElementRequestAdapter(CreateElementRequest request) {
			this.request = request;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			if (adapter.isInstance(request)) {
				return adapter.cast(request);
			}
			EObject e = request.getNewElement();
			if (e != null && adapter.isInstance(e)) {
				return adapter.cast(e);
			}
			if (adapter == IElementType.class) {
				return adapter.cast(request.getElementType());
			}
			return null;
		}
	}

	public static class ViewAndElementDescriptor extends ViewDescriptor {
		public ViewAndElementDescriptor(CreateElementRequestAdapter requestAdapter, Class viewKind, String semanticHint,
				PreferencesHint preferencesHint) {
			super(requestAdapter, viewKind, semanticHint, preferencesHint);
		}

		public ViewAndElementDescriptor(CreateElementRequestAdapter requestAdapter, PreferencesHint preferencesHint) {
			super(requestAdapter, Node.class, null, preferencesHint);
		}

		public CreateElementRequestAdapter getCreateElementRequestAdapter() {
			return (CreateElementRequestAdapter) getElementAdapter();
		}
	}

	public CreateViewAndElementRequest(IElementType type, PreferencesHint preferencesHint) {
		this(new ViewAndElementDescriptor(new CreateElementRequestAdapter(new CreateElementRequest(type)), Node.class,
				type instanceof IHintedType h ? h.getSemanticHint() : null, preferencesHint));
	}

	public CreateViewAndElementRequest(ViewAndElementDescriptor descriptor) {
		super(Collections.singletonList(descriptor));
	}

	public ViewAndElementDescriptor getViewAndElementDescriptor() {
		return (ViewAndElementDescriptor) getViewDescriptors().get(0);
	}
}
