// Stand-in for GMF's RefreshConnectionsRequest: a request to refresh the connections of some shapes
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.List;

import org.eclipse.gef.Request;

public class RefreshConnectionsRequest extends Request {
	private final List shapes;

	public RefreshConnectionsRequest(List shapes) {
		super(RequestConstants.REQ_REFRESH_CONNECTIONS);
		this.shapes = shapes;
	}

	public List getShapes() {
		return shapes;
	}
}
