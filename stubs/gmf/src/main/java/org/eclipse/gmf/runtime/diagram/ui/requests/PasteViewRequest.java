// Stand-in for GMF's PasteViewRequest: a request to paste clipboard data (views) into a part
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;

public class PasteViewRequest extends Request {
	private final ICustomData[] data;

	public PasteViewRequest(ICustomData[] data) {
		super(RequestConstants.REQ_PASTE);
		this.data = data;
	}

	public ICustomData[] getData() {
		return data;
	}
}
