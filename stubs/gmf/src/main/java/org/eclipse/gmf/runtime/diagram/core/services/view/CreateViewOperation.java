// Stand-in for GMF's view-creation operations: what ViewService asks its providers (node, edge or diagram)
package org.eclipse.gmf.runtime.diagram.core.services.view;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.providers.IViewProvider;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class CreateViewOperation implements IOperation {
	private final Class<?> viewKind;
	private final IAdaptable semanticAdapter;
	private final View containerView;
	private final String semanticHint;
	private final int index;
	private final boolean persisted;
	private final PreferencesHint preferencesHint;

	public CreateViewOperation(Class<?> viewKind, IAdaptable semanticAdapter, View containerView, String semanticHint, int index,
			boolean persisted, PreferencesHint preferencesHint) {
		this.viewKind = viewKind;
		this.semanticAdapter = semanticAdapter;
		this.containerView = containerView;
		this.semanticHint = semanticHint;
		this.index = index;
		this.persisted = persisted;
		this.preferencesHint = preferencesHint;
	}

	public Class<?> getViewKind() {
		return viewKind;
	}

	public IAdaptable getSemanticAdapter() {
		return semanticAdapter;
	}

	public View getContainerView() {
		return containerView;
	}

	public String getSemanticHint() {
		return semanticHint;
	}

	public PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}

	/**
	 * GMF's CreateViewOperation is abstract and each subclass (node, edge, diagram) asks its
	 * provider for one kind of view; this stub picks by viewKind instead and gives null for any
	 * other kind.
	 */
	@Override
	public Object execute(IProvider provider) {
		IViewProvider p = (IViewProvider) provider;
		if (Diagram.class.isAssignableFrom(viewKind)) {
			return p.createDiagram(semanticAdapter, semanticHint, preferencesHint);
		}
		if (Edge.class.isAssignableFrom(viewKind)) {
			return p.createEdge(semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint);
		}
		if (Node.class.isAssignableFrom(viewKind)) {
			return p.createNode(semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint);
		}
		return null;
	}
}
