/*
 * Read and write view of one imported node: its tree node, byte collapse state, child importers,
 * clone-copy flag and variable definitions.
 */
package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.TreeNode;

import java.util.ArrayList;
import java.util.Collection;

public interface INodeImporter {

	TreeNode getRealNode();

	byte isCollapsed();

	void setCollapsed(byte collapsed);

	ArrayList<INodeImporter> getKids();

	boolean isCloneCopy();

	Collection<IVariableDefinitionImporter> getVariables();

	boolean isHardCollapseable();
}
