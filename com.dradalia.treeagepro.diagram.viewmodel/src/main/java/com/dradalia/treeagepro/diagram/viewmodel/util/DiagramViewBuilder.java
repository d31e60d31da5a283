package com.dradalia.treeagepro.diagram.viewmodel.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * This class builds a ContainerView instance for a given DiagramContainer instance
 */
public class DiagramViewBuilder {

	private final DiagramContainer container;
	protected final ContainerView view;
	private List<NodeView> stateNodes;
	private List<ConnectionView> transitionArcs;
	
	private static final int INITIAL_WIDTH = 50;
	private static final int INITIAL_HEIGHT = 50;
	private static final int AVERAGE_CH_SIZE = 10;
	private static final int DESIRED_SIDE = 200;
	
	public DiagramViewBuilder(DiagramContainer aContainer) {
		container = aContainer;
		view = createView(container);
	}
	
	private ContainerView createView(DiagramContainer aContainer) {
		ContainerView containerView = ViewFactory.eINSTANCE.createContainerView();
		containerView.setContainer(aContainer);
		// store references for easier access
		stateNodes = containerView.getNodes();
		transitionArcs = containerView.getConnections();
		return containerView;
	}
	
	public ContainerView getView() {
		return view;
	}
	
	public void build() {
		// Nodes must be built first: createArcs looks up node views by their node and would get
		// null otherwise.
		createNodes();
		createArcs();
	}

	public void save(String savePath) throws IOException {
		// Touching the package initializes and registers the view model before the resource is
		// created and saved.
		ViewPackage.eINSTANCE.eClass();

		/**
		 * Create a resource set to hold the resources.
		 */
		ResourceSet resourceSet = new ResourceSetImpl();

		/**
		 * Create a resource for this file.
		 */
		Resource resource = resourceSet.createResource(URI.createURI(savePath));

		/**
		 * Add the initial model object to the contents.
		 */
		resource.getContents().add(view);
		
		// The source container is added as a second root so the view's reference to it is saved in
		// the same file.
		resource.getContents().add(view.getContainer());

		/**
		 * Save the contents of the resource.
		 */
		resource.save(null);
	}
	
	/**
	 * Helper class to iterate over name label text lines
	 */
	private static class LineIterator {
		
		private String label;
		
		private final List<Integer> offsets = new ArrayList<Integer>(); 
		private final List<Integer> lengths = new ArrayList<Integer>(); 
		
		/**
		 * Iterates over the <code>label</code> and stores lengths (without line terminators)
		 * and offsets for each of all text lines
		 * @param label the text label
		 */
		public void iterate(String label) {
			this.label = label;
			int offset = 0;
			int len = this.label.length();
			
			// CR, LF and CRLF each end a line. A trailing terminator adds no empty line: "a\n"
			// gives one line, while "a\n\nb" gives three.
			while (offset < len) {
				int ix = 0;
				// offset of the next line, past the line terminator
				int next = offset;
				while (offset + ix < len) {
					final char c = this.label.charAt(offset + ix);
					next = offset + ix + 1;
					if (c == '\r') {
						// check for an immediate LF
						if (next < len && this.label.charAt(next) == '\n') {
							++next;
						}
						break;
					}
					else if (c == '\n') {
						// a bare LF
						break;
					}
					++ix;
				}
				offsets.add(offset);
				lengths.add(ix);
				offset = next;
			}
		}
	}
	
	private void createNodes() {
		
		// This is the radius of the circle around a regular polygon whose sides are DESIRED_SIDE
		// long, from side = 2r·sin(π/n). With 4 nodes it is 100 / sin(π/4) ≈ 141.
		int radius = container.getNodes().size() > 1 ? (int) (DESIRED_SIDE / 2 / Math.sin(Math.PI / container.getNodes().size())) : 0;
		// offset by the radius so we leave space
		Point center = new PrecisionPoint(INITIAL_WIDTH + radius, INITIAL_HEIGHT + radius);
		
		RegularPolygonCalculator calc = new RegularPolygonCalculator(center, radius, container.getNodes().size());
		
		int vertexIndex = 0;
		for (DiagramNode node : container.getNodes()) {
			NodeView nodeView = ViewFactory.eINSTANCE.createNodeView();
			nodeView.setNode(node);
			
			String label = node.getName();
			// the view width is the width of the widest line
			LineIterator li = new LineIterator();
			li.iterate(label);
			// An empty name gives no lines and Collections.max then throws, so every node needs a
			// non-empty name.
			final int maxLineLen = Collections.max(li.lengths);
			// the view height accounts only for each line being of the same fixed height
			final int linesCount = li.offsets.size();
			// Lines of up to 3 characters keep the base width. A longest line of 8 characters
			// gives 50 + 5 × 10 = 100.
			int width = INITIAL_WIDTH + (maxLineLen > 3 ? (maxLineLen - 3) * AVERAGE_CH_SIZE : 0);
			int height = INITIAL_HEIGHT * (linesCount);
			
			if (vertexIndex == 0) {
				// if we've got the node drawn on the very left, try to push it to the right
				// based on its width, since we don't know the shape of the node until the view has
				// been drawn, we approximate it as a rectangle, which may leave room for improvement
				if (width * 0.7 + 30 > 40) {
					// translate the center by approximation of a short side
					Point c = center.getTranslated((int) (width * 0.7), 0);
					// This moves every vertex, so it must run before any vertex is read. The later
					// nodes shift along with the first.
					calc.translateToCenter(c);
				}
			}
			// The top-left corner is the vertex minus half the size, so the node is centred on its
			// vertex.
			nodeView.setConstraints(new Rectangle(calc.getVertex(vertexIndex).getTranslated(-width/2, -height/2), new Dimension(width, height)));
			stateNodes.add(nodeView);
			
			++vertexIndex;
		}
	}
	
	private void createArcs() {
	    for(final DiagramConnection connection : container.getConnections()) {
	      ConnectionView connectionView = ViewFactory.eINSTANCE.createConnectionView();
	      connectionView.setConnection(connection);
	      connectionView.setSource(getNodeView(connection.getSource()));
	      connectionView.setTarget(getNodeView(connection.getTarget()));
	      
	      if (connection.getSource() == connection.getTarget()) {
	    	  // short and simple algorithm for self-referencing arcs
	    	  connectionView.getBendpoints().add(getNodeView(connection.getSource()).getConstraints().getLeft().getCopy());
	      }
	      
	      // store the connection in our transition arcs list for future use
	      transitionArcs.add(connectionView);
	    }
	}

	private NodeView getNodeView(DiagramNode node) {
		// keeping this simple
		for (NodeView view : stateNodes) {
			// Nodes match by identity. A node with no view yields null.
			if (view.getNode() == node) {
				return view;
			}
		}
		return null;
	}
}
