/*
 * Turns each GMF notation view into the GEF edit part that draws it. The constructor fills a map
 * from view type strings to edit-part classes once. createEditPart looks up the view's type,
 * compares the class it finds with each known class, and calls that class's constructor directly.
 * Types with no entry fall through to the GMF edit-part service. Description views are the one
 * case where the parent part also changes the result.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.DescriptionCompartmentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NodeLabelEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NoteEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ProbabilityEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TableEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TerminalTextEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentNotesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeCollapserEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeCommentsFlagEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeTablesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.VariablesAndMarkovInfoEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.WrapLabelEditPart;

import java.util.HashMap;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.services.editpart.EditPartService;
import org.eclipse.gmf.runtime.notation.View;

/**
 * This factory manages following functionalities<br>
 * 1. Creation of EditPart's<br>
 */
public class TreeEditPartFactory implements EditPartFactory {
	/**
	 * Creates the EditPart's for the View's.<br>
	 * 
	 */
	public EditPart createEditPart(EditPart parent, Object model) {
		// The model is cast without a check, so a model that is not a View throws
		// ClassCastException here.
		View node = (View) model;
		// An unmapped type yields null, which matches no branch below and so reaches the service
		// fallback. For example, type "TreeNode_Probability" maps to ProbabilityEditPart.class and
		// is built by the branch below.
		Class<?> classDesc = editParts.get(node.getType());
		if (classDesc == TreeNodeEditPart.class)
			return new TreeNodeEditPart(node);
		if (classDesc == NodeLabelEditPart.class)
			return new NodeLabelEditPart(node);
		if (classDesc == ProbabilityEditPart.class)
			return new ProbabilityEditPart(node);
		if (classDesc == VariablesAndMarkovInfoEditPart.class)
			return new VariablesAndMarkovInfoEditPart(node);
		if (classDesc == ExpectedValueEditPart.class)
			return new ExpectedValueEditPart(node);
		if (classDesc == TreeNodeCollapserEditPart.class)
			return new TreeNodeCollapserEditPart(node);
		if (classDesc == WrapLabelEditPart.class)
			return new WrapLabelEditPart(node);
		if (classDesc == TreeNodeCommentsFlagEditPart.class)
			return new TreeNodeCommentsFlagEditPart(node);
		if (classDesc == TerminalTextEditPart.class)
			return new TerminalTextEditPart(node);
		if (classDesc == TableEditPart.class)
			return new TableEditPart(node);
		if (classDesc == NoteEditPart.class)
			return new NoteEditPart(node);
		if (classDesc == DescriptionCompartmentEditPart.class){	
			// The same "Description" type gives a note-specific part when its parent is a
			// NoteEditPart, and the general compartment part everywhere else.
			if(parent instanceof NoteEditPart) return new NoteEditPart.NoteDescriptionEditPart(node);			
			return new DescriptionCompartmentEditPart(node);			
		}
		if (classDesc == TreeDocumentEditPart.class)
			return new TreeDocumentEditPart(node);
		if (classDesc == TreeDocumentTreeEditPart.class)
			return new TreeDocumentTreeEditPart(node);
		if (classDesc == TreeDocumentNotesEditPart.class)
			return new TreeDocumentNotesEditPart(node);
		if (classDesc == TreeExpectedValuesEditPart.class)
			return new TreeExpectedValuesEditPart(node);
		if (classDesc == TreeTablesEditPart.class)
			return new TreeTablesEditPart(node);
		// Covers every view type absent from the map, letting the GMF runtime pick a registered
		// provider's part.
		return EditPartService.getInstance().createGraphicEditPart(node);
	}

	/**
	 * Keyed by view type string and written only in the constructor. A later put with an equal key
	 * replaces the earlier class.
	 */
	private final HashMap<String, Class<?>> editParts = new HashMap<String, Class<?>>();

	/**
	 * Registers all EditPart's by the mapping of view types to the EditPart's.
	 * So as to create appropriate editparts.
	 */
	public TreeEditPartFactory() {
		editParts.put("TreeDocument", TreeDocumentEditPart.class);
		editParts.put("TreeDocument_Tree", TreeDocumentTreeEditPart.class);
		editParts.put("TreeDocument_Notes", TreeDocumentNotesEditPart.class);
		editParts.put("TreeExpectedValues", TreeExpectedValuesEditPart.class);
		editParts.put("TreeTables", TreeTablesEditPart.class);
		{
			// Every node type except ANONYMOUS_NODE is keyed by its toString value, so views whose
			// type is that string become TreeNodeEditPart.
			for (NodeType node : NodeType.values()) {
				if (node != NodeType.ANONYMOUS_NODE) {
					editParts.put(node.toString(), TreeNodeEditPart.class);
				}
			}
		}
		{
			// All subtypes are added with no exclusion. A subtype string equal to a node type
			// string maps to the same class, so the overwrite is harmless.
			for (NodeSubtype st : NodeSubtype.values()) {
				editParts.put(st.toString(), TreeNodeEditPart.class);
			}
		}
		editParts.put("TreeNode_Label", NodeLabelEditPart.class);
		editParts.put("TreeNode_Probability", ProbabilityEditPart.class);
		editParts.put("TreeNode_Variables", VariablesAndMarkovInfoEditPart.class);
		editParts.put("TreeNode_Collapser", TreeNodeCollapserEditPart.class);
		editParts.put("TreeNode_CloneMasterIndex", WrapLabelEditPart.class);
		editParts.put("TreeNode_CommentsFlag", TreeNodeCommentsFlagEditPart.class);
		editParts.put("ExpectedValue", ExpectedValueEditPart.class);
		// Cells and headers share one part class and differ only by their view.
		editParts.put("TerminalCell", TerminalTextEditPart.class);
		editParts.put("TerminalHeader", TerminalTextEditPart.class);
		editParts.put("Table", TableEditPart.class);
		// Uses GMF's standard note view type, so notes created by the GMF runtime get
		// NoteEditPart.
		editParts.put(ViewType.NOTE, NoteEditPart.class);
		editParts.put("Description", DescriptionCompartmentEditPart.class);
	}
}
