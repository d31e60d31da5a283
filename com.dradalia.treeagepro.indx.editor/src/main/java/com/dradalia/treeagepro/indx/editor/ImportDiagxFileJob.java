/*
 * Converts an old-format diagram, stored as a GMF notation diagram over its own node and arc
 * model, into the influence diagram model and writes the result to a new file. run loads the old
 * file and, in a first pass, makes one NodeView and InfluenceNode for each Shape while mapping
 * each Shape to its view. A second pass turns each Shape's outgoing connectors into
 * ConnectionViews and InfluenceArcs, and save then writes the root view and container. Any
 * exception ends the job with an error status, which callers can read from the job result.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagx.Arc;
import com.dradalia.treeagepro.diagx.Node;
import com.dradalia.treeagepro.diagx.NodeType;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Connector;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.RelativeBendpoints;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.gmf.runtime.notation.datatype.RelativeBendpoint;

public final class ImportDiagxFileJob extends Job {

    
    /**
     * Path of the old-format file to read.
     */
    private final String oldFilePath;
    /**
     * Path the converted model is saved to.
     */
    private final String newFilePath;

    public ImportDiagxFileJob(String oldFilePath, String newFilePath) {
        super("Import old File");
        this.oldFilePath = oldFilePath;
        this.newFilePath = newFilePath;
    }

    protected IStatus run(IProgressMonitor monitor) {

        try {

            // Links each old Shape to the NodeView made for it, so the second pass can find both
            // ends of every connector.
            Map<Shape, NodeView> nodeViews = new HashMap<Shape, NodeView>();
            ContainerView rootNodeView = ViewFactory.eINSTANCE.createContainerView();
            
            Container rootNode = IndxFactory.eINSTANCE.createContainer();
            rootNodeView.setContainer(rootNode);
            
            Resource resource = new ResourceSetImpl().createResource(URI.createFileURI(oldFilePath));
            resource.load(null);
            // The Diagram is expected as the second root object of the loaded resource; a
            // different layout fails the index or the cast, and the job returns an error status.
            Diagram diagram = (Diagram) resource.getContents().get(1);
            List<?> children = diagram.getPersistedChildren();
            for (Object object : children) {
                if (object instanceof Shape) {
                    Shape shape = (Shape) object;
                    Node element = (Node) shape.getElement();
                    NodeView nodeView = ViewFactory.eINSTANCE.createNodeView();
                    rootNodeView.getNodes().add(nodeView);
                    
                    InfluenceNode node = IndxFactory.eINSTANCE.createInfluenceNode();
                    rootNode.getNodes().add(node);
                    nodeView.setNode(node);
                    
                    node.setType(diagxToIndxNodeType(element.getType())); //*Copy from Diagx node to INDX node
                    node.setName(element.getName());
                    nodeViews.put(shape, nodeView);
                    // The node's position and size are copied from the shape's Bounds layout
                    // constraint into a draw2d Rectangle.
                    Bounds bounds = (Bounds) shape.getLayoutConstraint();
                    Rectangle bndries =
                        new Rectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
                    nodeView.setConstraints(bndries);
                }
            }
            // Arcs are built in a separate pass because a connector's target shape may come later
            // in the list and must already have its view in the map.
            for (Object object : children) {
                if (object instanceof Shape) {
                    Shape shape = (Shape) object;

                    List<?> edges = shape.getSourceEdges(); 
                    for (Object edge : edges) {
                        Connector connector = (Connector) edge;
                        ConnectionView connectionView = ViewFactory.eINSTANCE.createConnectionView();
                        
                        InfluenceArc arc = IndxFactory.eINSTANCE.createInfluenceArc();
                        connectionView.setConnection(arc);
                        Shape target = (Shape) connector.getTarget();
                        NodeView sourceView = nodeViews.get(shape);
                        NodeView targetView = nodeViews.get(target);
                        connectionView.setSource(sourceView);
                        connectionView.setTarget(targetView);
                        arc.setSource(sourceView.getNode());
                        arc.setTarget(targetView.getNode());
                        RelativeBendpoints bpntList = (RelativeBendpoints) connector.getBendpoints();
                        // skip the first and last points, which are the connection ends
                        for (int i = 1; i < bpntList.getPoints().size() - 1; i++) {
                            RelativeBendpoint point = (RelativeBendpoint) bpntList.getPoints().get(i);
                            // Bendpoints are stored relative to the source, so each is made
                            // absolute by adding the source view's centre: source bounds 100, 50,
                            // 60, 40 have centre 130, 70, and an offset of 20, -10 becomes 150,
                            // 60. A list of two or fewer points adds no bendpoints.
                            Point p =
                                new Point(point.getSourceX() + sourceView.getConstraints().getCenter().x, point
                                    .getSourceY()
                                    + sourceView.getConstraints().getCenter().y);
                            connectionView.getBendpoints().add(p);
                        }
                        // The old arc's comment becomes the new arc's name.
                        arc.setName(((Arc) connector.getElement()).getComment());
                        // The view goes to the root view and the arc to the root container,
                        // keeping the two models in step.
                        rootNodeView.getConnections().add(connectionView);
                        rootNode.getConnections().add(arc);
                    }
                }
            }
            save(rootNodeView);
        } catch (Exception e) {
            LoggingUtil.getLog().error("",e);
            // The status carries this class's name as its plug-in id.
            return new Status(IStatus.ERROR, ImportDiagxFileJob.class.getName(), "Import of old file failed", e);
        }
        // Failures are logged and reported as an error status; otherwise the job reports OK.
        return Status.OK_STATUS;
    }

    /**
     * @param type
     *            the node type of the old diagram
     * @return the matching influence node type, CHANCE for anything unmatched
     */
    private static InfluenceNodeType diagxToIndxNodeType(NodeType type) {
        InfluenceNodeType nodeType;
        // A null type throws from the switch, which run catches as a failed import.
        switch(type){
        case DECISION: nodeType = InfluenceNodeType.DECISION;  break;
        case DETERMINISTIC: nodeType = InfluenceNodeType.DETERMINISTIC;  break;
        case VALUE: nodeType = InfluenceNodeType.VALUE; break;
        default: nodeType = InfluenceNodeType.CHANCE;
        }
        return nodeType;
    }

    private void save(ContainerView rootView) throws IOException {
        ResourceSet resourceSet = new ResourceSetImpl();
        Resource newResource = resourceSet.createResource(URI.createFileURI(this.newFilePath));
        newResource.setURI(URI.createFileURI(this.newFilePath));
        newResource.getContents().clear();
        // The root view and its container are added as separate top-level objects, the view first,
        // and only these two are saved.
        newResource.getContents().add(rootView);
        newResource.getContents().add(rootView.getContainer());
        newResource.save(null);
    }

}
