/*
 * Holds one node of the tree read from the import file: its text, payoffs, type, outgoing branches
 * and parent nodes, plus the TreeNode created for it. Through INodeImporter it exposes the child
 * nodes reached through each branch's kid, along with that created node, and it keeps no collapse
 * state of its own.
 */
package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.v200x.importing.INodeImporter;
import com.dradalia.treeagepro.v200x.importing.IVariableDefinitionImporter;

import java.util.ArrayList;
import java.util.Collection;

class DMNode implements INodeImporter {
	DMImportProcessor proc;
	String name;
	String cmt;
	ArrayList<DMBranch> branches = new ArrayList<DMBranch>();
	ArrayList<DMNode> parents = new ArrayList<DMNode>();
	ArrayList<String> payoffs;
	NodeType typ;
	boolean isRoot;
	boolean isCloneCopy;
	TreeNode docNode;

	/**
	 * A new node starts as a root chance node until isRoot or typ is changed.
	 */
	DMNode( DMImportProcessor processor){
		proc = processor;
		isRoot = true;
		typ = NodeType.CHANCE_NODE;
	}

	/**
	 * Each payoff string is replaced in place by the processor's fixValueString result, then every
	 * branch fixes its own values; a null payoffs or branches list counts as empty.
	 */
	void fixValues(){
		int i = 0;
		int n = payoffs != null ? payoffs.size() : 0;
		while( i < n) {		// loop thru all payoffs
			String fixed = proc.fixValueString( payoffs.get( i));
			payoffs.set( i++, fixed);
		}
		i = 0;
		n = branches != null ? branches.size() : 0;
		while( i < n){
			branches.get( i++).fixValues();
		}
	}

	@Override
	public boolean isCloneCopy() {
		return isCloneCopy;
	}
	@Override
	public boolean isHardCollapseable(){
		return false;
	}

	@Override
	public ArrayList<INodeImporter> getKids() {
		ArrayList<INodeImporter> result = new ArrayList<INodeImporter>();
		for (DMBranch branch : branches) {
			result.add(branch.kid);
		}
		return result;
	}

	@Override
	public TreeNode getRealNode() {
		return docNode;
	}

	@Override
	public void setCollapsed( byte collapsed) {

	}

	@Override
	public byte isCollapsed() {
		return 0;
	}
	@Override
	public Collection<IVariableDefinitionImporter> getVariables() {
		return null;
	}
}
