/*
 * Layer that shows expected-value views: its own notation children plus the clone expected values
 * of the diagram. A custom freeform layout places each figure at its stored constraint shifted by
 * TreeEditUtil.getExpectedValueLocation for that figure's edit part. It also caches constraints
 * per figure. unregisterModel sets clearConstraints, and the layout reads that flag in invalidate
 * to drop both the cache and the inherited constraint map. refresh cascades explicitly to each
 * child.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ExpectedValuesLayoutEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.notation.View;

public class TreeExpectedValuesEditPart extends LayerEditPart {

	/**
	 * Nothing here resets it, so once the model is unregistered every later invalidate empties the
	 * constraint maps.
	 */
	private boolean clearConstraints;

	public TreeExpectedValuesEditPart(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public void refreshExpectedValuesVisibility(boolean flag) {
		for (ExpectedValueEditPart editPart : (List<ExpectedValueEditPart>) getChildren()) {
			// The terminal column is off only when flag is true and the node is collapsed. With
			// flag false it is on for every child.
			editPart.setTerminalColumnFlag(!flag || !TreeEditUtil.isCollapsed(editPart.getTreeNodeEditPart()));
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Each child gets its own refresh after the layer's refresh, and each is cast to
		// ExpectedValueEditPart.
		getChildren().forEach(child -> ((ExpectedValueEditPart) child).refresh());
	}

	@Override
	protected void createDefaultEditPolicies() {
		super.createDefaultEditPolicies();
		// The container and decoration policies are removed so that only the expected-values
		// layout policy below handles layout requests.
		removeEditPolicy(EditPolicy.CONTAINER_ROLE);
		removeEditPolicy("DecorationPolicy");
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new ExpectedValuesLayoutEditPolicy());
	}

	@Override
	protected LayoutManager createLayoutManager() {
		return new EVFreeformLayout();
	}

	private class EVFreeformLayout extends FreeformLayout {

		private final Map<IFigure, Rectangle> constraintCache = new HashMap<>();

		@Override
		public Object getConstraint(IFigure child) {
			// With no stored constraint the child gets an empty rectangle at the origin, not null,
			// so callers need no null check.
			Rectangle bounds = (Rectangle) super.getConstraint(child);
			if (bounds == null) {
				return new Rectangle();
			}
			// getTranslated returns a new rectangle, so the stored constraint is never shifted.
			// Layout can therefore change the returned bounds freely.
			return bounds.getTranslated(
					TreeEditUtil.getExpectedValueLocation((ExpectedValueEditPart) getViewer().getVisualPartMap().get(child)));
		}

		@Override
		public void setConstraint(IFigure child, Object constraint) {
			Rectangle bounds = (Rectangle) constraint;
			if (bounds == null) {
				return;
			}
			Rectangle currentBounds = child.getBounds();
			// Only a moved or not yet cached child updates the cache. If the position is unchanged,
			// the last cached constraint is reapplied, so a constraint that differs only in size
			// does not replace it.
			if (currentBounds.x != bounds.x || currentBounds.y != bounds.y || !constraintCache.containsKey(child)) {
				super.setConstraint(child, bounds);
				constraintCache.put(child, bounds);
			} else {
				super.setConstraint(child, constraintCache.get(child));
			}
		}

		@Override
		public void invalidate() {
			if (clearConstraints) {
				constraintCache.clear();
				// constraints is the map inherited from the draw2d XY layout; clearing it makes
				// children be placed again from fresh constraints.
				constraints.clear();
			}
			super.invalidate();
		}

		@Override
		public void layout(IFigure parent) {
			Point offset = getOrigin(parent);
			// Without an origin nothing is laid out and children keep their previous bounds.
			if (offset == null) {
				return;
			}
			for (@SuppressWarnings("unchecked")
			Iterator<IFigure> iter = parent.getChildren().iterator(); iter.hasNext();) {
				IFigure figure = iter.next();
				if (!figure.isVisible()) {
					continue;
				}
				Rectangle bounds = (Rectangle) getConstraint(figure);
				if (bounds == null) {
					continue;
				}
				// -1 means "use preferred size" for that dimension. For example, (10, 20, -1, 15)
				// takes only its width from getPreferredSize(-1, 15).
				if (bounds.width == -1 || bounds.height == -1) {
					Dimension preferredSize = figure.getPreferredSize(bounds.width, bounds.height);
					if (bounds.width == -1) {
						bounds.width = preferredSize.width;
					}
					if (bounds.height == -1) {
						bounds.height = preferredSize.height;
					}
				}
				// The offset is applied last, after the preferred size is filled in, because the
				// rectangle was already moved to the expected-value location.
				bounds.translate(offset);
				figure.setBounds(bounds);
			}
		}
	}

	@Override
	protected void unregisterModel() {
		// The flag is set before super runs, so any invalidate triggered during unregistering
		// already clears the caches.
		clearConstraints = true;
		super.unregisterModel();
	}

	@Override
	public boolean isSupportedType(String viewType) {
		// Calling this with a null viewType throws NullPointerException.
		return viewType.equals("ExpectedValue");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected List<?> getModelChildren() {
		// Own notation children come first, followed by the clone expected values returned by
		// TreeViewUtil.
		List chldrn = new ArrayList<>();
		chldrn.addAll(super.getModelChildren());
		chldrn.addAll(TreeViewUtil.getClonesEVs(getDiagramView()));
		return chldrn;
	}
}
