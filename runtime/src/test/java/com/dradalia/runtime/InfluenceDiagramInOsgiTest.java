/*
 * Drives the influence-diagram editor's model and commands inside the OSGi runtime; each test
 * hands a Callable class and the editor bundle's name to OSGI.runIn, which runs the job there.
 * EditSaveConvert builds a four-node diagram through one GEF CommandStack and saves it. It then
 * reopens the diagram through a fresh resource set and checks that names, branches, variable and
 * arc data were kept. Next it converts the diagram to a decision tree, saves and reloads that as a
 * .trex file and checks its shape, and finally builds a three-node cycle whose recursive branches
 * the converter must report. Gate reaches the convert action's enabled check by reflection, after
 * the test has pointed the license location at a service it started.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.diagram.editor.command.CreateNodeCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.conversion.IndxToTrexConverter;
import com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor;
import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;
import com.dradalia.treeagepro.indx.editor.action.ConvertToTreeAction;
import com.dradalia.treeagepro.indx.editor.command.CreateArcCommand;
import com.dradalia.treeagepro.indx.editor.command.EditBranchesCommand;
import com.dradalia.treeagepro.indx.editor.command.EditVariableCommand;
import com.dradalia.treeagepro.indx.editor.command.SetArcDataCommand;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gef.commands.CommandStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The indx.editor bundle's influence-diagram editor inside OSGi, below the workbench: the editor's new-file model, its
 * commands on a command stack (nodes, branches, variable, arcs, arc data), save and reopen, and the conversion to a
 * decision tree (by the indx.conversion bundle, checked and saved as ConvertToTreeAction does). An unlicensed install
 * may not convert.
 */
class InfluenceDiagramInOsgiTest {

    /**
     * A static extension, so both tests share one runtime; each test passes it the bundle name and
     * the job class to run.
     */
    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    /**
     * Bundle name handed to runIn by both tests.
     */
    private static final String EDITOR = "com.dradalia.treeagepro.indx.editor";

    @Test
    void diagramIsEditedSavedReopenedAndConvertedToATreeAndALoopIsRefused() throws Exception {
        OSGI.runIn(EDITOR, EditSaveConvert.class);
    }

