/*
 * Edit part for the state diagram's root container; it applies the state layout policy and turns
 * read-only when a license check fails.
 */
package com.dradalia.treeagepro.stdx.editor.part;

import com.dradalia.treeagepro.diagram.editor.editpart.BaseContainerEditPart;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.stdx.editor.policy.StateDiagramLayoutPolicy;

import org.eclipse.gef.EditPolicy;

public class StateContainerEditPart extends BaseContainerEditPart {

	public StateContainerEditPart() {
	        // Both checks must return true; either one false makes the whole container
	        // non-editable.
	        if (!(Boolean)LicenseManager.get(149413550, new Object[]{}) ||
	            !(Boolean)LicenseManager.get(593197712, new Object[]{}))
		    setEditable(false);
	}
	
	/**
	 * Installs EditPolicies specific to this StateContainerEditPart.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StateDiagramLayoutPolicy());
	}
}
