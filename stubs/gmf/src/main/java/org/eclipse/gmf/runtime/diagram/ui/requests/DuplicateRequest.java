// Stand-in for GMF's DuplicateRequest: a request to duplicate the selected edit parts, at an offset
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.Request;

public class DuplicateRequest extends Request {
	private List editParts = new ArrayList();
	private List duplicatedViews = new ArrayList();
	private Dimension offset;

	public DuplicateRequest() {
		super(RequestConstants.REQ_DUPLICATE);
	}

	public List getEditParts() {
		return editParts;
	}

	public void setEditParts(List editParts) {
		this.editParts = editParts;
	}

	public List getDuplicatedViews() {
		return duplicatedViews;
	}

	public void setDuplicatedViews(List duplicatedViews) {
		this.duplicatedViews = duplicatedViews;
	}

	public Dimension getOffset() {
		return offset;
	}

	public void setOffset(Dimension offset) {
		this.offset = offset;
	}
}