    @Test
    void unlicensedInstallMayNotConvert() throws Exception {
        // The service is opened in try-with-resources so it stays up for the job and closes after
        // it; both properties are set before runIn so the job sees the override allowed and the
        // service's URL.
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty("com.dradalia.allowLSLocationOverride", "true");
            System.setProperty("com.dradalia.LSLocation", service.url());
            OSGI.runIn(EDITOR, Gate.class);
        }
    }

    public static final class Gate implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // calculateEnabled is not public, so it is reached by reflection; the action gets a
            // null argument because only its enabled check runs.
            Method enabled = ConvertToTreeAction.class.getDeclaredMethod("calculateEnabled");
            enabled.setAccessible(true);
            assertFalse((Boolean) enabled.invoke(new ConvertToTreeAction(null)));
            return null;
        }
    }

    public static final class EditSaveConvert implements Callable<Void> {
        /**
         * Creates a node view of the given type and adds it through a CreateNodeCommand on the
         * stack; each node is 60 by 40 at (x, 10), and callers space them 90 apart (10, 100, 190,
         * 280).
         */
        static NodeView node(CommandStack stack, ContainerView view, InfluenceNodeType type, String name, int x) {
            NodeView node = InfluenceModelUtil.INSTANCE.createNode(type);
            stack.execute(new CreateNodeCommand(node, view, new Rectangle(x, 10, 60, 40), 0, name));
            return node;
        }

        /**
         * Builds an arc command between two node views without executing it, so a caller can
         * either ask canExecute or execute it on the stack.
         */
        static CreateArcCommand arc(ContainerView view, NodeView source, NodeView target) {
            CreateArcCommand arc = new CreateArcCommand(InfluenceModelUtil.INSTANCE.createArc(), view);
            arc.setSource(source);
            arc.setTarget(target);
            return arc;
        }

        /**
         * Makes a new .indx model as the editor does for a new file: a temp file path is reserved,
         * the file itself is deleted, and the editor's non-public createResource runs on that path
         * by reflection.
         */
        static Resource newDiagram() throws Exception {
            IFile file = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".indx", null);
            file.delete(true, null);
            Method create = InfluenceDiagramEditor.class.getDeclaredMethod("createResource", IFile.class);
            create.setAccessible(true);
            return (Resource) create.invoke(new InfluenceDiagramEditor(), file);
        }

        @Override
        public Void call() throws Exception {
            // The resource's first content is the diagram's ContainerView, which every node and
            // arc command below acts on.
            Resource resource = newDiagram();
            ContainerView view = (ContainerView) resource.getContents().get(0);
            // This one stack records every command of the job, including those on the second
            // diagram built at the end.
            CommandStack stack = new CommandStack();
            NodeView treat = node(stack, view, InfluenceNodeType.DECISION, "Treat", 10);
            NodeView outcome = node(stack, view, InfluenceNodeType.CHANCE, "Outcome", 100);
            NodeView pGood = node(stack, view, InfluenceNodeType.DETERMINISTIC, "pGood", 190);
            NodeView utility = node(stack, view, InfluenceNodeType.VALUE, "Utility", 280);
            // Outcome's three-branch edit is undone, so Outcome must end with Good and Bad only,
            // as the reopened model confirms.
            stack.execute(new EditBranchesCommand((InfluenceNode) treat.getNode(), List.of("Surgery", "Wait")));
            stack.execute(new EditBranchesCommand((InfluenceNode) outcome.getNode(), List.of("Good", "Bad", "Unknown")));
            stack.undo();
            stack.execute(new EditBranchesCommand((InfluenceNode) outcome.getNode(), List.of("Good", "Bad")));
            // pGood gets the numbers 0.5 and 0.9 and the value "0.7"; after reopening, the value
            // "0.7" and the range's high value 0.9 are checked.
            stack.execute(new EditVariableCommand((InfluenceNode) pGood.getNode(), 0.5, 0.9, "pGood", "0.7"));

            // Checked before any arc exists: an arc from the value node into the deterministic
            // node is refused.
            assertFalse(arc(view, utility, pGood).canExecute(), "no arc into a deterministic node");
            // Four arcs in this order: Treat to Outcome, pGood to Outcome, Treat to Utility,
            // Outcome to Utility; their order fixes the connection indexes used below.
            stack.execute(arc(view, treat, outcome));
            stack.execute(arc(view, pGood, outcome));
            stack.execute(arc(view, treat, utility));
            stack.execute(arc(view, outcome, utility));
            // Utility to Outcome is refused because Outcome to Utility already exists.
            assertFalse(arc(view, utility, outcome).canExecute(), "no arc against an existing one");
            // Index 2 is the third arc executed, Treat to Utility.
            InfluenceArc treatToUtility = (InfluenceArc) view.getConnections().get(2).getConnection();
            // That arc is set gray and named "cost of surgery"; both are checked after reopening.
            stack.execute(new SetArcDataCommand(treatToUtility, null, true, "cost of surgery"));
            resource.save(null);

            // reopened from the file
            Resource reopened = new ResourceSetImpl().getResource(resource.getURI(), true);
            // A new ResourceSetImpl loads the model from the saved file, so the checks below read
            // what was written, not the objects still in memory.
            ContainerView loaded = (ContainerView) reopened.getContents().get(0);
            Container container = (Container) loaded.getContainer();
            // Nodes come back in the order they were created.
            assertEquals(List.of("Treat", "Outcome", "pGood", "Utility"), container.getNodes().stream().map(n -> n.getName()).toList());
            InfluenceNode loadedOutcome = (InfluenceNode) container.getNodes().get(1);
            assertEquals(List.of("Good", "Bad"), loadedOutcome.getBranches().stream().map(b -> b.getName()).toList());
            assertEquals("0.7", ((InfluenceNode) container.getNodes().get(2)).getVariable().getValue());
            assertEquals(0.9, ((InfluenceNode) container.getNodes().get(2)).getVariable().getRange().getHighValue());
            // Index 2 again, the Treat to Utility arc given the arc data.
            InfluenceArc loadedArc = (InfluenceArc) container.getConnections().get(2);
            assertTrue(loadedArc.isGray());
            assertEquals("cost of surgery", loadedArc.getName());

            // to a decision tree, checked and saved as ConvertToTreeAction does
            IndxToTrexConverter converter = new IndxToTrexConverter(loaded);
            // The same checks ConvertToTreeAction makes before converting: no recursive branches,
            // Utility as the only end node, no bad branches.
            assertEquals(List.of(), converter.getRecursiveBranches());
            assertEquals(List.of(container.getNodes().get(3)), converter.getEndNodes().stream().map(NodeView::getNode).toList());
            assertEquals(List.of(), converter.getBadBranches());
            // The tree is converted, written to a new temp .trex named after the diagram, and
            // loaded again, so the assertions read the saved file.
            converter.convertToTree();
            IFile trex = ResourcesManager.getInstance().createNewTempFile(converter.getDiagramName(), ".trex", null);
            Trex.save(converter.getTree(), trex.getLocation().toOSString());
            TreeDiagramResource tree = Trex.load(trex.getLocation().toOSString());
            TreeDocument doc = (TreeDocument) tree.getContents().get(0);
            TreeNode root = doc.getActiveRootNode();
            // Expected: a decision root with Surgery and Wait, each arm a chance node with Good
            // and Bad whose first child is terminal; pGood becomes a document variable, not a
            // node.
            assertEquals(NodeType.DECISION_NODE, root.getNodeType());
            assertEquals(List.of("Surgery", "Wait"), root.getChildren().stream().map(TreeNode::getLabel).toList());
            for (TreeNode arm : root.getChildren()) {
                assertEquals(NodeType.CHANCE_NODE, arm.getNodeType());
                assertEquals(List.of("Good", "Bad"), arm.getChildren().stream().map(TreeNode::getLabel).toList());
                assertEquals(NodeType.TERMINAL_NODE, arm.getChildren().get(0).getNodeType());
            }
            assertEquals(List.of("pGood"), doc.getVariables().stream().map(v -> v.getNameID()).toList());

            // an influence loop is found before conversion (the converter's recursion check)
            Resource other = newDiagram();
            ContainerView loop = (ContainerView) other.getContents().get(0);
            NodeView a = node(stack, loop, InfluenceNodeType.CHANCE, "A", 10);
            NodeView b = node(stack, loop, InfluenceNodeType.CHANCE, "B", 100);
            NodeView c = node(stack, loop, InfluenceNodeType.CHANCE, "C", 190);
            stack.execute(arc(loop, a, b));
            stack.execute(arc(loop, b, c));
            stack.execute(arc(loop, c, a));
            assertFalse(new IndxToTrexConverter(loop).getRecursiveBranches().isEmpty());
            return null;
        }
    }
}
