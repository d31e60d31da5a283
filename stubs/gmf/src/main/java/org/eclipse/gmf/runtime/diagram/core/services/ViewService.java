// Stand-in for GMF's ViewService: hands view creation to the providers of extension point org.eclipse.gmf.runtime.diagram.core.viewProviders
package org.eclipse.gmf.runtime.diagram.core.services;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.ProviderRegistry;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.view.CreateViewOperation;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class ViewService {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.diagram.core.viewProviders";

	private static final ViewService INSTANCE = new ViewService();

	private final ProviderRegistry registry = new ProviderRegistry(EXTENSION_POINT);

	public static ViewService getInstance() {
		return INSTANCE;
	}

	public boolean provides(IOperation operation) {
		return registry.getProviders().stream().anyMatch(p -> p.provides(operation));
	}

	public Diagram createDiagram(IAdaptable semanticAdapter, String diagramKind, PreferencesHint preferencesHint) {
		return (Diagram) registry.executeFirst(new CreateViewOperation(Diagram.class, semanticAdapter, null, diagramKind, -1, true, preferencesHint));
	}

	public Node createNode(IAdaptable semanticAdapter, View containerView, String semanticHint, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		return (Node) registry.executeFirst(
				new CreateViewOperation(Node.class, semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint));
	}

	public Node createNode(IAdaptable semanticAdapter, View containerView, String semanticHint, int index, PreferencesHint preferencesHint) {
		return createNode(semanticAdapter, containerView, semanticHint, index, true, preferencesHint);
	}

	public Edge createEdge(IAdaptable semanticAdapter, View containerView, String semanticHint, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		return (Edge) registry.executeFirst(
				new CreateViewOperation(Edge.class, semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint));
	}

	/** Makes a view of the given kind (Node, Edge or Diagram). */
	public View createView(Class<?> viewKind, IAdaptable semanticAdapter, View containerView, String semanticHint, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		return (View) registry.executeFirst(
				new CreateViewOperation(viewKind, semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint));
	}
}
