// Stand-in for GMF's CreateViewRequest: a GEF create request carrying descriptors of the notation views to make
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.View;

public class CreateViewRequest extends CreateRequest {
	private final List<? extends ViewDescriptor> viewDescriptors;

	/** What one view to make: element, kind (Node.class, Edge.class...), type hint, place and preference hint; holds the view once made. */
	public static class ViewDescriptor implements IAdaptable {
		private final IAdaptable elementAdapter;
		private final Class viewKind;
		private final String semanticHint;
		private final int index;
		private final boolean persisted;
		private final PreferencesHint preferencesHint;
		private View view;

		public ViewDescriptor(IAdaptable elementAdapter, Class viewKind, String semanticHint, int index, boolean persisted,
				PreferencesHint preferencesHint) {
			this.elementAdapter = elementAdapter;
			this.viewKind = viewKind;
			this.semanticHint = semanticHint;
			this.index = index;
			this.persisted = persisted;
			this.preferencesHint = preferencesHint;
		}

		public ViewDescriptor(IAdaptable elementAdapter, Class viewKind, String semanticHint, boolean persisted, PreferencesHint preferencesHint) {
			this(elementAdapter, viewKind, semanticHint, -1, persisted, preferencesHint);
		}

		public ViewDescriptor(IAdaptable elementAdapter, Class viewKind, String semanticHint, int index, PreferencesHint preferencesHint) {
			this(elementAdapter, viewKind, semanticHint, index, true, preferencesHint);
		}

		public ViewDescriptor(IAdaptable elementAdapter, Class viewKind, String semanticHint, PreferencesHint preferencesHint) {
			this(elementAdapter, viewKind, semanticHint, -1, true, preferencesHint);
		}

		public ViewDescriptor(IAdaptable elementAdapter, PreferencesHint preferencesHint) {
			this(elementAdapter, org.eclipse.gmf.runtime.notation.Node.class, null, -1, true, preferencesHint);
		}

		public IAdaptable getElementAdapter() {
			return elementAdapter;
		}

		public Class getViewKind() {
			return viewKind;
		}

		public String getSemanticHint() {
			return semanticHint;
		}

		public int getIndex() {
			return index;
		}

		public boolean isPersisted() {
			return persisted;
		}

		public PreferencesHint getPreferencesHint() {
			return preferencesHint;
		}

		public void setView(View view) {
			this.view = view;
		}

		/** The view once made (as View or a super type), else null. */
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return view != null && adapter.isInstance(view) ? adapter.cast(view) : null;
		}

		public IAdaptable getCreatedViewAdapter() {
			return this;
		}
	}

	public CreateViewRequest(ViewDescriptor viewDescriptor) {
		this(Collections.singletonList(viewDescriptor));
	}

	public CreateViewRequest(List<? extends ViewDescriptor> viewDescriptors) {
		setType(RequestConstants.REQ_CREATE);
		this.viewDescriptors = viewDescriptors;
	}

	public CreateViewRequest(Object requestType, List<? extends ViewDescriptor> viewDescriptors) {
		setType(requestType);
		this.viewDescriptors = viewDescriptors;
	}

	public List getViewDescriptors() {
		return viewDescriptors;
	}

	/** The descriptors, which adapt to the views made. */
	@Override
	public Object getNewObject() {
		return new ArrayList<>(viewDescriptors);
	}

	@Override
	public Object getNewObjectType() {
		return List.class;
	}
}
