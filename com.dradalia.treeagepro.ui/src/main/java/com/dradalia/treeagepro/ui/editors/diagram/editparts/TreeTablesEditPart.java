/*
 * Layer for "Table" views, which adds TreeTablesEditPolicy under the role "Edit Tables" on top of
 * the inherited default policies.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeTablesEditPolicy;

import org.eclipse.gmf.runtime.notation.View;

public class TreeTablesEditPart extends LayerEditPart {

	public TreeTablesEditPart(View view) {
		super(view);
	}

	@Override
	protected void createDefaultEditPolicies() {
		super.createDefaultEditPolicies();
		installEditPolicy("Edit Tables", new TreeTablesEditPolicy());
	}

	@Override
	public boolean isSupportedType(String viewType) {
		return "Table".equals(viewType);
	}

}
