/*
 * Edit part for an influence-diagram node. It installs the node edit policies and opens a dialog
 * on double-click that depends on the node type: a branches dialog for chance and decision nodes,
 * and a variable dialog for deterministic nodes. The dialog result is run as a command on the
 * viewer's command stack. On each refresh it applies the node font and color from the editor
 * properties and owns that font until deactivation. Every connection anchor request is answered
 * with the figure's single anchor.
 */
package com.dradalia.treeagepro.indx.editor.part;

import com.dradalia.treeagepro.diagram.editor.editpart.BaseNodeEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.indx.editor.command.EditBranchesCommand;
import com.dradalia.treeagepro.indx.editor.command.EditVariableCommand;
import com.dradalia.treeagepro.indx.editor.dialog.InfluenceNodeBranchesDialog;
import com.dradalia.treeagepro.indx.editor.dialog.InfluenceNodeVariableDialog;
import com.dradalia.treeagepro.indx.editor.dialog.InfluencePreferencesManager;
import com.dradalia.treeagepro.indx.editor.figure.InfluenceNodeFigure;
import com.dradalia.treeagepro.indx.editor.policy.InfluenceGraphicalNodeEditPolicy;
import com.dradalia.treeagepro.indx.editor.policy.InfluenceNodeComponentEditPolicy;
import com.dradalia.treeagepro.indx.editor.policy.NodeDirectEditPolicy;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Font;

/**
 * The edit part of {@link InfluenceNode}.
 */
public final class InfluenceNodeEditPart extends BaseNodeEditPart implements NodeEditPart {
	/**
	 * Font currently set on the figure's inner child. This part creates it, replaces it on each
	 * refresh and disposes it.
	 */
	private Font nodeFont;

	@Override
    protected IFigure createFigure() {
		return new InfluenceNodeFigure(getModel());
	}

	@Override
    protected void createEditPolicies() {
		// Graphical-node role handles creating and reconnecting arcs. Component role handles
		// deletion together with the node's variable. Direct-edit role handles renaming.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new InfluenceGraphicalNodeEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new InfluenceNodeComponentEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new NodeDirectEditPolicy());
	}

	@Override
    public void performRequest(final Request req) {
		// The superclass handles the request first. The open-request handling below then runs in
		// addition to it.
		super.performRequest(req);

		final InfluenceNode node = (InfluenceNode) getModel().getNode();
		if (req.getType() == RequestConstants.REQ_OPEN) {
			Command cmd = null;
			// Chance and decision nodes edit their branches. Deterministic nodes edit their
			// variable, and the dialog gets the parent container. Any other type, or a cancelled
			// dialog, leaves cmd null, so nothing is executed.
			if (node.getType() == InfluenceNodeType.CHANCE || node.getType() == InfluenceNodeType.DECISION) {
				final InfluenceNodeBranchesDialog dlg = new InfluenceNodeBranchesDialog(node);
				if (dlg.open() == Window.OK) {
					cmd = new EditBranchesCommand(node, dlg.getBranches());
				}
			} else if (node.getType() == InfluenceNodeType.DETERMINISTIC) {
				final InfluenceNodeVariableDialog dlg = new InfluenceNodeVariableDialog(node,
						(Container) ((ContainerView) getParent().getModel()).getContainer());
				if (dlg.open() == Window.OK) {
					cmd = new EditVariableCommand(node, dlg.getLowValue(), dlg.getHighValue(), dlg.getVariableName(),
							dlg.getVariableValue());
				}
			}

			if (cmd != null) {
				getViewer().getEditDomain().getCommandStack().execute(cmd);
			}
		}
	}

	/**
	 * Returns the figure as an {@link InfluenceNodeFigure}.
	 * 
	 * @return The node figure
	 */
	@Override
    public InfluenceNodeFigure getFigure() {
		return (InfluenceNodeFigure) super.getFigure();
	}

	@Override
    protected void refreshVisuals() {
		// The tooltip is refreshed before the properties check, so it stays current even when no
		// editor properties exist.
		getFigure().updateTooltip();

		final Properties opt = InfluencePreferencesManager.getEditorProperties(getModel());
		if (opt == null) {
			return;
		}
		
		final String fontData = (String) opt.getMap().get("prefFontNode");
		final FontDataEx fontEx = new FontDataEx(fontData);
		// Assumes the figure has at least one child. The first child is the one that shows the
		// text, so it gets the font and color.
		final IFigure innerFig = (IFigure) figure.getChildren().get(0);
		final Font oldFont = nodeFont;
		// The new font is set before the old one is disposed, so the figure never refers to a
		// disposed font.
		nodeFont = new Font(getViewer().getControl().getDisplay(), fontEx.getFontData());
		innerFig.setFont(nodeFont);
		if (oldFont != null) {
			oldFont.dispose();
		}
		innerFig.setForegroundColor(fontEx.getColor());

		super.refreshVisuals();
	}

	@Override
	public void deactivate() {
		// Disposes the owned font after the superclass is deactivated and clears the field, so a
		// second call disposes nothing.
		super.deactivate();
		if (nodeFont != null) {
			nodeFont.dispose();
			nodeFont = null;
		}
	}
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#adaptNotification(org.eclipse.emf.common.notify.Notification)
	 */
	@Override
	protected void adaptNotification(Notification n) {
		// Only a notification whose new value is the literal "prop" string object restyles the
		// node; any other notification goes to the superclass.
		if (n.getNewValue() == "prop") {
			refreshVisuals();
		} else {
			super.adaptNotification(n);
		}
	}

	@Override
    public ConnectionAnchor getSourceConnectionAnchor(final ConnectionEditPart connection) {
        // Source and target, for both existing connections and requests, all use the same anchor,
        // so every arc attaches to the node the same way.
        return getFigure().getConnectionAnchor();
    }

	@Override
    public ConnectionAnchor getTargetConnectionAnchor(final ConnectionEditPart connection) {
        return getFigure().getConnectionAnchor();
    }

	@Override
    public ConnectionAnchor getSourceConnectionAnchor(final Request request) {
        return getFigure().getConnectionAnchor();
    }

	@Override
    public ConnectionAnchor getTargetConnectionAnchor(final Request request) {
        return getFigure().getConnectionAnchor();
    }
}
