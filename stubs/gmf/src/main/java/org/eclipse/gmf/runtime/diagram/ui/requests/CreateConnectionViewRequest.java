// Stand-in for GMF's CreateConnectionViewRequest: a GEF connection request carrying the descriptor of the edge view to make
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.Edge;

public class CreateConnectionViewRequest extends CreateConnectionRequest {
	private final ConnectionViewDescriptor descriptor;

	public static class ConnectionViewDescriptor extends CreateViewRequest.ViewDescriptor {
		public ConnectionViewDescriptor(IAdaptable elementAdapter, String semanticHint, PreferencesHint preferencesHint) {
			super(elementAdapter, Edge.class, semanticHint, preferencesHint);
		}

		public ConnectionViewDescriptor(IAdaptable elementAdapter, String semanticHint, int index, boolean persisted,
				PreferencesHint preferencesHint) {
			super(elementAdapter, Edge.class, semanticHint, index, persisted, preferencesHint);
		}
	}

	public CreateConnectionViewRequest(ConnectionViewDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ConnectionViewDescriptor getConnectionViewDescriptor() {
		return descriptor;
	}

	@Override
	public Object getNewObject() {
		return descriptor;
	}
}
