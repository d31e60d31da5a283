// Stand-in for GMF's DescriptionCompartmentEditPart: the text of a view's description style (a note's text)
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.View;

public class DescriptionCompartmentEditPart extends TextCompartmentEditPart {

	public DescriptionCompartmentEditPart(View view) {
		super(view);
	}

	/** The text belongs to the view (its description style): the parser reads and writes the primary view. */
	@Override
	protected IAdaptable getParserElement() {
		return new EObjectAdapter(getPrimaryView());
	}
}
