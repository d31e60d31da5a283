/*
 * Stateless singleton helpers for influence models: naming variables, looking them up, and
 * building new diagram elements that each pair a view object with the model object it wraps.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.Variable;

public enum InfluenceModelUtil {
	INSTANCE;
	
	/**
	 * Tries Variable1, Variable2 and so on, returning the first name no variable uses; with
	 * Variable1 and Variable3 taken it returns Variable2. Matching is case-sensitive and each
	 * variable needs a non-null name.
	 */
	public String getDefaultVariableName(Container container) {
		String baseName = "Variable";
		int count = 1;
		while (true) {
			String name = baseName + count;
			boolean free = true;
			for (Variable variable : container.getVariables()) {
				if (variable.getName().equals(name)) {
					free = false;
					break;
				}
			}
			if (free) {
				return name;
			}
			count++;
		}
	}
	
	/**
	 * Keeps letters, underscores and non-leading digits and drops the rest. For example, "Net cost
	 * 2" gives "NetCost2", and "3 apples" gives "apples" since a leading digit is dropped. Input
	 * with nothing usable gives an empty string.
	 */
	public String nodeNameToVariable(String nodeName) {
		boolean firstLetter = true, removed = false;
		StringBuilder var = new StringBuilder();
        for (char currChar : nodeName.toCharArray()) {
            // capitalize the first kept character after a dropped one
            if (removed && !firstLetter)
                currChar = Character.toUpperCase(currChar);
            if (Character.isLetter(currChar) || currChar == '_' || (Character.isDigit(currChar) && !firstLetter)) {
                var.append(currChar);
                firstLetter = false;
                removed = false;
            } else
                removed = true;
        }
        return var.toString();
	}
	
	/**
	 * Exact, case-sensitive match; the first hit wins, and the result is null if none matches.
	 */
	public Variable getVariableByName(Container container, String name) {
		for (Variable variable : container.getVariables()) {
			if (variable.getName().equals(name)) {
				return variable;
			}
		}
		return null;		
	}
	
	/**
	 * Links a new view to a new empty model container; neither is added to a resource here.
	 */
	public ContainerView createContainer() {
		Container container = IndxFactory.eINSTANCE.createContainer();
		ContainerView containerView = ViewFactory.eINSTANCE.createContainerView();
		containerView.setContainer(container);
		return containerView;
	}
	
	public NodeView createNode(InfluenceNodeType type) {
		InfluenceNode model = IndxFactory.eINSTANCE.createInfluenceNode();
		model.setType(type);
		NodeView nodeView = ViewFactory.eINSTANCE.createNodeView();
		nodeView.setNode(model);
		return nodeView;
	}
	
	public ConnectionView createArc() {
		InfluenceArc model = IndxFactory.eINSTANCE.createInfluenceArc();
		ConnectionView connView = ViewFactory.eINSTANCE.createConnectionView();
		connView.setConnection(model);
		return connView;
	}
}
