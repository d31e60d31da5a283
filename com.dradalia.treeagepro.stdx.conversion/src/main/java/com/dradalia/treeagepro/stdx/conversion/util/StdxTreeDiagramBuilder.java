/*
 * Turns an StdxContainer's state nodes and transition arcs into a ContainerView holding NodeViews
 * and ConnectionViews, and can save the view and model to one EMF resource. The constructor
 * creates the view and caches its node and connection lists. build() runs createNodes before
 * createArcs because each arc looks up its end node views by identity in the cached node list.
 * Nodes are centered on the vertices of a regular polygon and sized from the number of lines in
 * their name and the length of the longest line.
 */
package com.dradalia.treeagepro.stdx.conversion.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class StdxTreeDiagramBuilder {  
	protected final ContainerView view;
	private final StdxContainer container;
	
	private EList<NodeView> stateNodes;
	private EList<ConnectionView> transitionArcs;
	
	private static final int INITIAL_WIDTH = 50;        
	private static final int INITIAL_HEIGHT = 50;    
    private static final int AVERAGE_CH_SIZE = 10;
    private static final int DESIRED_SIDE = 200;
    
	public StdxTreeDiagramBuilder(StdxContainer stdxContainer) {
		container = stdxContainer; 
		view = createView(stdxContainer); 
	}

	private ContainerView createView(StdxContainer stdxContainer) {
		ContainerView view = ViewFactory.eINSTANCE.createContainerView();
		view.setContainer(stdxContainer);
		stateNodes = view.getNodes();
		transitionArcs = view.getConnections();
		return view;
	}
	
	public ContainerView getView() {
		return view; 
	}

	public void build() {
		createNodes();  
		createArcs();
	}
	
	public void save(String filePath) throws IOException {
        // Touching eINSTANCE makes sure the view package is initialized before the resource is
        // created.
        ViewPackage.eINSTANCE.eClass();
        ResourceSet resSet = new ResourceSetImpl();
        Resource resource = resSet.createResource(URI.createURI(filePath));
        resource.getContents().add(view); 
        resource.getContents().add(view.getContainer());
        resource.save(null);
	}
	
	private void createNodes() {
		int i = 0;
		// This is the circumradius that gives polygon sides of DESIRED_SIDE. With 4 nodes, 200 /
		// (2 * sin(pi/4)) truncates to 141. With 6 nodes, sin(pi/6) is 0.5, so the radius is 200.
		// One node or none gives radius 0.
		int radius = container.getNodes().size() > 1 ? (int)(DESIRED_SIDE / (2 * Math.sin(Math.PI / container.getNodes().size()))) : 0;
		// Places the center so the circle starts INITIAL_WIDTH from the top and left edges.
		Point center = new PrecisionPoint(INITIAL_WIDTH + radius, INITIAL_WIDTH + radius);
		RegularPolygonCalculator polygoncalc = new RegularPolygonCalculator(center, radius, container.getNodes().size());
		
		for (DiagramNode node : container.getNodes()) {
			StateNode stateNode = (StateNode) node;
			NodeView nodeView = ViewFactory.eINSTANCE.createNodeView();
			nodeView.setNode(stateNode); 
			
			String text = stateNode.getName();
			LineIterator lineIterator = new LineIterator();
			lineIterator.iterate(text);
			// Each name must contain at least one character, because an empty name yields no lines
			// and Collections.max throws on an empty list.
			int maxLength = Collections.max(lineIterator.lengths);
			// Each line adds 50 to the height. A name of "State" is one line of length 5, which
			// gives height 50 and width 50 + 2 * 10 = 70.
			int height = INITIAL_HEIGHT * lineIterator.offsets.size();
	        int width = INITIAL_WIDTH;
	        if (maxLength > 3) {
	        	// broaden by an average character width for every character beyond three
	        	width += (maxLength - 3) * AVERAGE_CH_SIZE; 
	        }
	        
	        // shift the polygon so that the first node is not cut off when it is wide
	        if (i == 0 && width * 0.7 + 30.0 > 40.0) {
	        	// Width is never below 50, so this always runs for the first node. A width of 70
	        	// moves every vertex 49 to the right before vertex 0 is read.
	        	Point offset = center.getTranslated((int) (width * 0.7), 0);
	        	polygoncalc.translateToCenter(offset);
	        }
		
			// Centers the box on vertex i, which pairs each node with a vertex in iteration order.
			// getTranslated returns a new point and leaves the stored vertex unchanged.
			Rectangle rect = new Rectangle(polygoncalc.getVertex(i++).getTranslated(-width/2, -height/2), new Dimension(width, height));
			nodeView.setConstraints(rect); 
			
			stateNodes.add(nodeView);
		}
	}

	private void createArcs() {
		for (DiagramConnection connection : container.getConnections()) {
			TransitionArc arc = (TransitionArc) connection;
			ConnectionView arcView = ViewFactory.eINSTANCE.createConnectionView();
			arcView.setConnection(arc);
			arcView.setSource(getNodeView(arc.getSource()));
			arcView.setTarget(getNodeView(arc.getTarget()));
			// A self-transition gets one bendpoint, a copy of the midpoint of its node's left
			// edge.
			if (arc.getSource() == arc.getTarget())
				arcView.getBendpoints().add(new Point(getNodeView(arc.getSource()).getConstraints().getLeft()));
			transitionArcs.add(arcView);
		}
	}
	
	/**
	 * Compares nodes by identity and returns null when no view exists yet, which is why arcs must
	 * be built after nodes.
	 */
	private NodeView getNodeView(DiagramNode node) {
		for (NodeView nodeView : stateNodes) {
			if (nodeView.getNode() == node)
				return nodeView;
		}
		return null;
	}
	
	// helper class for iterating lines in text
	static class LineIterator {

		String label;
		List<Integer> offsets = new ArrayList<Integer>(); // offsets of the
															// lines
		List<Integer> lengths = new ArrayList<Integer>(); // lengths of the
															// lines, without
															// line terminators

		public void iterate(String labelToIterate) {
			// Each line ends at a "\r", a "\n" or a "\r\n" pair counted as one terminator. For
			// example, "ab\r\ncd" gives offsets [0, 4] and lengths [2, 2]. A trailing terminator
			// adds no empty line, so "ab\n" gives one line. The lists are never cleared, so each
			// label needs a new iterator.
			label = labelToIterate;
			int begin = 0;
			int nbCharactersInLabel = label.length();

			while (begin < nbCharactersInLabel) {
				int end = 0;
				int next = begin;
				while (begin + end < nbCharactersInLabel) {
					char nextChar = label.charAt(begin + end);
					next = begin + end + 1;
					if (nextChar == '\r') { // may be followed by a line feed
						if (next < nbCharactersInLabel
								&& label.charAt(next) == '\n')
							next++;
						break; // end of line
					} else if (nextChar == '\n') { // end of line
						break;
					}
					end++;
				}

				offsets.add((Integer) begin);
				lengths.add((Integer) end);

				begin = next; // test next line
			}
		}
	

	}
}
