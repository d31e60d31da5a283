/*
 * Gathers the request type strings for the tree diagram's GEF requests. Because the interface
 * extends the GMF RequestConstants, code that names this one type sees both the inherited GMF
 * constants and the tree-specific ones below. A request carries one of these strings as its type,
 * and receivers tell requests apart by it, so each value must stay distinct from the others here
 * and from the inherited ones. The values mix underscores and spaces, so receivers should compare
 * against the constant rather than a retyped string.
 */
package com.dradalia.treeagepro.ui.editors.diagram.requests;

/**
 * Collection of GEF requests stuff.
 * 
 *
 */
@SuppressWarnings("restriction")
public interface RequestConstants extends org.eclipse.gmf.runtime.diagram.ui.requests.RequestConstants {
	
	public static final String	REQ_SELECT_NODE									= "select_node";
	
	public static final String	REQ_SELECT_SUBTREE								= "select_subtree";
	
	public static final String	REQ_SKIP_GENERATION								= "skip_generation";
	
	public static final String	REQ_UNSKIP_GENERATION							= "unskip_generation";
	
	public static final String	REQ_COLLAPSE_SUBTREE							= "collapse_subtree";
	
	public static final String	REQ_HARD_COLLAPSE_SUBTREE						= "hard_collapse_subtree";
	
	public static final String	REQ_EXPAND_ENTIRE_SUBTREE						= "expand_entire_subtree";
	
	public static final String	REQ_EXPAND_SUBTREE_ONCE							= "expand_subtree_once";
	
	public static final String	REQ_EXPAND_PARENTS								= "expand_parents";
	
	public static final String	REQ_EXPAND_HARD_COLLAPSED_SUBTREE_ONCE			= "expand_hard_collapsed_subtree_once";
	
	public static final String	REQ_SWITCH_PRIMARY_CHILD						= "switch_primary_child";
	
	public static final String	REQ_CREATE_CLONE_MASTER							= "create_clone_master";
	
	public static final String	REQ_DESTROY_CLONE_MASTER						= "destroy_clone_master";
	
	public static final String	REQ_ATTACH_CLONE								= "attach_clone";
	
	public static final String	REQ_DETACH_CLONE								= "detach_clone";
	
	/**
	 * The string ends in clone rather than notation, so match on this constant, not on a string
	 * derived from its name.
	 */
	public static final String	REQ_REFRESH_CONNECTIONS_NOTATION				= "refresh_connections_clone";
	
	/**
	 * ReplaceSemanticElementRequest's constructor passes this as its type.
	 */
	public static final String	REQ_REPLACE_SEMANTIC_ELEMENT					= "replace_semantic_element";
	
	public static final String	REQ_DELETE_TREE_NODES							= "delete tree nodes";
	
	public static final String	REQ_DELETE_SUBTREE_NODES						= "delete subtree nodes";
	
	public static final String	REQ_HIDE_CLONES									= "hide clone nodes";
	public static final String	REQ_SHOW_CLONES									= "show clone nodes";
	
	/**
	 * Three types for one rollback mode: turning it on, refreshing it and turning it off.
	 */
	public static final String	REQ_ROLLBACK_MODE_ON							= "rollback mode on";
	public static final String	REQ_ROLLBACK_MODE_REFRESH						= "rollback mode refresh";
	public static final String	REQ_ROLLBACK_MODE_OFF							= "rollback mode off";
	
	public static final String	REQ_CHANGE_NODE_TYPE							= "change_node_type";
	
	public static final String	REQ_CHANGE_PROB_TYPE							= "change_prob_type";
	
	public static final String	REQ_DETACH_SUBTREE								= "detach_subtree";
	
	public static final String	REQ_ADD_SUBTREE									= "add_subtree";
	
	public static final String	REQ_ATTACH_SUBTREE								= "attach_subtree";
	
	public static final String	REQ_LOAD_SUBTREE								= "load_subtree";
	
	public static final String	REQ_UNLOAD_SUBTREE								= "unload_subtree";
	
	/**
	 * RefreshRulersRequest's constructor passes this as its type.
	 */
	public static final String	REQ_REFRESH_RULERS								= "refresh_rulers";
	
	public static final String	REQ_DISPLAY_TABLE								= "display_table";
	
	public static final String	REQ_HIDE_TABLE									= "hide_table";
	
}
