package com.dradalia.treeagepro.indx.editor.part;

import com.dradalia.treeagepro.diagram.editor.editpart.BaseContainerEditPart;
import com.dradalia.treeagepro.indx.editor.policy.InfluenceDiagramLayoutPolicy;

import org.eclipse.gef.EditPolicy;

/**
 * The edit part of the influence diagram container.
 */
public class ContainerEditPart extends BaseContainerEditPart {
	
	
	/**
	 * Only the layout role is installed. That policy names every new deterministic node and gives
	 * it a default variable.
	 */
	@Override
    protected void createEditPolicies() {
		// We want to add a special policy that will trigger when we add an associated node
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new InfluenceDiagramLayoutPolicy());
	}	
}
