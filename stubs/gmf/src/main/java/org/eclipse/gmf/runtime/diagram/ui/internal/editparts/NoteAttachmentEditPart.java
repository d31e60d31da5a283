// Stand-in for GMF's NoteAttachmentEditPart: the dashed line from a note to what it annotates
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ConnectionNodeEditPart;
import org.eclipse.gmf.runtime.notation.View;

public class NoteAttachmentEditPart extends ConnectionNodeEditPart {

	public NoteAttachmentEditPart(View view) {
		super(view);
	}

	@Override
	protected IFigure createFigure() {
		PolylineConnection c = new PolylineConnection();
		c.setLineStyle(Graphics.LINE_DASH);
		return c;
	}
}
