package com.dradalia.treeagepro.ui.editors.diagram.requests;

import java.util.Map;

/**
 * Request parameters keys.
 * 
 *
 */
public final class RequestParameters {
	
	/**
	 * Holds only key constants and a static helper, so it is never instantiated.
	 */
	private RequestParameters() {}
	
	/**
	 * Shared prefix keeps these keys apart from other entries in the same request parameter map.
	 */
	private static final String	PREFIX	= "treeagepro.param.";
	
	/**
	 * Top-level parent of the semantic node.
	 */
	public static final String			KEY_NODE_PARENT							= PREFIX + "nodeParent";
	/**
	 * Index in the parent top-level children collection.
	 */
	public static final String			KEY_NODE_INDEX							= PREFIX + "nodeIndex";
	/**
	 * Node type.
	 */
	public static final String			KEY_NODE_TYPE							= PREFIX + "nodeType";
	/**
	 * Node children list.
	 */
	public static final String			KEY_NODE_CHILDREN						= PREFIX + "nodeChildren";
	/**
	 * Node hidden children list.
	 */
	public static final String			KEY_NODE_HIDDEN_CHILDREN				= PREFIX + "nodeHiddenChildren";
	
	/**
	 * The clone master root notation node.
	 */
	public static final String			KEY_CLONE_MASTER_ROOT					= PREFIX + "cloneMasterRoot";
	/**
	 * The clone master root label.
	 */
	public static final String			KEY_CLONE_MASTER_LABEL					= PREFIX + "cloneMasterLabel";
	
	/**
	 * If {@code CloneNode} instance is to be stripped of all clone attributes.
	 */
	public static final String			KEY_CREATE_DETACHED_CLONE_COPY			= PREFIX + "createDetachedCloneCopy";
	
	/**
	 * If paste operation is performed on a hideable clone to make the pasted copy a clone of a new clone master
	 * instance - forces unhide
	 */
	public static final String			KEY_CREATE_UNHIDE_CLONE_COPY			= PREFIX + "createUnhideCloneCopy";
	
	/**
	 * Clone flag.
	 */
	public static final String			KEY_IS_CLONE							= PREFIX + "isClone";
	
	/**
	 * Connection type.
	 */
	public static final String			KEY_CONNECTION_TYPE						= PREFIX + "connectionType";
	/**
	 * New connection target type.
	 */
	public static final String			KEY_TARGET_TYPE							= PREFIX + "targetType";
	/**
	 * New connection target subtype.
	 */
	public static final String			KEY_TARGET_SUBTYPE						= PREFIX + "targetSubtype";
	
	/**
	 * Collection of (parent, child) pairs - a Map.Entry
	 */
	public static final String			KEY_BRANCHES							= PREFIX + "branches";
	
	/**
	 * Paste request result views.
	 */
	public static final String			KEY_PASTE_VIEWS							= PREFIX + "pasteViews";
	
	/**
	 * Command builder attach request
	 */
	public static final String			KEY_ATTACH_REQUEST						= PREFIX + "attachRequest";
	
	/**
	 * "Master" root node for which the entered "to be" affected tree structure is taken care of.
	 */
	public static final String			KEY_MASTER_ROOT_NODE					= PREFIX + "masterRootNode";
	
	/**
	 * Table on refresh request
	 */
	public static final String			KEY_TABLE								= PREFIX + "table";
	
	/**
	 * Boolean parameter check utility method.
	 * 
	 * @param parameters
	 *            Map of parameters
	 * @param key
	 *            Parameter key
	 * @return {@code true} if parameter {@code key} is of type {@code Boolean} and is {@code true}
	 */
	public static boolean parameterIsTrue(Map parameters, String key) {
		// False when the key is absent, maps to null, or holds a non-Boolean such as the string
		// "true"; only Boolean.TRUE passes. The map must not be null.
		if (!parameters.containsKey(key) || !Boolean.TRUE.equals(parameters.get(key))) {
			return false;
		}
		return true;
	}
	
}
