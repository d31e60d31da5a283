package com.dradalia.treeagepro.stdx.conversion;

import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.impl.TransitionArcImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class used to convert Markov tree into STDX tree diagram.
 * 
 * 
 */
public class MarkovToStdxConverter {

    private TreeNode markovRoot;
    private ContainerView containerView;
    private StdxContainer container;

    /**
     * Public constructor for MarkovToStdxConverter class.
     * 
     * @param markovRoot
     *            - root tree node of Markov tree.
     */
    public MarkovToStdxConverter(TreeNode markovRoot) {
	this.markovRoot = markovRoot;
	// The whole conversion runs here, so both getters return finished results as soon as the
	// constructor returns.
	convertToStdx();
    }

    // Convert Markov tree to STDX diagram.
    private void convertToStdx() {

	this.container = makeStdxContainer();
	// ContainerView diagram for container node.
	com.dradalia.treeagepro.diagram.viewmodel.ViewPackage.eINSTANCE
		.eClass();
	this.containerView = com.dradalia.treeagepro.diagram.viewmodel.ViewFactory.eINSTANCE
		.createContainerView();

	// Set container node.
	this.containerView.setContainer(container);
    }

    // Fill STDX diagram's container.
    private StdxContainer makeStdxContainer() {
	// Touching the package instance initializes it before its factory is used. The view package is
	// handled the same way after this method returns.
	StdxPackage.eINSTANCE.eClass();
	// The field is set here as well as returned, because hasConnection and
	// tryMakeStateBindingConnection read the container field before convertToStdx stores the
	// return value.
	container = StdxFactory.eINSTANCE.createStdxContainer();

	int counter = 0;

	// A root that is a clone of a Markov node is converted through its master, whose children are
	// the states.
	if ((markovRoot.getCloneMaster() != null)
		&& (markovRoot.getCloneMaster().getNodeType()
			.equals(NodeType.MARKOV_NODE))) {
	    this.markovRoot = markovRoot.getCloneMaster();
	}

	// Create STD nodes and add them to the container.
	for (Iterator<?> itr = markovRoot.getChildren().iterator(); itr
		.hasNext();) {
	    TreeNode state = (TreeNode) itr.next();
	    // Create StateNode correspoding node of Markov tree.
	    StateNode stateNode = StdxFactory.eINSTANCE.createStateNode();
	    counter++;
	    stateNode.setName(state.getLabelTrimmed());
	    // IDs are "1", "2", ... in child order. StdxToMarkovConverter sorts states by parsing
	    // these as integers, so they must stay numeric.
	    stateNode.setId(String.valueOf(counter));
	    // Add new state to the container.
	    container.getNodes().add(stateNode);
	}

	// Prepare parameters for creating arcs.
	int source = 0;

	DiagramNode stateNode;
	DiagramConnection stdxTransition;
	boolean undefinedStateNodeAdded = false;

	StateNode undefinedStateNode = StdxFactory.eINSTANCE.createStateNode();

	// Iterate through the states of the Markov model.
	for (Iterator<?> markovStateItr = markovRoot.getChildren().iterator(); markovStateItr
		.hasNext();) {
	    // The index follows child order, which matches the nodes added above. The
	    // undefined-transitions node is only appended after them, so indices 0..n-1 still point at
	    // states.
	    TreeNode state = (TreeNode) markovStateItr.next();
	    // Get the STDX state node matching this Markov state.
	    stateNode = container.getNodes().get(source);

	    // Create a mapping between Markov jump states and its TreeNode.
	    Map<String, TreeNode> markovJumpStatesToNode = new HashMap<String, TreeNode>();
	    // Create a mapping between each Markov jump transition and its
	    // parent TreeNode.
	    Map<TreeNode, TreeNode> markovParentNodes = new HashMap<TreeNode, TreeNode>();

	    // Iterate over state children to find all Markov jump transitions
	    // nested at any depth level.
	    getMarkovJumpStates(state, markovJumpStatesToNode, null,
		    markovParentNodes);

	    // Create a transition for each jump target of the state.
	    for (String jumpTo : markovJumpStatesToNode.keySet()) {
		// An empty jump target is routed to the single shared [Undefined Transitions] node.
		if (!jumpTo.equals("")) {
		    boolean createStateBindingArc = true;

		    // Iterate over the STDX container to check if an
		    // transition needs to be created.
		    tempLoop: for (Iterator<?> connectionItr = container
			    .getNodes().iterator(); connectionItr.hasNext();) {
			// Targets are matched by name against every node in the container. With duplicate
			// labels, the first node wins.
			DiagramNode temp = (DiagramNode) connectionItr.next();
			// Add state for connections in the STDX container
			// across states of the Markov tree.
			if (jumpTo.equals(temp.getName())) {
			    // The jump map holds one key per target name, so each state gets at most one
			    // direct arc per target.
			    stdxTransition = new TransitionArcImpl();
			    stdxTransition.setSource(stateNode);
			    stdxTransition.setTarget(temp);
			    container.getConnections().add(stdxTransition);

			    createStateBindingArc = false;
			    break tempLoop;
			}
		    }

			// No node carries this name, so it is resolved as a state binding of an enclosing
			// chance node.
			if (createStateBindingArc) {
			    tryMakeStateBindingConnection(markovJumpStatesToNode
				    .get(jumpTo), stateNode, markovParentNodes
				    .get(markovJumpStatesToNode.get(jumpTo)));
			} // end if createStateBindingArc

		} else {
		    // [Undefined Transitions] node occurence
		    if (!undefinedStateNodeAdded) {
			undefinedStateNode.setName("[Undefined Transitions]");
			counter++;
			undefinedStateNode.setId(String.valueOf(counter));
			// Add new state to the container.
			container.getNodes().add(undefinedStateNode);

			// The node is created at most once. Empty targets from every later state reuse it.
			undefinedStateNodeAdded = true;
		    }

		    // Add connection to the [Undefined Transitions] node
		    stdxTransition = new TransitionArcImpl();
		    stdxTransition.setSource(stateNode);
		    stdxTransition.setTarget(undefinedStateNode);
		    container.getConnections().add(stdxTransition);
		}
	    }

	    // Add next state.
	    source++;
	}

	// This count includes the undefined-transitions node when it was added.
	container.setStatesCounter(container.getNodes().size());

	return container;
    }

