// Stand-in for GMF's CreateViewRequestFactory: the create request of a shape of an element type (notation-only types make a view only)
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.IHintedType;
import org.eclipse.gmf.runtime.notation.Node;

public final class CreateViewRequestFactory {
	private CreateViewRequestFactory() {
	}

	public static CreateViewRequest getCreateShapeRequest(IElementType type, PreferencesHint preferencesHint) {
		if (type.getEClass() == null && type instanceof IHintedType hinted) {
			return new CreateViewRequest(new CreateViewRequest.ViewDescriptor(new EObjectAdapter(null), Node.class, hinted.getSemanticHint(), preferencesHint));
		}
		return new CreateViewAndElementRequest(type, preferencesHint);
	}
}
