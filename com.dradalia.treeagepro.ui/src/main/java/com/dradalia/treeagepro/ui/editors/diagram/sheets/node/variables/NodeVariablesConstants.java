/*
 * Gives column indexes and matching property keys for a node-variables table, plus the groups a
 * variable can fall into; the class only holds constants.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

public final class NodeVariablesConstants {
	/**
	 * Each index pairs with the property key below it in the same order.
	 */
	public static final int NAME_COLUMN = 0;
	public static final int VALUE_COLUMN = 1;
	public static final int COMMENT_COLUMN = 2;
	public static final int DEBUG_COLUMN = 3;
	
	public static final String NAME_PROPERTY = "name";
	public static final String VALUE_PROPERTY = "value";
	public static final String COMMENT_PROPERTY = "comment";
	public static final String DEBUG_PROPERTY = "debug";

	public static enum VariablesGroup {
		DEFINED, UNDEFINED, INHERITED,
	}
	
	private NodeVariablesConstants() {
	}
}
