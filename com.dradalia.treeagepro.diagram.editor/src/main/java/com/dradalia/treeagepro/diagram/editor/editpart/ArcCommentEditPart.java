/*
 * Shows a connection's name as a label with a dashed outline, placed relative to the arc's
 * midpoint. The model is a ConnectionEditPart.ArcComment, supplied as the connection part's only
 * child. Requests are passed to the real parent connection part. Editability, and with it every
 * command, comes from the diagram's container part.
 */
package com.dradalia.treeagepro.diagram.editor.editpart;

import com.dradalia.treeagepro.diagram.editor.policy.ArcCommentEditPolicy;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class ArcCommentEditPart extends AbstractGraphicalEditPart {
	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
	}

	@Override
	public void refresh() {
		super.refresh();
	}
	
	/**
	 * Hidden when the comment text is null or empty, or when the model is set invisible.
	 */
	public class ArcCommentFigure extends Figure {
		private final Label label;
		private final Insets INSETS = new Insets(1, 1, 2, 2);
		private final int[] DASH_STYLE = new int[] {3, 3};
		
		public ArcCommentFigure() {
			label = new Label();
			label.setOpaque(true);
			add(label);
		}
		
		@Override
		public boolean isVisible() {
			return getModel().getComment() != null && !getModel().getComment().isEmpty() && getModel().isVisible();
		}
		
		public Label getLabel() {
			return label;
		}
		
		@Override
		public void paint(Graphics graphics) {
			graphics.setForegroundColor(ColorConstants.black);
			super.paint(graphics);
			graphics.setLineStyle(Graphics.LINE_CUSTOM);
			graphics.setLineDash(this.DASH_STYLE);
			graphics.setLineWidth(1);
			// The dashed rectangle is cropped from the label bounds by 1 pixel at the top and left
			// and 2 at the bottom and right.
			graphics.drawRectangle(this.label.getBounds().getCopy().crop(INSETS));
		}
		
		/**
		 * Bounds are recomputed on every call: the label is sized to its text plus 5 pixels per
		 * side and centred on the model location. For example, text bounds of 40x12 become 50x22,
		 * and the label is shifted by (-25,-11) from that point.
		 */
		@Override public Rectangle getBounds() {
			label.setText(getModel().getComment());
			label.setBounds(label.getTextBounds().expand(5,5));
			label.setLocation(getModel().getLocation().getTranslated(label.getSize().getScaled(-0.5)));
			return label.getBounds();
		}
	}

	@Override
	protected IFigure createFigure() {
		return new ArcCommentFigure();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy("PrimaryDrag Policy", new ArcCommentEditPolicy()); //$NON-NLS-1$
	}
	
	@Override
	public void performRequest(Request req) {
		// super.getParent() is the real GEF parent, the connection part, so double-clicks and
		// other requests are handled there.
		super.getParent().performRequest(req);
	}

	@Override
	public ConnectionEditPart.ArcComment getModel() {
		return (ConnectionEditPart.ArcComment) super.getModel();
	}

	@Override
	public EditPart getParent() {
		// Returns the first child of the connection's parent, which isEditable treats as the
		// diagram's BaseContainerEditPart.
		return (EditPart) super.getParent().getParent().getChildren().get(0);
	}
	
	public boolean isEditable() {
		return ((BaseContainerEditPart)getParent()).isEditable();
	}
	
	@Override
	public Command getCommand(Request request) {
		// A null command blocks every edit, drag included, while the diagram is read-only.
		if (!isEditable()) {
			return null;
		}
		return super.getCommand(request);
	}
}
