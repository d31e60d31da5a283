/*
 * Controls a transition arc: it builds a solid polyline routed through bendpoints, spreads a
 * self-loop's single bendpoint into three around its state on refresh, shows the arc name per
 * editor preferences, and renames the arc through a dialog on double-click.
 */
package com.dradalia.treeagepro.stdx.editor.part;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.stdx.editor.command.SetArcDataCommand;
import com.dradalia.treeagepro.stdx.editor.dialog.StateArcDataDialog;
import com.dradalia.treeagepro.stdx.editor.dialog.StatePreferencesManager;
import com.dradalia.treeagepro.stdx.editor.figure.ArcFigure;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;

public class ArcEditPart extends ConnectionEditPart {
	
	/**
	 * First bendpoint of a self-loop, taken when the figure is created; it fixes the direction the
	 * loop points.
	 */
	protected Point start;
	
    protected IFigure createFigure() {
    	ConnectionView model = getModel();
    	// A self-loop view must carry at least one bendpoint when the figure is built, since
    	// get(0) is read unconditionally.
    	if (model.getSource() == model.getTarget())
    		start = model.getBendpoints().get(0);

		PolylineConnection connection = new ArcFigure();
		connection.setConnectionRouter(new BendpointConnectionRouter());
		return connection;
    }

    @Override
    public void refresh() {
	super.refresh();
	// Runs after the inherited refresh so source and target parts and anchors are in place.
	createConstraints();
    }
    
    // Replaces the single bendpoint of a self-loop with three bendpoints arranged around the node.
    protected void createConstraints() {
	PolylineConnection aFigure = (PolylineConnection) getFigure();
	
	ConnectionView model = getModel();
	if (model.getSource() == model.getTarget() && getSource() != null && getTarget() != null) {
	    List newConstraints = new ArrayList();
	    // Only a single bendpoint triggers the layout; afterwards three are stored, so later
	    // refreshes skip this block.
	    if (model.getBendpoints().size() == 1) {
		Rectangle sourceRect = ((GraphicalEditPart)getSource()).getFigure().getBounds();
		
		Point startPoint = aFigure.getSourceAnchor().getLocation(start);
		((GraphicalEditPart)getSource()).getFigure().translateToRelative(startPoint);
		Point center = sourceRect.getCenter();
		double angle = atan2(startPoint.y - center.y, startPoint.x - center.x);  	
		
		int ra = sourceRect.width;
		int rb = sourceRect.height;
		// Example: a 100x60 node centered at (50,30) with angle 0 gets side points at offsets
		// (76,-17) and (76,17), 0.3 radians either side at half size plus 30, and a middle point
		// at (100,0), 0.7 times size plus 30.
		newConstraints.add(new AbsoluteBendpoint(center.getTranslated((int) (cos(angle - 0.3) * (0.5d*ra + 30)), (int) (sin(angle - 0.3) * (0.5d*rb + 30)))));
		newConstraints.add(new AbsoluteBendpoint(center.getTranslated((int) (cos(angle) * (0.7d*ra + 30)), (int) (sin(angle) * (0.7d*rb + 30)))));
		newConstraints.add(new AbsoluteBendpoint(center.getTranslated((int) (cos(angle + 0.3) * (0.5d*ra + 30)), (int) (sin(angle + 0.3) * (0.5d*rb + 30)))));
		
		model.getBendpoints().clear();
		model.getBendpoints().addAll(newConstraints);
		// Refreshes again so the figure picks up the new bendpoints.
		super.refresh();
	    }
	}
    }

	@Override
	protected ConnectionAnchor getSourceConnectionAnchor() {
		return super.getSourceConnectionAnchor();
	}

	@Override
	protected ConnectionAnchor getTargetConnectionAnchor() {
		return super.getTargetConnectionAnchor();
	}

	@Override
	protected void refreshVisuals() {
		Properties prop = StatePreferencesManager.getEditorProperties(getModel());
		// Without editor properties or a comment figure the method returns early, skipping the
		// inherited refresh as well.
		if(null == prop || null == comment)
			return;
		String prefShowStateArcName = (String)prop.getMap().get("prefShowStateArcName");
		// Boolean.valueOf yields false for a missing key or any text other than true.
		comment.setVisible(Boolean.valueOf(prefShowStateArcName));
		super.refreshVisuals();
	}

	@Override
	public ConnectionView getModel() {
		return super.getModel();
	}
	
	@Override
	public void performRequest(Request req) {
		// Read-only arcs ignore every request.
		if (!isEditable())
			return;
		if (req.getType() == RequestConstants.REQ_OPEN) {
			StateArcDataDialog dialog = new StateArcDataDialog((TransitionArc)getModel().getConnection());
			if (dialog.open() == StateArcDataDialog.OK)
			{
				String name = dialog.getComment();
				SetArcDataCommand cmd = new SetArcDataCommand(getModel(), name);
				// Running the command through the stack makes the rename undoable.
				getViewer().getEditDomain().getCommandStack().execute(cmd);
			}
		}
	}

	protected void adaptNotification(Notification msg) {
		// A notification whose new value is the string prop only refreshes visuals; all others
		// take the inherited path.
		if (msg.getNewValue() != null && msg.getNewValue().equals("prop"))
			refreshVisuals();
		else
			super.adaptNotification(msg);
	}
}
