// Stand-in for GMF's TextEditPart: a text shape (a node holding one description compartment)
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import org.eclipse.draw2d.StackLayout;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;

public class TextEditPart extends ShapeNodeEditPart {
	private ResourceManager resourceManager;

	public TextEditPart(View view) {
		super(view);
	}

	@Override
	protected NodeFigure createNodeFigure() {
		NodeFigure f = new DefaultSizeNodeFigure(getMapMode().DPtoLP(100), getMapMode().DPtoLP(20));
		f.setLayoutManager(new StackLayout());
		return f;
	}

	protected ResourceManager getResourceManager() {
		if (resourceManager == null) {
			resourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return resourceManager;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		if (resourceManager != null) {
			resourceManager.dispose();
			resourceManager = null;
		}
	}
}
