// Stand-in for GMF's RotateShapeRequest: a change-bounds request that rotates shapes
package org.eclipse.gmf.runtime.gef.ui.internal.requests;

import org.eclipse.gef.requests.ChangeBoundsRequest;

public class RotateShapeRequest extends ChangeBoundsRequest {
	public static final String REQ_ROTATE = "rotate";

	private boolean rotate;

	public RotateShapeRequest() {
		super(REQ_ROTATE);
	}

	public RotateShapeRequest(Object type) {
		super(type);
	}

	public boolean shouldRotate() {
		return rotate;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}
}
