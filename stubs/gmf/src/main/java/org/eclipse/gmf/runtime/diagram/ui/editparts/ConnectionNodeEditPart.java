// Stand-in for GMF's ConnectionNodeEditPart: a connection part that other connections may attach to
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.notation.View;

public abstract class ConnectionNodeEditPart extends ConnectionEditPart {

	public ConnectionNodeEditPart(View view) {
		super(view);
	}
}
