// Stand-in for GMF's DiagramViewFactory: a notation diagram for a semantic element, decorated by subclasses with its first views
package org.eclipse.gmf.runtime.diagram.ui.view.factories;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.core.view.factories.DiagramFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;

public class DiagramViewFactory implements DiagramFactory {
	private PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;

	@Override
	public Diagram createDiagram(IAdaptable semanticAdapter, String diagramKind, PreferencesHint preferencesHint) {
		if (preferencesHint != null) {
			this.preferencesHint = preferencesHint;
		}
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.getStyles().add(NotationFactory.eINSTANCE.createDiagramStyle());
		diagram.setType(diagramKind);
		diagram.setMeasurementUnit(getMeasurementUnit());
		EObject element = semanticAdapter == null ? null : semanticAdapter.getAdapter(EObject.class);
		if (element != null) {
			diagram.setElement(element);
		}
		decorateView(diagram, semanticAdapter, diagramKind);
		return diagram;
	}

	protected MeasurementUnit getMeasurementUnit() {
		// This stub defaults to pixels, whereas GMF's base factory returns himetric units unless a
		// subclass overrides it.
		return MeasurementUnit.PIXEL_LITERAL;
	}

	protected void decorateView(View view, IAdaptable semanticAdapter, String diagramKind) {
	}

	protected PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}

	protected ViewService getViewService() {
		return ViewService.getInstance();
	}
}
