package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.importer.dm.convert.DMImportOptions;
import com.dradalia.treeagepro.importer.dm.convert.ImportDMTreeJob;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The importer.dm bundle's DM tree import inside OSGi: the import job reads a DM text tree, builds the tree model with
 * its diagram and saves it as a .trex file; its last step, opening that file in the workbench's tree editor, has no
 * workbench here.
 */
class DmTreeImportInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    /** Sections: nodes (each branch and each branch set ends with a separator line), globals, tables. */
    static final String DM_TREE = """
            Treatment (D)
            to: Surgery

            to: Wait


            Surgery (C)
            to: Cured
            p: pCure
            B: cSurg: 1000

            to: Dead
            p: #


            Wait (C)
            to: Healed
            p: pCure*0.5

            to: Died
            p: #


            Cured (T)
            U: u = 1

            Dead (T)
            U: u = 0

            Healed (T)
            U: u = 1

            Died (T)
            U: u = 0


            pCure := 0.7

            tSurv
            1, 0.9
            2, 0.8


            """;

    @Test
    void dmTreeFileIsImportedAsAModel() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.importer.dm", Import.class);
    }

    /** The document keeps the variables the tree defines (a global, a branch binding) and drops one defined nowhere. */
    @Test
    void documentVariablesAreThoseTheTreeDefines() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.importer.dm", DocumentVariables.class);
    }

    public static final class DocumentVariables implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            Path dm = Files.createTempFile("decision", ".tre");
            // a global whose definition is refused (it holds a ';') is listed but defined nowhere
            Files.writeString(dm, DM_TREE.replace("pCure := 0.7\n", "pCure := 0.7\npBad := 1;2\n"));
            DMImportOptions options = new DMImportOptions(dm.toString());
            // the job fails only at opening the saved file in the editor
            assertThrows(IllegalStateException.class, () -> new ImportDMTreeJob(options));
            TreeDocument doc = (TreeDocument) Trex.load(options.getNewFile().getLocation().toOSString()).getContents().get(0);
            assertEquals(List.of("cSurg", "pCure"), doc.getVariables().stream().map(v -> v.getNameID()).sorted().toList());
            Files.delete(dm);
            return null;
        }
    }

    public static final class Import implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            Path dm = Files.createTempFile("decision", ".tre");
            Files.writeString(dm, DM_TREE);
            DMImportOptions options = new DMImportOptions(dm.toString());
            // the wizard page's check of the file
            assertEquals("Treatment (D)", options.readFirstNodeLine());
            TreeDocument doc = importTree(options);
            TreeNode root = doc.getActiveRootNode();
            assertEquals(NodeType.DECISION_NODE, root.getNodeType());
            assertEquals("Treatment", root.getLabel());
            assertEquals(List.of("Surgery", "Wait"), root.getChildren().stream().map(TreeNode::getLabel).toList());
            TreeNode surgery = root.getChildren().get(0);
            assertEquals(NodeType.CHANCE_NODE, surgery.getNodeType());
            assertEquals(List.of("Cured", "Dead"), surgery.getChildren().stream().map(TreeNode::getLabel).toList());
            TreeNode cured = surgery.getChildren().get(0);
            assertEquals("pCure", cured.getProb().getValue());
            assertEquals(NodeType.TERMINAL_NODE, cured.getNodeType());
            assertEquals("1", cured.getPayoffs().get(0).getValue());
            assertEquals("cSurg", cured.getDefinitions().get(0).getVariable());
            assertEquals("pCure*0.5", root.getChildren().get(1).getChildren().get(0).getProb().getValue());
            assertEquals("0.7", root.getDefinitions().stream().filter(d -> d.getVariable().equals("pCure"))
                    .findFirst().orElseThrow().getValue());
            assertEquals(List.of("tSurv"), doc.getTables().stream().map(t -> t.getNameID()).toList());
            assertEquals(List.of(0.8), doc.getTables().get(0).getRows().get(1).getValues());

            // a dual utility (cost, effect) gives two payoffs
            Files.writeString(dm, DM_TREE.replace("U: u = 1\n\nDead", "U: u = Dual(100, 2)\n\nDead"));
            TreeNode dual = importTree(new DMImportOptions(dm.toString())).getActiveRootNode().getChildren().get(0).getChildren().get(0);
            assertEquals(List.of("100", "2"), dual.getPayoffs().stream().map(p -> p.getValue()).toList());

            // a file without any node line: the import ends, cancelled, and saves nothing
            Files.writeString(dm, "no nodes here\n");
            DMImportOptions noNodes = new DMImportOptions(dm.toString());
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new ImportDMTreeJob(noNodes));
            assertEquals(0, Files.size(Path.of(noNodes.getNewFile().getLocation().toOSString())));
            Files.delete(dm);
            return null;
        }

        /** Runs the import job (which fails only at opening the saved file in the editor); the saved model. */
        private static TreeDocument importTree(DMImportOptions options) throws Exception {
            IllegalStateException noWorkbench = assertThrows(IllegalStateException.class, () -> new ImportDMTreeJob(options));
            assertEquals("Workbench has not been created yet.", noWorkbench.getMessage());
            TreeDiagramResource resource = Trex.load(options.getNewFile().getLocation().toOSString());
            return (TreeDocument) resource.getContents().get(0);
        }
    }
}
