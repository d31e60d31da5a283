/*
 * Controls one state on the diagram: it creates an ellipse figure, adds the state connection
 * policy, and on refresh writes the state's ID into the figure and positions the name and ID
 * labels. Preference-change notifications trigger a visual refresh, and all connection anchor
 * lookups resolve to the figure's cached ellipse anchors.
 */
package com.dradalia.treeagepro.stdx.editor.part;

import com.dradalia.treeagepro.diagram.editor.editpart.BaseNodeEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.stdx.editor.dialog.StatePreferencesManager;
import com.dradalia.treeagepro.stdx.editor.figure.StateNodeFigure;
import com.dradalia.treeagepro.stdx.editor.policy.StateGraphicalNodeEditPolicy;
import com.dradalia.treeagepro.stdx.model.StateNode;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

public class StateNodeEditPart extends BaseNodeEditPart implements NodeEditPart {
    /**
     * Creates the figure of this edit part.
     */
	protected IFigure createFigure() {
		return new StateNodeFigure(getModel());
	}

	@Override
	protected void createEditPolicies() {
		// Keeps the inherited policies and adds the one that handles creating connections to and
		// from states.
		super.createEditPolicies();
		
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new StateGraphicalNodeEditPolicy());
	}
        
    	public StateNodeFigure getFigure() {
    		return (StateNodeFigure) super.getFigure();
    	}
    	
    	protected void applyVisualPreferences(StateNodeFigure figure) {
    	}
	
	protected void adaptNotification(Notification msg) {
		// The string prop as new value marks a preference change; only visuals are redrawn then.
		if (msg.getNewValue() != null && msg.getNewValue().equals("prop"))
			refreshVisuals();
		else
			super.adaptNotification(msg);
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		StateNodeFigure figure = this.getFigure();
		NodeView nodeView = this.getModel();

		figure.getLabelID().setText(((StateNode)nodeView.getNode()).getId());

		// IDs show by default when no editor properties exist, but a properties map lacking the
		// key parses as false.
		boolean prefShowStateId = true;
		Properties prop = StatePreferencesManager.getEditorProperties(getModel());
		if(null != prop) {
		    prefShowStateId = Boolean.parseBoolean((String) prop.getMap().get("prefShowStateId"));
		}
		figure.getLabelID().setVisible(prefShowStateId);
		int label_width = figure.getLabel().getTextBounds().width;
		int label_height = figure.getLabel().getTextBounds().height;
		int labelID_height = (prefShowStateId? figure.getLabelID().getTextBounds().height : 0);
		// Example: an 80x40 figure with a 30x14 name and 12-pixel ID gives name (25,-6,30,40) and
		// ID (0,7,80,40); both labels span the full height so they center vertically, then shift
		// apart by half the other's height.
		figure.setConstraint(figure.getLabel(), 
				new Rectangle((figure.getBounds().width - label_width)/2, -labelID_height/2, label_width, figure.getBounds().height));
		figure.setConstraint(figure.getLabelID(), 
				new Rectangle(0, label_height/2, figure.getBounds().width, figure.getBounds().height));
	}
	
	/**
	 * These four lookups ignore the connection or request and return the figure's shared anchors,
	 * so all arcs attach on the ellipse border.
	 */
	public ConnectionAnchor getSourceConnectionAnchor( ConnectionEditPart connEditPart ) {
		StateNodeFigure nodeFigure = getFigure();
		
		return nodeFigure.getSourceConnectionAnchor();
	}
	public ConnectionAnchor getTargetConnectionAnchor( ConnectionEditPart connEditPart ) {
		StateNodeFigure nodeFigure = getFigure();

		return nodeFigure.getTargetConnectionAnchor();
	}
	
	public ConnectionAnchor getSourceConnectionAnchor( Request request ) {
		StateNodeFigure nodeFigure = getFigure();

		return nodeFigure.getSourceConnectionAnchor();
	}
	
	public ConnectionAnchor getTargetConnectionAnchor( Request request ) {
		StateNodeFigure nodeFigure = getFigure();

		return nodeFigure.getTargetConnectionAnchor();
	}
}
