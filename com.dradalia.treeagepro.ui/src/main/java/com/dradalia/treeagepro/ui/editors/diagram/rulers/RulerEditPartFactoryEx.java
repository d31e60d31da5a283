/*
 * Subclasses the GEF ruler edit part factory so that rulers and guides in the diagram viewer are
 * built with the customised ruler and guide edit parts.
 */
package com.dradalia.treeagepro.ui.editors.diagram.rulers;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.internal.ui.rulers.RulerEditPartFactory;

public class RulerEditPartFactoryEx extends RulerEditPartFactory {

	public RulerEditPartFactoryEx(GraphicalViewer diagramGraphicalViewer) {
		super(diagramGraphicalViewer);
	}
	
	protected EditPart createRulerEditPart(EditPart context, Object model)
	  {
	    // The context edit part is ignored; each call creates a new edit part for the given model.
	    return new RulerEditPartEx(model);
	  }

	  protected EditPart createGuideEditPart(EditPart context, Object model)
	  {
	    return new GuideEditPartEx(model);
	  }

}
