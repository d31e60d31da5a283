package com.dradalia.treeagepro.stdx.conversion;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to convert STDX tree diagram into Markov tree.
 * 
 * 
 */
@SuppressWarnings ({"PMD.AvoidPrintStackTrace", "PMD.AvoidInstantiatingObjectsInLoops"})
public class StdxToMarkovConverter {

    // Markov diagram container for conversion.
    private final StdxContainer stdxContainer;

    private TreeDocument trexTree;
    private TreeNode markovNode;

    /**
     * Public constructor for StdxToMarkovConverter class.
     * 
     * @param stdxContainer
     *            - STDX container that is being converted.
     */
    public StdxToMarkovConverter(StdxContainer stdxContainer) {
	this(stdxContainer, false);
    }

    /**
     * Public constructor for StdxToMarkovConverter class.
     * 
     * @param stdxContainer
     *            - STDX container that is being converted.
     * @param createDecisionRoot
     *            - should a decision root be created for the Markov Model.
     */
    public StdxToMarkovConverter(StdxContainer stdxContainer,
	    boolean createDecisionRoot) {
	this.stdxContainer = stdxContainer;
	// The whole conversion runs here, so both getters return finished results as soon as the
	// constructor returns.
	convertToTrex(createDecisionRoot);
    }

    // Convert STDX diagram to Markov tree.
    private void convertToTrex(boolean createDecisionRoot) {
	// Retrieve factory from TreeFactory class for creating tree objects
	// such as tree node.
	TreeFactory factory = TreeFactory.eINSTANCE;

	// Create empty Trex tree document.
	trexTree = SemanticUtil.createEmptyDocument();

	// Create root tree node required for every Tree Model and set properties.
	// Use factory to create tree node.
	markovNode = factory.createTreeNode();
	markovNode.setLabel("Markov Base");
	markovNode.setNodeType(NodeType.MARKOV_NODE);
	// With a decision root, the Markov node becomes its only child. getMarkovNode returns the
	// Markov node in both cases.
	if (createDecisionRoot) {
	    final TreeNode decisionNode = factory.createTreeNode();
	    decisionNode.setNodeType(NodeType.DECISION_NODE);
	    decisionNode.getChildren().add(markovNode);
	    trexTree.getRoots().add(decisionNode);
	} else {
	    trexTree.getRoots().add(markovNode);
	}

	// Add nested tree nodes simulating topology of the STDX diagram structure.
	createTreeStructure(markovNode);
    }

