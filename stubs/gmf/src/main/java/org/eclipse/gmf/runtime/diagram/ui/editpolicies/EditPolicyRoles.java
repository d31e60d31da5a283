// Stand-in for GMF's EditPolicyRoles: the role keys of the diagram edit policies
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

public interface EditPolicyRoles {
	String SEMANTIC_ROLE = "SemanticPolicy";
	String CANONICAL_ROLE = "Canonical";
	String CREATION_ROLE = "CreationPolicy";
	String OPEN_ROLE = "OpenPolicy";
	String DRAG_DROP_ROLE = "DragDropPolicy";
	String CONNECTION_HANDLES_ROLE = "ConnectionHandlesPolicy";
	String DECORATION_ROLE = "DecorationPolicy";
	String DIRECT_EDIT_ROLE = org.eclipse.gef.EditPolicy.DIRECT_EDIT_ROLE;
	String POPUPBAR_ROLE = "PopupBarEditPolicy";
	String PROPERTY_HANDLER_ROLE = "PropertyHandlerPolicy";
	String SNAP_FEEDBACK_ROLE = "SnapFeedbackPolicy";
}
