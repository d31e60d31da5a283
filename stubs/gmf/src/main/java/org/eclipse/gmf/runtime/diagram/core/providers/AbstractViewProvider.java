// Stand-in for GMF's AbstractViewProvider: finds a view factory class by hint (subclasses override the get*ViewClass methods) and runs it
package org.eclipse.gmf.runtime.diagram.core.providers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.view.CreateViewOperation;
import org.eclipse.gmf.runtime.diagram.core.view.factories.DiagramFactory;
import org.eclipse.gmf.runtime.diagram.core.view.factories.ViewFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public abstract class AbstractViewProvider extends AbstractProvider implements IViewProvider {

	@Override
	public boolean provides(IOperation operation) {
		if (!(operation instanceof CreateViewOperation op)) {
			return false;
		}
		Class<?> kind = op.getViewKind();
		if (Diagram.class.isAssignableFrom(kind)) {
			return getDiagramViewClass(op.getSemanticAdapter(), op.getSemanticHint()) != null;
		}
		if (Edge.class.isAssignableFrom(kind)) {
			return getEdgeViewClass(op.getSemanticAdapter(), op.getContainerView(), op.getSemanticHint()) != null;
		}
		return getNodeViewClass(op.getSemanticAdapter(), op.getContainerView(), op.getSemanticHint()) != null;
	}

	protected Class<? extends DiagramFactory> getDiagramViewClass(IAdaptable semanticAdapter, String diagramKind) {
		return null;
	}

	protected Class<? extends ViewFactory> getNodeViewClass(IAdaptable semanticAdapter, View containerView, String semanticHint) {
		return null;
	}

	protected Class<? extends ViewFactory> getEdgeViewClass(IAdaptable semanticAdapter, View containerView, String semanticHint) {
		return null;
	}

	@Override
	public Diagram createDiagram(IAdaptable semanticAdapter, String diagramKind, PreferencesHint preferencesHint) {
		Object factory = instantiate(getDiagramViewClass(semanticAdapter, diagramKind));
		return factory == null ? null : ((DiagramFactory) factory).createDiagram(semanticAdapter, diagramKind, preferencesHint);
	}

	@Override
	public Node createNode(IAdaptable semanticAdapter, View containerView, String semanticHint, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		Object factory = instantiate(getNodeViewClass(semanticAdapter, containerView, semanticHint));
		return factory == null ? null
				: (Node) ((ViewFactory) factory).createView(semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint);
	}

	@Override
	public Edge createEdge(IAdaptable semanticAdapter, View containerView, String semanticHint, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		Object factory = instantiate(getEdgeViewClass(semanticAdapter, containerView, semanticHint));
		return factory == null ? null
				: (Edge) ((ViewFactory) factory).createView(semanticAdapter, containerView, semanticHint, index, persisted, preferencesHint);
	}

	private static Object instantiate(Class<?> c) {
		if (c == null) {
			return null;
		}
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("View factory " + c.getName() + " could not be made", e);
		}
	}
}
