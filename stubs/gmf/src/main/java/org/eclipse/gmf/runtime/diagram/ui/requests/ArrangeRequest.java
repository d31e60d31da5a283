// Stand-in for GMF's ArrangeRequest: a request to lay out parts
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.List;

import org.eclipse.gef.Request;

public class ArrangeRequest extends Request {
	private List partsToArrange;

	public ArrangeRequest(Object type) {
		super(type);
	}

	public List getPartsToArrange() {
		return partsToArrange;
	}

	public void setPartsToArrange(List partsToArrange) {
		this.partsToArrange = partsToArrange;
	}
}
