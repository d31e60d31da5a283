// Stand-in for GMF's ViewUtil: finding and removing notation views
package org.eclipse.gmf.runtime.diagram.core.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public final class ViewUtil {

	private ViewUtil() {
	}

	/** The first child view (children are nodes) whose type is the given semantic hint, or null. */
	public static Node getChildBySemanticHint(View view, String semanticHint) {
		if (view == null || semanticHint == null) {
			return null;
		}
		for (Object child : view.getChildren()) {
			if (semanticHint.equals(((View) child).getType())) {
				return (Node) child;
			}
		}
		return null;
	}

	public static List getSourceConnections(View view) {
		return new ArrayList(view.getSourceEdges());
	}

	public static List getTargetConnections(View view) {
		return new ArrayList(view.getTargetEdges());
	}

	/** Removes the view, its child views and every edge that starts or ends at one of them. */
	public static void destroy(View view) {
		if (view == null) {
			return;
		}
		List<Edge> edges = new ArrayList<>();
		collectEdges(view, edges);
		for (Edge edge : edges) {
			Diagram diagram = edge.getDiagram();
			edge.setSource(null);
			edge.setTarget(null);
			if (diagram != null) {
				diagram.removeEdge(edge);
			} else {
				EcoreUtil.remove(edge);
			}
		}
		EObject container = view.eContainer();
		if (container instanceof View && !(view instanceof Edge)) {
			((View) container).removeChild(view);
		} else if (container instanceof Diagram && view instanceof Edge) {
			((Diagram) container).removeEdge((Edge) view);
		} else {
			EcoreUtil.remove(view);
		}
		// a destroyed node view no longer stands for its element (callers that still hold it check for none)
		if (view instanceof Node) {
			view.unsetElement();
		}
	}

	private static void collectEdges(View view, List<Edge> edges) {
		for (Object e : view.getSourceEdges()) {
			if (!edges.contains(e)) {
				edges.add((Edge) e);
			}
		}
		for (Object e : view.getTargetEdges()) {
			if (!edges.contains(e)) {
				edges.add((Edge) e);
			}
		}
		for (Object child : view.getChildren()) {
			collectEdges((View) child, edges);
		}
	}
}
