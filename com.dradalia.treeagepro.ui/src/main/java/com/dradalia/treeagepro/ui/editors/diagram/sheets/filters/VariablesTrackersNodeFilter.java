/*
 * Decides which rows a variables or trackers sheet viewer shows, on top of the category matching
 * inherited from TreeElementsCategoriesFilter. Group rows of the sheet's own tree type and every
 * tree node always pass. Other rows are matched directly if they are tree elements, or are first
 * resolved by name through the tree document and then matched. setTreeDocument must therefore be
 * called before filtering any row that is resolved by name.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.filters;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers.NodeTrackersConstants.TrackersGroup;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.NodeVariablesConstants.VariablesGroup;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;

import org.eclipse.jface.viewers.Viewer;

public class VariablesTrackersNodeFilter extends TreeElementsCategoriesFilter {

	/**
	 * Looked up by name for definition, modification and string rows; it stays null until
	 * setTreeDocument is called.
	 */
	private TreeDocument treeDocument = null;

	public VariablesTrackersNodeFilter(TreeType type) {
		super(type);
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Because && binds tighter than ||, a group row passes only in its own tree type, while a
		// TreeNode passes in either.
		if ((treeType == TreeType.TRACKERS_TREE) && (element instanceof TrackersGroup)
				|| (treeType == TreeType.VARIABLES_TREE) && (element instanceof VariablesGroup)
				|| (element instanceof TreeNode)) {
			return true;
		}
		if (element instanceof TreeElement) {
			return matchElement((TreeElement) element);
		}
		else if(element instanceof VariableDefinition) {
			return matchVariableDefinition((VariableDefinition) element);
		}
		else if (element instanceof TrackerModification) {
			return matchTrackerModification((TrackerModification) element);
		}
		else if(element instanceof String) {
			//the element holds a tracker or variable name, not an instance
			TreeElement te = (treeType == TreeType.VARIABLES_TREE)?treeDocument.findVariable((String)element):treeDocument.findTracker((String) element);
			if((te != null) && matchElement(te)) {
				return true;
			}
			else return false;
		}

		return false;
	}



	private boolean matchTrackerModification(TrackerModification element) {
		// A null or empty tracker name is rejected before any lookup.
		if((element.getTracker() == null) || (element.getTracker().isEmpty())) {
			return false;
		}
		Tracker tracker = treeDocument.findTracker(element.getTracker());
		if(tracker == null) {
			return false;
		}
		// The row passes if any one of the tracker, the value expression or the comment matches,
		// checked in that order.
		if(matchElement(tracker)) {
			return true;
		}
		if(matchExpression(element.getValue())) {
			return true;
		}
		if(matchDescription(element.getComment())) {
			return true;
		}
		return false;
	}

	protected boolean matchVariableDefinition(VariableDefinition vd) {
		// A null or empty variable name is rejected, as it is for trackers.
		if((vd.getVariable() == null)|| (vd.getVariable().isEmpty())) {
			return false;
		}
		Variable variable = treeDocument.findVariable(vd.getVariable());
		if(variable == null) {
			return false;
		}
		if(matchElement(variable)) {
			return true;
		}
		if(matchExpression(vd.getValue())) {
			return true;
		}
		if(matchDescription(vd.getComment())) {
			return true;
		}
		return false;
	}

	public void setTreeDocument(TreeDocument documentSaved) {
		treeDocument = documentSaved;
	}
}
