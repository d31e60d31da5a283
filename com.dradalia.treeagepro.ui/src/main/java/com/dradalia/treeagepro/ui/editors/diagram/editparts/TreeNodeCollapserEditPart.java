/*
 * Small gray plus figure on a tree node. A double-click ("open" request) in edit mode asks the
 * parent TreeNodeEditPart to expand its subtree once. Its drag tracker skips selection, so
 * clicking it leaves the current selection alone. It is selectable only when the license mode
 * allows editing.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.ui.editors.diagram.figures.MapModeConstants;
import com.dradalia.treeagepro.ui.editors.diagram.figures.Plus;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.SelectEditPartTracker;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.notation.View;

public class TreeNodeCollapserEditPart extends ShapeEditPart {

	public TreeNodeCollapserEditPart(View view) {
		super(view);
	}

	@Override
	public void performRequest(Request req) {
		// Other request types are ignored here rather than passed to super.
		if (!isEditModeEnabled() || !"open".equals(req.getType())) {
			return;
		}
		TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) getParent();
		nodeEditPart.performRequest(new Request("expand_subtree_once"));
	}

	@Override
	public DragTracker getDragTracker(Request request) {
		// Overriding performSelection with an empty body keeps the usual tracking behaviour
		// without selecting this part.
		return new SelectEditPartTracker(this) {
			@Override
			protected void performSelection() {
			}
		};
	};

	@Override
	public boolean isSelectable() {
		if (super.isSelectable() && LicenseModeUtil.canEdit()) {
			return true;
		}
		return false;
	};

	@Override
	protected IFigure createFigure() {
		Plus plus = new Plus();
		plus.setForegroundColor(ColorConstants.gray);
		// One device pixel is converted to logical units, so the line stays one pixel wide at any
		// map mode.
		plus.setLineWidth(MapModeConstants.getMapModeConstants(this).DPtoLP(1));
		return plus;
	}

}