	// Connect the diagram node to the state named by a matching state
	// binding of an enclosing chance node.
	private void tryMakeStateBindingConnection(TreeNode markovTreeNode,
			DiagramNode idleDiagramNode, TreeNode markovJumpTransition) {
		TreeNode itrNode = markovTreeNode;
		String stateBindingName = null;
		MarkovAnalysisData data = markovTreeNode.getMarkovData();
		if (data instanceof MarkovJumpTransitionData) {
			// The binding name is the jump state minus its first character. The caller never
			// passes an empty target, so substring(1) cannot throw here.
			stateBindingName = ((MarkovJumpTransitionData) data)
					.getMarkovJumpStateTrimmed().substring(1);
		}
		if (data instanceof DESJumpTransitionData) {
			stateBindingName = ((DESJumpTransitionData) data)
					.getDESJumpStateTrimmed().substring(1);
		}

		// Walks the ancestors from the terminal toward the root. The nearest chance node whose
		// binding names an existing node decides the target.
		while (itrNode.getParent() != null) {
			itrNode = itrNode.getParent();

			// When the walk reaches the master of the clone this terminal was found through, it
			// switches to the clone. The search then continues up the clone's own ancestors
			// instead of the master's.
			if ((markovJumpTransition != null)
					&& (itrNode == markovJumpTransition.getCloneMaster())) {
				itrNode = markovJumpTransition;
			}

			if ((itrNode.getNodeType().equals(NodeType.CHANCE_NODE))
					&& (itrNode.getMarkovData() != null)) {
				Iterator<?> markovBindingIter = itrNode.getMarkovData()
						.getStateBindings().iterator();
				while (markovBindingIter.hasNext()) {
					MarkovBinding binding = ((MarkovBinding) markovBindingIter
							.next());
					if (binding.getName().equals(stateBindingName)) {
						String nodeName = binding.getValue();

						for (Iterator<?> nodeItr = container.getNodes()
								.iterator(); nodeItr.hasNext();) {
							DiagramNode temp = (DiagramNode) nodeItr.next();
							if (temp.getName().equals(nodeName)) {
								// check if it already exists
								if (!hasConnection(idleDiagramNode, temp)) {
									DiagramConnection transitionArc = new TransitionArcImpl();
									transitionArc.setSource(idleDiagramNode);
									transitionArc.setTarget(temp);
									container.getConnections().add(transitionArc);
								}
								// The walk stops at the first resolved binding, even if no arc was
								// added. Bindings that name no existing node are skipped.
								return;
							}
						}
					}
				}
			}
		}
	}

