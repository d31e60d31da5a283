// Stand-in for GMF's AbstractViewFactory: makes a notation view, gives it styles, type, element and place in its container, then lets subclasses decorate it
package org.eclipse.gmf.runtime.diagram.ui.view.factories;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.core.view.factories.ViewFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.Style;
import org.eclipse.gmf.runtime.notation.View;

public abstract class AbstractViewFactory implements ViewFactory {
	private PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;

	@Override
	public View createView(IAdaptable semanticAdapter, View containerView, String semanticHint, int index, boolean persisted,
			PreferencesHint preferencesHint) {
		if (preferencesHint != null) {
			this.preferencesHint = preferencesHint;
		}
		View view = createViewObject();
		if (view instanceof Node node) {
			LayoutConstraint constraint = createLayoutConstraint();
			if (constraint != null) {
				node.setLayoutConstraint(constraint);
			}
		}
		for (Object style : createStyles(view)) {
			if (style != null) {
				view.getStyles().add(style);
			}
		}
		view.setType(semanticHint);
		EObject element = semanticAdapter == null ? null : semanticAdapter.getAdapter(EObject.class);
		if (element != null && (containerView == null || element != containerView.getElement())) {
			view.setElement(element);
		} else if (element == null && containerView != null) {
			view.setElement(null);
		}
		if (containerView != null) {
			if (view instanceof Edge edge) {
				Diagram diagram = containerView instanceof Diagram d ? d : containerView.getDiagram();
				diagram.insertEdge(edge, persisted);
			} else if (persisted && index >= 0) {
				containerView.insertChildAt(view, index);
			} else {
				containerView.insertChild(view, persisted);
			}
		}
		decorateView(containerView, view, semanticAdapter, semanticHint, index, persisted);
		initializeFromPreferences(view);
		return view;
	}

	/** The view object itself: a plain node unless a subclass makes another kind. */
	protected View createViewObject() {
		return NotationFactory.eINSTANCE.createNode();
	}

	protected LayoutConstraint createLayoutConstraint() {
		return null;
	}

	protected List createStyles(View view) {
		return new ArrayList<Style>();
	}

	protected void decorateView(View containerView, View view, IAdaptable semanticAdapter, String semanticHint, int index,
			boolean persisted) {
	}

	/**
	 * Empty in this stub, so new views keep notation defaults, whereas GMF's factory sets style
	 * values such as the line color here from the preference store of the preferences hint.
	 */
	protected void initializeFromPreferences(View view) {
	}

	protected PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}

	protected void setPreferencesHint(PreferencesHint preferencesHint) {
		this.preferencesHint = preferencesHint;
	}

	protected ViewService getViewService() {
		return ViewService.getInstance();
	}
}
