// Stand-in for GMF's TextShapeViewFactory: a text shape (shape view with a text style)
package org.eclipse.gmf.runtime.diagram.ui.view.factories;

import java.util.List;

import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;

public class TextShapeViewFactory extends AbstractShapeViewFactory {

	@Override
	protected List createStyles(View view) {
		List styles = super.createStyles(view);
		styles.add(NotationFactory.eINSTANCE.createTextStyle());
		return styles;
	}
}
