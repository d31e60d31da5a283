/*
 * Feeds a JFace tree viewer that shows the variables of one tree node, using the node's edit part
 * as the input. inputChanged must run first, because it records the edit part, its node and the
 * node's document, and every later call reads them. The top level splits into groups: definitions
 * on the node, ancestors that carry definitions, and document variables the node leaves undefined.
 * The active root gets no inherited group. getParent reverses these lookups, and hasChildren
 * decides which rows show an expander.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.NodeVariablesConstants.VariablesGroup;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class VariablesNodeContentProvider implements ITreeContentProvider {

	/**
	 * These three fields are set together in inputChanged, stay null until a usable input arrives,
	 * and are read without null checks.
	 */
	private TreeNode node;	
	private TreeNodeEditPart treeNodeEP;
	private TreeDocument treeDocument;
	
	
	@Override
	public Object[] getChildren(Object parentElement) {
		// The edit part is the viewer's input. The active root has no ancestors, so its groups
		// omit INHERITED.
		if (parentElement.equals(treeNodeEP)) {
			if (node.equals(treeDocument.getActiveRootNode())) {
				return new Object[]{VariablesGroup.DEFINED, VariablesGroup.UNDEFINED};	
			} else {			
				return new Object[]{VariablesGroup.DEFINED, VariablesGroup.INHERITED, VariablesGroup.UNDEFINED};
			}
		} else if (parentElement == VariablesGroup.DEFINED) {
			return getDefinedVariables(node);
		} else if (parentElement == VariablesGroup.INHERITED) {
			return getParentNodes();
		} else if (parentElement == VariablesGroup.UNDEFINED) {			
			return getUndefinedVariables();
		} else if (parentElement instanceof TreeNode) {
			// A TreeNode appears only as a child of INHERITED, and it expands to the definitions
			// held on that node itself.
			return getDefinedVariables((TreeNode)parentElement);
		}
		
		// Leaves such as definitions and variables, and anything unknown, yield null rather than
		// an empty array.
		return null;
	}

	
	@Override
	public Object getParent(Object element) {
			
		if (element instanceof VariablesGroup) {
			return node;
		} else if (element instanceof VariableDefinition ) {
			// A definition is found by containment: first in the selected node, then in the
			// ancestors nearest first. The first holder wins, and null is returned if none holds
			// it.
			if (node.getDefinitions().contains(element)) {
				return VariablesGroup.DEFINED;
			}
			for (Object parentNode : getParentNodes()) {
				if (((TreeNode)parentNode).getDefinitions().contains(element)) {
					return parentNode;
				}
			}
			return null;
		} else if (element instanceof Variable) {
			return VariablesGroup.UNDEFINED;
		} 
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element.equals(node)) {
			return true;
		} else if (element == VariablesGroup.DEFINED) {				
			if (node.getDefinitions().size() > 0) {					
				return true;
			}
		} 
		else if (element == VariablesGroup.UNDEFINED) {
			// Only counts are compared, so when every document variable has a definition at the
			// node, the UNDEFINED row gets no expander.
			if (node.getDefinitions().size() != treeDocument.getVariables().size()) {
				return true;
			}								
		} 
		else if (element == VariablesGroup.INHERITED) {
			if (getParentNodes().length > 0 ) {
				return true;
			}
		}
		else if (element instanceof TreeNode) {
			if (((TreeNode)element).getDefinitions().size() > 0) {
				return true;
			}			
		}
			
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);		
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
       
		// we want to set input with TreeNodeEditPart (newInput)
		if (newInput instanceof TreeNodeEditPart) {
			// Input whose node has no document is ignored, and the previously recorded node and
			// document stay in place.
			if (((TreeNodeEditPart) newInput).getSemanticNode().getDocument()!= null) {
				this.treeNodeEP = (TreeNodeEditPart) newInput;
				node = treeNodeEP.getSemanticNode();
				treeDocument = node.getDocument();
			}
        }

	}


	/**
	 * This method is used for collect all parents for selected node and also for checking null parent
	 * @return array of parents
	 */
	private Object[] getParentNodes() {
		// The path comes back as child indices from the active root downward. The last index is
		// dropped, so the walk stops one level above the path's end.
		Deque<Integer> dqPath = TreeEditUtil.getTreePath(treeNodeEP, false);
		
		if (dqPath == null || dqPath.isEmpty()) {
			return new Object[]{};
		} else {
			dqPath.removeLast();			
			List<TreeNode> lsParents = new ArrayList<TreeNode>();
			TreeNode parent = node.getDocument().getActiveRootNode();
			lsParents.add(parent);							
			while(!dqPath.isEmpty()) {
				// Example: the path [0,2,1] becomes [0,2], which collects root, then root child 0,
				// then that node's child 2.
				int idx = dqPath.pollFirst().intValue();
				parent = parent.getChildren().get(idx);
				lsParents.add(parent);
				// The node in the path is stored, but the next index is taken from its clone
				// master's children when it is attached to one.
				if(parent.isSetAttachToCloneMaster()) {
					parent = parent.getCloneMaster();
				}					
			}
			// Reversing puts the nearest ancestor first and the root last, which is the order
			// getParent searches.
			Collections.reverse(lsParents);
			return lsParents.toArray();
		}
	}
	
	/**
	 * Collects the document variables that are not defined at the node
	 * @return array of undefined variables
	 */
	private  Object[] getUndefinedVariables() {
		List<Variable> undefinedVariables = new ArrayList<Variable>(treeDocument.getVariables());			
		for (VariableDefinition varDef : node.getDefinitions()) {	
			// Definitions are matched to document variables by name through findVariable. remove
			// drops only the first equal entry, and a name with no variable removes nothing.
			Variable undefVar = treeDocument.findVariable(varDef.getVariable());
			undefinedVariables.remove(undefVar);
		}
		return undefinedVariables.toArray();
	}
	
	/**
	 * Method to check assigned variables to the node
	 * 
	 * @param node - a node for which we need defined variables
	 * @return array of variables
	 */
	private Object[] getDefinedVariables(TreeNode node) {
		// A new array is built on each call, so the viewer never holds the node's own definitions
		// list.
		List<Object> lsId = new ArrayList<Object>();
		for (VariableDefinition vd : node.getDefinitions()) {
			lsId.add(vd);
		}
		return lsId.toArray();
	}
	
	
}
