/*
 * Builds a small decision tree, saves it to a temporary .trex file through TestModels.Trex and
 * loads it back, checking that the document and a diagram for it both survive the round trip. The
 * test method hands the SaveAndReload job to the OSGi runtime under the api bundle's name, and all
 * the work happens in the job's call. The loaded resource is read by position: the document first,
 * then the diagram.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.branch;
import static com.dradalia.runtime.TestModels.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.gmf.runtime.notation.Diagram;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The api bundle's model file: a document and the diagram built for it are saved as .trex and read back (inside OSGi). */
class ModelFileInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void documentWithItsDiagramIsSavedAndReloaded() throws Exception {
        // The job is named by class, not passed as an instance, so the runtime can resolve it in
        // the api bundle.
        OSGI.runIn("com.dradalia.treeagepro.api", SaveAndReload.class);
    }

    public static final class SaveAndReload implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            TreeDocument doc = TreeFactory.eINSTANCE.createTreeDocument();
            TreeNode decision = node(NodeType.DECISION_NODE, "Treat?");
            doc.getRoots().add(decision);
            // One decision node with two chance branches, each ending in a terminal node, gives 1
            // + 2 + 2 = 5 nodes, the count checked below.
            for (String label : new String[] {"Treat", "Wait"}) {
                branch(decision, NodeType.CHANCE_NODE, label, null).getChildren().add(node(NodeType.TERMINAL_NODE, null));
            }
            Path file = Files.createTempFile("model", "." + TreeDiagramResourceFactory.TREX_EXTENSION);
            Trex.save(doc, file.toString());

            TreeDiagramResource resource = Trex.load(file.toString());
            TreeDocument loaded = (TreeDocument) resource.getContents().get(0);
            Diagram diagram = (Diagram) resource.getContents().get(1);
            // Same instance, not an equal copy: the loaded diagram must point at the document read
            // from the same file.
            assertSame(loaded, diagram.getElement());
            TreeNode root = loaded.getActiveRootNode();
            assertEquals("Treat?", root.getLabel());
            // Index 1 must still be "Wait", so branch order is kept by save and load.
            assertEquals("Wait", root.getChildren().get(1).getLabel());
            assertEquals(NodeType.TERMINAL_NODE, root.getChildren().get(1).getChildren().get(0).getNodeType());
            // views show each of the five nodes
            var shown = new java.util.HashSet<Object>();
            // Several views, such as a shape and its children, may refer to one node, so the set
            // counts distinct nodes rather than views.
            for (var it = diagram.eAllContents(); it.hasNext();) {
                if (it.next() instanceof org.eclipse.gmf.runtime.notation.View v && v.getElement() instanceof TreeNode n) {
                    shown.add(n);
                }
            }
            assertEquals(5, shown.size());
            Files.delete(file);
            return null;
        }
    }
}
