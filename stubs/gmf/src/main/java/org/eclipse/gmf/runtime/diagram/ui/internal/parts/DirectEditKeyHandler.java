// Stand-in for GMF's DirectEditKeyHandler: typing a character on one selected text part starts editing it with that character; F2 edits
package org.eclipse.gmf.runtime.diagram.ui.internal.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class DirectEditKeyHandler extends KeyHandler {
	private final GraphicalViewer viewer;

	public DirectEditKeyHandler(GraphicalViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (viewer.getSelectedEditParts().size() == 1 && viewer.getSelectedEditParts().get(0) instanceof EditPart part) {
			EditPart target = part instanceof ITextAwareEditPart ? part : null;
			if (target != null && (event.keyCode == SWT.F2 || isTyped(event))) {
				DirectEditRequest request = new DirectEditRequest(RequestConstants.REQ_DIRECT_EDIT);
				if (isTyped(event)) {
					request.getExtendedData().put(RequestConstants.REQ_DIRECT_EDIT, Character.valueOf(event.character));
				}
				target.performRequest(request);
				return true;
			}
		}
		return super.keyPressed(event);
	}

	private static boolean isTyped(KeyEvent event) {
		return event.character >= ' ' && event.character != 127 && (event.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) == 0;
	}
}