	// Find all Markov jump states of the Markov subtree
	private void getMarkovJumpStates(TreeNode markovNode,
			Map<String, TreeNode> statesMap, TreeNode markovJumpTransitionNode,
			Map<TreeNode, TreeNode> markovParentNodes) {
		// If node is not terminal node
		if (markovNode.getChildren().size() > 0) {
			for (Iterator<?> itr = markovNode.getChildren().iterator(); itr
					.hasNext();) {
				TreeNode subNode = (TreeNode) itr.next();

				// Terminals carrying any other kind of Markov data are ignored.
				if (subNode.getNodeType().equals(NodeType.TERMINAL_NODE)) {
					MarkovAnalysisData markovAnalysisData = subNode
							.getMarkovData();
					if (markovAnalysisData instanceof MarkovJumpTransitionData) {
						String markovJumpState = ((MarkovJumpTransitionData) markovAnalysisData)
								.getMarkovJumpStateTrimmed();
						// Only the first terminal per jump state is kept, in depth-first child
						// order.
						if (!statesMap.containsKey(markovJumpState)) {
							statesMap.put(markovJumpState, subNode);
							// Records the clone the search passed through, or null when it passed
							// through none.
							markovParentNodes.put(subNode,
									markovJumpTransitionNode);
						}
					} else if (markovAnalysisData instanceof DESJumpTransitionData) {
						String markovJumpState = ((DESJumpTransitionData) markovAnalysisData)
								.getDESJumpStateTrimmed();
						if (!statesMap.containsKey(markovJumpState)) {
							statesMap.put(markovJumpState, subNode);
							markovParentNodes.put(subNode,
									markovJumpTransitionNode);
						}
					}
				} else {
					getMarkovJumpStates(subNode, statesMap,
							markovJumpTransitionNode, markovParentNodes);
				}
			}
		} else { // if node is cloned node
			// A childless non-terminal that is a clone is searched through its master. The clone
			// is passed along so binding lookup can climb from it.
			if (markovNode.getCloneMaster() != null) {
				getMarkovJumpStates(markovNode.getCloneMaster(), statesMap,
						markovNode, markovParentNodes);
			}
		}
	}

    private boolean hasConnection(DiagramNode source, DiagramNode target) {

	for (Iterator<?> itr = container.getConnections().iterator(); itr
		.hasNext();) {
	    DiagramConnection connection = (DiagramConnection) itr.next();
	    // Connections are compared by identity, and direction matters.
	    if ((connection.getSource() == source)
		    && (connection.getTarget() == target)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Getter for containerView.
     * 
     * @return instance of {@link MarkovToStdxConverter#containerView}.
     */
    public ContainerView getContainerView() {
	return containerView;
    }

    /**
     * Getter for container.
     * 
     * @return value of {@link #container}.
     */
    public StdxContainer getContainer() {
	return container;
    }

}
