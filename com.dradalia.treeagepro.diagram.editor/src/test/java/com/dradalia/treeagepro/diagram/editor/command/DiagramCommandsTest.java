/*
 * Runs the editor's node and arc commands through one CommandStack on a small diagram whose view
 * objects each wrap a source-model object, then checks both layers after execute and after undo.
 * Each test gets its own diagram and stack, since JUnit builds a new instance per test method.
 * Nodes are made through CreateNodeCommand on the stack, so their creation is undoable too, while
 * arcs are wired by hand and sit outside the undo history. One test instead lays out a name label
 * and checks where its wrapped text lands.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.diagram.editor.fugure.WrappingLabelEx;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** The diagram editor's node and arc commands on a small diagram (view model over source model), through GEF's command stack. */
class DiagramCommandsTest {

    /**
     * Shared by the helpers and the test bodies; the stack's undo order spans every command a test
     * runs, including the node creations done by the helper.
     */
    private final ContainerView diagram = ViewFactory.eINSTANCE.createContainerView();
    private final CommandStack stack = new CommandStack();

    /**
     * The view root needs a source container so that commands can add and remove elements in both
     * layers.
     */
    DiagramCommandsTest() {
        diagram.setContainer(DiagramFactory.eINSTANCE.createDiagramContainer());
    }

    /**
     * Places the node at (x, 10) with a 30 by 80 box; a null name lets the command choose one,
     * which the first test expects to be "State1".
     */
    private NodeView node(String name, int x) {
        NodeView node = ViewFactory.eINSTANCE.createNodeView();
        node.setNode(DiagramFactory.eINSTANCE.createDiagramNode());
        stack.execute(new CreateNodeCommand(node, diagram, new Rectangle(x, 10, 30, 80), 1, name));
        return node;
    }

    /**
     * Links both layers by hand: the view arc to the view nodes and the source connection to the
     * source nodes, so delete and undo have to restore the same pairs.
     */
    private ConnectionView arc(NodeView source, NodeView target) {
        ConnectionView arc = ViewFactory.eINSTANCE.createConnectionView();
        arc.setConnection(DiagramFactory.eINSTANCE.createDiagramConnection());
        arc.setSource(source);
        arc.setTarget(target);
        // Setting the source connection's ends also enters it in each source node's source or
        // target connection list.
        arc.getConnection().setSource(source.getNode());
        arc.getConnection().setTarget(target.getNode());
        diagram.getConnections().add(arc);
        diagram.getContainer().getConnections().add(arc.getConnection());
        return arc;
    }

    @Test
    void nodesAreCreatedMovedAndDeletedWithTheirArcsAndUndone() {
        NodeView a = node("A", 0);
        NodeView b = node(null, 100);
        assertEquals("A", a.getNode().getName());
        assertEquals("State1", b.getNode().getName());
        // at least 50 by 50
        assertEquals(new Rectangle(0, 10, 50, 80), a.getConstraints());
        assertEquals(List.of(a.getNode(), b.getNode()), diagram.getContainer().getNodes());
        ConnectionView ab = arc(a, b);

        // Executed and at once undone, so the box must fall back to the 50 by 80 that creation
        // gave from the requested 30 by 80.
        stack.execute(new ChangeNodeConstraintsCommand(a, new Rectangle(5, 5, 60, 60)));
        stack.undo();
        assertEquals(new Rectangle(0, 10, 50, 80), a.getConstraints());

        // Deleting b must also drop the arc ab from both the view and the source container, since
        // b is its target.
        stack.execute(new DeleteNodeCommand(b, diagram));
        assertEquals(List.of(a), diagram.getNodes());
        assertTrue(diagram.getConnections().isEmpty(), "the node's arc goes with it");
        assertTrue(diagram.getContainer().getConnections().isEmpty());
        stack.undo();
        assertEquals(List.of(a, b), diagram.getNodes());
        assertEquals(List.of(ab), diagram.getConnections());
        assertEquals(List.of(ab.getConnection()), diagram.getContainer().getConnections());

        // The stack now holds create a, create b and delete b; the delete was undone above, so
        // this undo takes back b's creation.
        stack.undo();
        assertEquals(List.of(a), diagram.getNodes());
        assertEquals(List.of(a.getNode()), diagram.getContainer().getNodes());
    }

    /**
     * The label spans x 40 to 140 and y 30 to 80; after validate the text bounds come back in the
     * same parent coordinates, and the text's top must sit at the label's top, y 30.
     */
    @Test
    void aNameLabelsTextBoundsLieWithinItsBounds() {
        WrappingLabelEx label = new WrappingLabelEx();
        label.setFont(Display.getDefault().getSystemFont());
        label.setText("A");
        label.setBounds(new Rectangle(40, 30, 100, 50));
        label.validate();
        Rectangle text = label.getTextBounds();
        assertTrue(label.getBounds().contains(text), text + " in " + label.getBounds());
        assertEquals(30, text.y);
    }

    @Test
    void arcBendpointsAreAddedRemovedStraightenedAndTheArcDeletedAndUndone() {
        ConnectionView arc = arc(node("A", 0), node("B", 100));
        Point p1 = new Point(20, 20);
        Point p2 = new Point(40, 40);
        // Both go in at index 0, so p2 is added first and p1 is then put before it, giving [p1,
        // p2].
        stack.execute(new CreateArcBendpointCommand(0, p2, arc));
        stack.execute(new CreateArcBendpointCommand(0, p1, arc));
        assertEquals(List.of(p1, p2), arc.getBendpoints());

        DeleteArcBendpointCommand remove = new DeleteArcBendpointCommand(0, arc);
        stack.execute(remove);
        assertEquals(List.of(p2), arc.getBendpoints());
        stack.undo();
        assertEquals(List.of(p1, p2), arc.getBendpoints());
        // Two bendpoints leave only indexes 0 and 1, so index 2 cannot be deleted.
        assertFalse(new DeleteArcBendpointCommand(2, arc).canExecute());

        stack.execute(new StraightenArcCommand(arc));
        assertTrue(arc.getBendpoints().isEmpty());
        assertFalse(new StraightenArcCommand(arc).canExecute(), "nothing to straighten");
        stack.undo();
        assertEquals(List.of(p1, p2), arc.getBendpoints());

        // Kept to check that undoing the arc's deletion reattaches the same source in both the
        // view and the source layer.
        NodeView source = arc.getSource();
        stack.execute(new DeleteArcCommand(arc, diagram));
        assertTrue(diagram.getConnections().isEmpty());
        assertTrue(diagram.getContainer().getConnections().isEmpty());
        stack.undo();
        assertEquals(List.of(arc), diagram.getConnections());
        assertEquals(source, arc.getSource());
        assertEquals(source.getNode(), arc.getConnection().getSource());
    }
}