    // Create and add tree node structure by simulating STDX structure.
    private void createTreeStructure(TreeNode parent) {
	TreeNode tempChild;
	// Retrieve factory from TreeFactory class for creating tree objects
	// such as tree node.
	final TreeFactory factory = TreeFactory.eINSTANCE;

	// Create list of sorted state nodes.

	// Copy nodes to a list.
	List<StateNode> nodesList = new ArrayList<StateNode>();
	for (Iterator<?> tempIterator = stdxContainer.getNodes().iterator(); tempIterator
		.hasNext();) {
	    DiagramNode temp = (DiagramNode) tempIterator.next();
	    // Every node must be a StateNode, or this cast fails.
	    nodesList.add((StateNode) temp);
	}

	/**
	 * Comparator class based in state nodes ID.
	 * 
	 * 
	 */
	class StatesComparator implements Comparator<StateNode> { // NOPMD
	    /**
	     * Compares two state nodes.
	     * 
	     * @param o1
	     *            - first state node.
	     * @param o2
	     *            - second state node.
	     * @return negative, 0 or positive integer.
	     */
	    @Override
	    public int compare(StateNode o1, StateNode o2) {
		// IDs are parsed as integers, so a non-numeric ID throws NumberFormatException. A null ID
		// compares as equal to any other.
		if ((o1.getId()!= null) && (o2.getId() != null)) {
		    return Integer.parseInt(o1.getId())
			    - Integer.parseInt(o2.getId());
		}
		return 0;
	    }
	}

	// Sort list of state nodes.
	Collections.sort(nodesList, new StatesComparator());

	// Iterate through the nodes.
	DiagramNode tempNode;
	// States become children in numeric ID order. For example, IDs "10", "2", "1" give 1, 2, 10
	// rather than string order. The sort is stable, so equal IDs keep container order.
	for (Iterator<?> markovNodeIterator = nodesList.iterator();
	                 markovNodeIterator.hasNext();) {
	    tempNode = (DiagramNode) markovNodeIterator.next();
	    tempChild = factory.createTreeNode();
	    // Set properties for tree node.
	    tempChild.setLabel(tempNode.getName());

	    // Create list of outgoing Arcs.
	    List<DiagramConnection> transitionsList = getTransitionArcs((StateNode) tempNode);

	    // Create Markov Analysis Data for converrted state.
	    MarkovAnalysisData data;
	    // If outgouing transitions are present for the state then make it
	    // Chance Node.
	    if (!transitionsList.isEmpty()) {
		// Set properties for tree node.
		tempChild.setNodeType(NodeType.CHANCE_NODE);
		// Create Non Absorbing state data variable to be added to the
		// state node.
		data = factory.createMarkovNonAbsorbingStateData();

		// Add outgoing transitions nodes.
		for (Iterator<?> goToTransitionsIterator = transitionsList.iterator();
		                 goToTransitionsIterator.hasNext();) {
		    DiagramConnection tempConnection = (DiagramConnection) goToTransitionsIterator.next();
		    TreeNode terminalTempChild = factory.createTreeNode();
		    // The arc's name becomes the transition's label.
		    terminalTempChild.setLabel(tempConnection.getName());
		    terminalTempChild.setNodeType(NodeType.TERMINAL_NODE);

		    // Create Markov jump transition data to be added to the
		    // tree.
		    MarkovJumpTransitionData jumpData = factory
			    .createMarkovJumpTransitionData();
		    // Markov jump data state.
		    jumpData.setMarkovJumpState(tempConnection.getTarget()
			    .getName());

		    // The jump state holds the target's name. This is the same key MarkovToStdxConverter
		    // uses to find the target again.
		    terminalTempChild.setMarkovData(jumpData);

		    tempChild.getChildren().add(terminalTempChild);
		}
	    } else { // Otherwise this is Absorbing state.
	        // A state with no outgoing arcs is absorbing and is kept as a terminal node.
	        data = factory.createMarkovStateData();
	        // Set properties for tree node.
	        tempChild.setNodeType(NodeType.TERMINAL_NODE);
	    }

	    tempChild.setMarkovData(data);
	    // Add sate rewards.
	    StateRewards rewards = factory.createStateRewards();
	    // The cast below requires both data kinds to be MarkovStateData. Each state gets one
	    // reward set, numbered 1, filled with zeros.
	    SemanticUtil.fillZeroMarkovRewards(rewards, false);
	    rewards.setSet(1);
	    ((MarkovStateData) data).getRewards().add(rewards);

	    // Add state node to the Markov tree model.
	    parent.getChildren().add(tempChild);
	}
    }

    /**
     * Getter for trexTree.
     * 
     * @return {@link #trexTree}.
     */
    public TreeDocument getTrexTree() {
	return trexTree;
    }

    /**
     * Getter for markovNode.
     * 
     * @return {@link #markovNode}.
     */
    public TreeNode getMarkovNode() {
	return markovNode;
    }

    // Private methods

    // Method to find all outgoing transitions from current state
    private List<DiagramConnection> getTransitionArcs(StateNode stateNode) {
	DiagramConnection tempConnection;
	List<DiagramConnection> transitionsList = new ArrayList<DiagramConnection>();

	// Find all transition from current state.
	for (Iterator<?> connectionIterator = stdxContainer.getConnections().iterator();
	                 connectionIterator.hasNext();) {
	    tempConnection = (DiagramConnection) connectionIterator.next();
	    // Sources are compared by identity, so only arcs leaving this exact node are collected.
	    if (tempConnection.getSource() == stateNode) {
		transitionsList.add(tempConnection);
	    }
	}

	/**
	 * ArcsComparator class to sort transition arcs based on IDs of their
	 * target nodes.
	 * 
	 * 
	 */
	class ArcsComparator implements Comparator<DiagramConnection> { // NOPMD

	    /**
	     * Compares two transition arcs based on IDs of their target nodes.
	     * 
	     * @param o1
	     *            - first transition arc.
	     * @param o2
	     *            - second transition arc.
	     * @return negative, 0 or positive integer.
	     */
	    @Override
	    public int compare(DiagramConnection o1, DiagramConnection o2) {
		// Every arc target must be a StateNode with a numeric ID. Arcs are sorted by target ID, so
		// the terminal children follow the same order as the states.
		if ((((StateNode) o1.getTarget()).getId() != null) && (((StateNode) o2.getTarget()).getId() != null)) {
			return Integer.parseInt(((StateNode) o1.getTarget()).getId())
					- Integer.parseInt(((StateNode) o2.getTarget()).getId());
		}
		return 0;
	    }
	}

	// The sort is stable, so arcs to the same target keep their container order.
	Collections.sort(transitionsList, new ArcsComparator());

	return transitionsList;
    }

}
