/*
 * Maps tree model node types, subtypes and hint strings to GMF element types registered under ids
 * of the form "tree.<hint>", using the registry lookup inherited from
 * AbstractElementTypeEnumerator. The string constants are hints for document, node, table and
 * expected-value elements. The static helpers resolve element types, test whether a hint names a
 * tree-node class, and build display names.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.emf.type.core.AbstractElementTypeEnumerator;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class DradaLiaElementTypes extends AbstractElementTypeEnumerator {
	public static final String CONTEXT_ID = "tree.context"; //$NON-NLS-1$

	/** Element type ID prefix **/
	public static final String PREFIX = "tree"; //$NON-NLS-1$

	public static final String TREE_DOCUMENT = "TreeDocument"; //$NON-NLS-1$
	public static final String TREE_DOCUMENT_NOTES = "TreeDocument_Notes"; //$NON-NLS-1$
	public static final String TREE_DOCUMENT_TREE = "TreeDocument_Tree"; //$NON-NLS-1$
	/**
	 * Resolved once, when this class is initialized, so it holds whatever the registry returns for
	 * "tree.TreeNode" at that moment.
	 */
	public static final IElementType TREE_NODE_TYPE = getElementTypeByHint("TreeNode"); //$NON-NLS-1$
	public static final String TREE_NODE_LABEL = "TreeNode_Label"; //$NON-NLS-1$
	public static final String TREE_NODE_PROBABILITY = "TreeNode_Probability"; //$NON-NLS-1$
	public static final String TREE_NODE_VARIABLES = "TreeNode_Variables"; //$NON-NLS-1$
	public static final String TREE_NODE_COLLAPSER = "TreeNode_Collapser"; //$NON-NLS-1$
	public static final String TREE_NODE_COMMENTS_FLAG = "TreeNode_CommentsFlag"; //$NON-NLS-1$
	public static final String TREE_NODE_CLONE_MASTER_INDEX = "TreeNode_CloneMasterIndex"; //$NON-NLS-1$

	public static final String TREE_NODE_RESOURCE_PATH = "TreeNode_ResourcePath"; //$NON-NLS-1$

	public static final String EXPECTED_VALUE = "ExpectedValue"; //$NON-NLS-1$
	public static final String TREE_EXPECTED_VALUES = "TreeExpectedValues"; //$NON-NLS-1$

	public static final String TREE_TABLES = "TreeTables"; //$NON-NLS-1$
	public static final String TABLE = "Table"; //$NON-NLS-1$
	public static final String TERMINAL_CELL = "TerminalCell"; //$NON-NLS-1$
	public static final String TERMINAL_HEADER = "TerminalHeader"; //$NON-NLS-1$

	public static IElementType getTreeNodeElementType(NodeType type) {
		return getElementTypeByHint(type.getName());
	}

	public static IElementType getTreeNodeElementType(NodeSubtype subtype) {
		return getElementTypeByHint(subtype.getName());
	}

	public static IElementType getElementTypeByHint(String hint) {
		// Every lookup in this class goes through this prefixing, so a hint of "TreeNode" is
		// looked up as the id "tree.TreeNode".
		return getElementType(PREFIX + "." + hint);
	}

	public static boolean isTreeNode(String hint) {
		IElementType elementType = getElementTypeByHint(hint);
		// A hint with no registered type, or a type without an EClass, counts as not a tree node.
		if (elementType != null) {
			EClass eClass = elementType.getEClass();
			if (eClass != null) {
				// True for TreeNode itself as well as for any subclass of it.
				return TreePackage.Literals.TREE_NODE.isSuperTypeOf(eClass);
			}
		}
		return false;
	}

	public static String getNodeTypeDisplayName(NodeType type) {
		// replaceAll takes a regular expression and changes every occurrence, so a name like
		// "ChanceNode" becomes "Chance Node".
		return type.getName().replaceAll("Node", " Node");
	}


}
