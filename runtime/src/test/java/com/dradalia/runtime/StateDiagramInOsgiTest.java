package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.conversion.MarkovToStdxConverter;
import com.dradalia.treeagepro.stdx.conversion.StdxToMarkovConverter;
import com.dradalia.treeagepro.stdx.editor.ConvertToMarkovHandler;
import com.dradalia.treeagepro.stdx.editor.StateDiagramEditor;
import com.dradalia.treeagepro.stdx.editor.command.AddStateCommand;
import com.dradalia.treeagepro.stdx.editor.command.CreateArcCommand;
import com.dradalia.treeagepro.stdx.editor.command.SetArcDataCommand;
import com.dradalia.treeagepro.stdx.editor.factory.StateArcFactory;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gef.commands.CommandStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The stdx.editor bundle's state-transition editor inside OSGi, below the workbench: the editor's new-file model, its
 * commands on a command stack, save and reopen, conversion to a Markov tree (by the stdx.conversion bundle, as
 * ConvertToMarkovHandler does) and back. An unlicensed install gets no conversion command.
 */
class StateDiagramInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    private static final String EDITOR = "com.dradalia.treeagepro.stdx.editor";

    @Test
    void unlicensedInstallGetsNoConversion() throws Exception {
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty("com.dradalia.allowLSLocationOverride", "true");
            System.setProperty("com.dradalia.LSLocation", service.url());
            OSGI.runIn(EDITOR, Gates.class);
        }
    }

    @Test
    void diagramIsEditedSavedReopenedAndConvertedToMarkovAndBack() throws Exception {
        OSGI.runIn(EDITOR, EditSaveConvert.class);
    }

    /** A transition without a jump state goes to the [Undefined Transitions] node, numbered after the states. */
    @Test
    void theUndefinedTransitionsNodeGetsAnIdOfItsOwn() throws Exception {
        OSGI.runIn(EDITOR, UndefinedTransitions.class);
    }

    public static final class UndefinedTransitions implements Callable<Void> {
        @Override
        public Void call() {
            TreeNode markov = TestModels.cohort("Cohort", "5");
            // Well's Die transition (Well: Stay, Die; Dead) loses its jump state
            ((MarkovJumpTransitionData) markov.getChildren().get(0).getChildren().get(1).getMarkovData()).setMarkovJumpState("");
            StdxContainer container = new MarkovToStdxConverter(markov).getContainer();
            assertEquals(List.of("1", "2", "3"), container.getNodes().stream().map(n -> ((StateNode) n).getId()).toList());
            return null;
        }
    }

    public static final class Gates implements Callable<Void> {
        @Override
        public Void call() {
            assertFalse(new ConvertToMarkovHandler().isEnabled());
            return null;
        }
    }

    public static final class EditSaveConvert implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // a new file gets the editor's empty model
            IFile file = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".stdx", null);
            file.delete(true, null);
            Method create = StateDiagramEditor.class.getDeclaredMethod("createResource", IFile.class);
            create.setAccessible(true);
            Resource resource = (Resource) create.invoke(new StateDiagramEditor(), file);
            ContainerView view = (ContainerView) resource.getContents().get(0);

            // three states, ids 1..3, each right of the last; arcs Well->Sick, Sick->Dead, Well->Well (self loop)
            CommandStack stack = new CommandStack();
            for (int i = 0; i < 3; i++) {
                stack.execute(new AddStateCommand(view));
            }
            List<NodeView> states = view.getNodes();
            assertEquals(List.of("1", "2", "3"), states.stream().map(s -> ((StateNode) s.getNode()).getId()).toList());
            assertTrue(states.get(1).getConstraints().x > states.get(0).getConstraints().x);
            String[] names = {"Well", "Sick", "Dead"};
            for (int i = 0; i < 3; i++) {
                states.get(i).getNode().setName(names[i]);
            }
            arc(stack, view, states.get(0), states.get(1), "getSick");
            arc(stack, view, states.get(1), states.get(2), "die");
            arc(stack, view, states.get(0), states.get(0), "stayWell");
            assertEquals(1, view.getConnections().get(2).getBendpoints().size(), "a self loop gets a bendpoint");
            stack.undo();
            assertEquals(null, view.getConnections().get(2).getConnection().getName(), "undo restores the arc data");
            stack.undo();
            assertEquals(2, view.getConnections().size(), "undo removes the arc");
            resource.save(null);

            // reopened from the file
            Resource reopened = new ResourceSetImpl().getResource(URI.createURI(file.getLocationURI().toString()), true);
            ContainerView loaded = (ContainerView) reopened.getContents().get(0);
            StdxContainer container = (StdxContainer) loaded.getContainer();
            assertEquals(3, container.getNodes().size());
            assertEquals(3, container.getStatesCounter());
            assertEquals(List.of("getSick", "die"), container.getConnections().stream().map(DiagramConnection::getName).toList());

            // to a Markov tree, saved as the handler saves it
            TreeDocument doc = new StdxToMarkovConverter(container).getTrexTree();
            IFile trex = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".trex", null);
            Trex.save(doc, trex.getLocation().toOSString());
            TreeDiagramResource tree = Trex.load(trex.getLocation().toOSString());
            TreeNode markov = ((TreeDocument) tree.getContents().get(0)).getActiveRootNode();
            assertEquals(NodeType.MARKOV_NODE, markov.getNodeType());
            assertEquals(List.of("Well", "Sick", "Dead"), markov.getChildren().stream().map(TreeNode::getLabel).toList());
            TreeNode well = markov.getChildren().get(0);
            assertEquals(NodeType.CHANCE_NODE, well.getNodeType());
            assertEquals("getSick", well.getChildren().get(0).getLabel());
            assertEquals("Sick", ((MarkovJumpTransitionData) well.getChildren().get(0).getMarkovData()).getMarkovJumpState());
            assertEquals(NodeType.TERMINAL_NODE, markov.getChildren().get(2).getNodeType(), "a state without arcs is absorbing");

            // and back to a state diagram
            StdxContainer back = new MarkovToStdxConverter(markov).getContainer();
            assertEquals(List.of("Well", "Sick", "Dead"), back.getNodes().stream().map(n -> n.getName()).toList());
            assertEquals(2, back.getConnections().size());
            DiagramConnection first = back.getConnections().get(0);
            assertEquals("Well", first.getSource().getName());
            assertEquals("Sick", first.getTarget().getName());
            return null;
        }

        static void arc(CommandStack stack, ContainerView view, NodeView source, NodeView target, String name) {
            CreateArcCommand create = new CreateArcCommand((ConnectionView) new StateArcFactory().getNewObject(), view);
            create.setSource(source);
            create.setTarget(target);
            stack.execute(create);
            ConnectionView arc = view.getConnections().get(view.getConnections().size() - 1);
            stack.execute(new SetArcDataCommand(arc, name));
        }
    }
}
