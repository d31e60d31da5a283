/*
 * Base for EMF commands that paste parseables into one tree node. A subclass fills the added list
 * and the before and after states of changed definitions. Undo and redo then replay those changes
 * against the paste node: they remove or re-add the added items, and they restore or reapply the
 * comment and value of each changed definition.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.emf.common.command.AbstractCommand;

/**
 * Subclasses must populate the collections through the setters or getters before undo or redo
 * runs.
 */
public abstract class PasteParseablesCommand extends AbstractCommand {

	private ArrayList<Parseable> added = new ArrayList<Parseable>();
	private ArrayList<Parseable> changedDefs = new ArrayList<Parseable>();
	/**
	 * Maps each changed definition to a parseable holding its pasted comment and value, which redo
	 * reapplies.
	 */
	private HashMap<Parseable, Parseable> newDefs = new HashMap<Parseable, Parseable>();
	/**
	 * The comment and value maps keep each changed definition's prior text, which undo restores.
	 */
	private HashMap<Parseable, String> changedComments = new HashMap<Parseable, String>();
	private HashMap<Parseable, String> changedValues = new HashMap<Parseable, String>();
	private final TreeNode pasteNode;

	public PasteParseablesCommand(TreeNode pasteNode) {
		this.pasteNode = pasteNode;
	}
	
	public TreeNode getPasteNode() {
		return pasteNode;
	}

	@Override
	public void undo() {
		// Variable definitions are removed from the node's definitions and tracker modifications
		// from its Markov data; added items of any other kind are ignored.
		for (Parseable parseable : getAdded()) {
			if ((parseable instanceof VariableDefinition)) 
				getPasteNode().getDefinitions().remove(parseable);
			else if (parseable instanceof TrackerModification)
				getPasteNode().getMarkovData().getModifications().remove(parseable);
		}
		for (Parseable parseable : getChangedDefs()) {
			// A definition missing from either map is set to null.
			parseable.setComment(getChangedComments().get(parseable));
			parseable.setValue(getChangedValues().get(parseable));
		}
	}

	@Override
	public void redo() {
		for (Parseable parseable : getAdded()) {
			if ((parseable instanceof VariableDefinition)) 
				getPasteNode().getDefinitions().add((VariableDefinition)parseable);
			else if (parseable instanceof TrackerModification) 
				getPasteNode().getMarkovData().getModifications().add((TrackerModification)parseable);
		}
		for (Parseable parseable : getChangedDefs()) {
			// Every entry in changedDefs needs an entry in newDefs here, or its new values cannot
			// be read.
			Parseable newDef = getNewDefs().get(parseable);
			parseable.setComment(newDef.getComment());
			parseable.setValue(newDef.getValue());
		}		
	}

	/**
	 * The setters keep the caller's collections as given, so later changes by the caller are seen
	 * by undo and redo.
	 */
	public void setNewDefs(HashMap<Parseable, Parseable> newDefs) {
		this.newDefs = newDefs;
	}

	public HashMap<Parseable, Parseable> getNewDefs() {
		return newDefs;
	}

	public void setChangedDefs(ArrayList<Parseable> changedDefs) {
		this.changedDefs = changedDefs;
	}

	public ArrayList<Parseable> getChangedDefs() {
		return changedDefs;
	}

	public void setChangedComments(HashMap<Parseable, String> changedComments) {
		this.changedComments = changedComments;
	}
	
	public HashMap<Parseable, String> getChangedComments() {
		return changedComments;
	}

	public void setChangedValues(HashMap<Parseable, String> changedValues) {
		this.changedValues = changedValues;
	}
	
	public HashMap<Parseable, String> getChangedValues() {
		return changedValues;
	}
	
	public void setAdded(ArrayList<Parseable> added) {
		this.added = added;
	}

	public ArrayList<Parseable> getAdded() {
		return added;
	}
}
