/*
 * Edit part for an influence-diagram arc. It draws the arc with a bendpoint-routed figure and
 * opens a data dialog on double-click, then runs the edited values as a command on the viewer's
 * command stack. It also applies the arc font and color from the editor properties to the arc's
 * comment label. The font it creates belongs to this part and is swapped on each refresh and
 * disposed on deactivation.
 */
package com.dradalia.treeagepro.indx.editor.part;

import com.dradalia.treeagepro.diagram.editor.editpart.ArcCommentEditPart;
import com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.indx.editor.command.SetArcDataCommand;
import com.dradalia.treeagepro.indx.editor.dialog.InfluenceArcDataDialog;
import com.dradalia.treeagepro.indx.editor.dialog.InfluenceData;
import com.dradalia.treeagepro.indx.editor.dialog.InfluencePreferencesManager;
import com.dradalia.treeagepro.indx.editor.figure.InfluenceArcFigure;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Font;

/**
 * The edit part of {@link InfluenceArc}.
 */
public final class ArcEditPart extends ConnectionEditPart {

	/** The font currently set on the comment label, owned by this edit part. */
	private Font arcLabelFont;

	@Override
    public void deactivate() {
		// The superclass is deactivated first, and the owned font is disposed afterwards. Setting
		// the field to null keeps a later refresh from disposing the font a second time.
		super.deactivate();
		if (arcLabelFont != null) {
			arcLabelFont.dispose();
			arcLabelFont = null;
		}
	}

	@Override
    protected IFigure createFigure() {
		final PolylineConnection conn = new InfluenceArcFigure(getModel());
        // The bendpoint router lets the arc follow its bendpoints rather than run as one straight
        // line.
        conn.setConnectionRouter(new BendpointConnectionRouter());
		return conn;
	}

	/* (non-Javadoc)
	 * @see com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart#getModel()
	 */
	@Override
    public ConnectionView getModel() {
		return super.getModel();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#performRequest(org.eclipse.gef.Request)
	 */
	@Override
    public void performRequest(final Request req) {
		// Only open requests, as sent on double-click, are handled here; every other request type
		// is ignored.
		if (req.getType() == RequestConstants.REQ_OPEN) {
			final InfluenceArc arc = (InfluenceArc) getModel().getConnection();

			final InfluenceArcDataDialog dlg = new InfluenceArcDataDialog(arc);
			// On cancel nothing is executed. On OK the comment, dashed flag and influence data are
			// bundled into one command, so the change goes through the command stack as a single
			// step.
			if (dlg.open() == Window.OK) {
				final String comment = dlg.getComment();
				final boolean dashed = dlg.getGray();
				final InfluenceData[] infs = dlg.getInfluenceData();

				final SetArcDataCommand cmd = new SetArcDataCommand(arc, infs, dashed, comment);
				getViewer().getEditDomain().getCommandStack().execute(cmd);
			}
		}
	}

	@Override
    protected void refreshVisuals() {
        final Properties opt = InfluencePreferencesManager.getEditorProperties(getModel());
        // Returns early, without calling super, when no editor properties are found for this model
        // or the inherited comment is null, so the label has nothing to restyle.
        if ((opt == null) || (comment == null)) {
            return;
        }
        
        final String fontData = (String) opt.getMap().get("prefArcNode");
        final FontDataEx fontEx = new FontDataEx(fontData);

        // Looks up the comment's edit part in the viewer registry to reach its label figure.
        final GraphicalEditPart part = (GraphicalEditPart) getViewer().getEditPartRegistry().get(comment);
        final IFigure label = ((ArcCommentEditPart.ArcCommentFigure) part.getFigure()).getLabel();

        final Font oldFont = arcLabelFont;
        // The new font is created and set before the old one is disposed, so the label never holds
        // a disposed font.
        arcLabelFont = new Font(getViewer().getControl().getDisplay(), fontEx.getFontData());
        label.setFont(arcLabelFont);
        if (oldFont != null) {
            oldFont.dispose();
        }
        label.setForegroundColor(fontEx.getColor());
        
        figure.repaint();
        super.refreshVisuals();
        
    }
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#adaptNotification(org.eclipse.emf.common.notify.Notification)
	 */
	@Override
	protected void adaptNotification(Notification n) {
		// A notification whose new value is the literal "prop" string object is treated as a
		// change to the display properties and only restyles the part. Any other notification goes
		// to the superclass.
		if (n.getNewValue() == "prop") {
			refreshVisuals();
		} else {
			super.adaptNotification(n);
		}
	}
}
