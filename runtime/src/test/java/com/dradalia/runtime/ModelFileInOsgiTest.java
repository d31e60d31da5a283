package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.emf.common.util.URI;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** 002's model file: a document and the diagram built for it are saved as .trex and read back (inside OSGi). */
class ModelFileInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void documentWithItsDiagramIsSavedAndReloaded() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.api", SaveAndReload.class);
    }

    public static final class SaveAndReload implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            TreeFactory f = TreeFactory.eINSTANCE;
            TreeDocument doc = f.createTreeDocument();
            TreeNode decision = f.createTreeNode();
            decision.setNodeType(NodeType.DECISION_NODE);
            decision.setLabel("Treat?");
            doc.getRoots().add(decision);
            for (String label : new String[] {"Treat", "Wait"}) {
                TreeNode chance = f.createTreeNode();
                chance.setNodeType(NodeType.CHANCE_NODE);
                chance.setLabel(label);
                TreeNode terminal = f.createTreeNode();
                terminal.setNodeType(NodeType.TERMINAL_NODE);
                chance.getChildren().add(terminal);
                decision.getChildren().add(chance);
            }
            TreeDiagramBuilder builder = new TreeDiagramBuilder(doc);
            builder.build();
            Path file = Files.createTempFile("model", "." + TreeDiagramResourceFactory.TREX_EXTENSION);
            builder.save(file.toString());

            TreeDiagramResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(URI.createFileURI(file.toString()));
            resource.load(null);
            TreeDocument loaded = (TreeDocument) resource.getContents().get(0);
            Diagram diagram = (Diagram) resource.getContents().get(1);
            assertSame(loaded, diagram.getElement());
            TreeNode root = loaded.getActiveRootNode();
            assertEquals("Treat?", root.getLabel());
            assertEquals("Wait", root.getChildren().get(1).getLabel());
            assertEquals(NodeType.TERMINAL_NODE, root.getChildren().get(1).getChildren().get(0).getNodeType());
            // views show each of the five nodes
            var shown = new java.util.HashSet<Object>();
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
