/*
 * Text edit part that returns no drag tracker and overrides createDefaultEditPolicies with an
 * empty body, so the parent's default edit policies are never installed.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.TextEditPart;
import org.eclipse.gmf.runtime.notation.View;

public class TerminalTextEditPart extends TextEditPart {
	public TerminalTextEditPart(View view) {
		super(view);
	}

	@Override
	public DragTracker getDragTracker(Request request) {
		return null;
	}

	protected void createDefaultEditPolicies() {
		// noop
	}
}
