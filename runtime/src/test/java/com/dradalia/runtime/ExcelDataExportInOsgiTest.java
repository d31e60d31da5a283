/*
 * Builds a small decision tree in code, saves it as a .trex file, reads it back through the export
 * wizard's own private reader, then drives ExcelWriter over the bundle's template to write an .xls
 * whose sheets the test reads back as cell text. Every Callable runs inside the transform.xls
 * bundle through WORKBENCH.runIn and hands a plain string back to the test thread. The second test
 * only opens the wizard's dialog with no editor open and checks the file name its first page
 * proposes.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.numbered;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.model.tree.transform.xls.Activator;
import com.dradalia.treeagepro.model.tree.transform.xls.ExportExcelDataWizard;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The model.tree.transform.xls bundle's model data to .xls inside OSGi: the export wizard reads the model file and
 * writes variables, tree structure, trackers, distributions and tables into a workbook made from its bundle's template,
 * as its export does once the workbench hands it the active editor's file; the cells are read back. The workbench runs
 * (the program in development mode), as the wizard asks it for the active editor.
 */
class ExcelDataExportInOsgiTest {

    /**
     * Shared by both tests; runIn loads the named Callable in the given bundle, runs it and
     * returns its result.
     */
    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void modelDataIsExportedToXls() throws Exception {
        String path = WORKBENCH.runIn("com.dradalia.treeagepro.model.tree.transform.xls", Export.class);
        try (Workbook wb = WorkbookFactory.create(new File(path), null, true)) {
            DataFormatter text = new DataFormatter();
            Sheet structure = wb.getSheet("Tree structure");
            StringBuilder rows = new StringBuilder();
            // Each row becomes its cells' formatted text, each followed by '|', then a newline, so
            // the expected block below matches whole rows in their sheet order.
            structure.forEach(r -> {
                r.forEach(c -> rows.append(text.formatCellValue(c)).append('|'));
                rows.append('\n');
            });
            // leaves before their parent, with probability and parent id
            String all = rows.toString();
            // Ids follow the build order from root to leaves (Treat? is Node1, Wait is Node5),
            // while each parent's row comes after its children's; Treat? and Wait carry no
            // probability, so their probability cell is empty.
            assertTrue(all.contains("""
                    TerminalNode|Node3|Cure|pCure|Node2|
                    TerminalNode|Node4|Fail|#|Node2|
                    ChanceNode|Node2|Surgery||Node1|
                    TerminalNode|Node5|Wait||Node1|
                    DecisionNode|Node1|Treat?|||
                    """), all);
            Sheet variables = wb.getSheet("Variables");
            // name, shown at nodes, definition at the root
            assertTrue(rowWith(variables, "pCure", text).startsWith("pCure|No|0.7|"), rowWith(variables, "pCure", text));
            Sheet table = wb.getSheet("Table tSurvival");
            assertTrue(rowWith(table, "tSurvival", text).startsWith("Table Name|tSurvival|"), rowWith(table, "tSurvival", text));
            // index and value of the table's second row
            assertTrue(rowWith(table, "0.8", text).endsWith("|2|0.8|"), rowWith(table, "0.8", text));
        }
        Files.delete(java.nio.file.Path.of(path));
    }

    @Test
    void theWizardOpensWithNoEditorOpen() throws Exception {
        // An empty string means the page proposed no name and creating the dialog did not throw; a
        // thrown exception would come back as its text instead.
        assertEquals("", WORKBENCH.runIn("com.dradalia.treeagepro.model.tree.transform.xls", NoEditor.class));
    }

    /** The wizard's dialog, as File > Export opens it, with every editor closed: the file name its page proposes, or the failure. */
    public static final class NoEditor implements Callable<String> {
        @Override
        public String call() {
            // A one-element array carries the result out of the syncExec lambda.
            String[] name = new String[1];
            var workbench = PlatformUI.getWorkbench();
            workbench.getDisplay().syncExec(() -> {
                var window = workbench.getWorkbenchWindows()[0];
                // Passing false closes without asking to save, so the wizard finds no active
                // editor.
                window.getActivePage().closeAllEditors(false);
                ExportExcelDataWizard wizard = new ExportExcelDataWizard();
                wizard.init(workbench, StructuredSelection.EMPTY);
                WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                try {
                    dialog.create();
                    name[0] = ((WizardNewFileCreationPage) wizard.getPages()[0]).getFileName();
                } catch (RuntimeException e) {
                    name[0] = e.toString();
                } finally {
                    // Closed in finally so no wizard shell is left open for the other test.
                    dialog.close();
                }
            });
            return name[0];
        }
    }

    /**
     * Scans rows in order, joins each row's cell texts with '|', and returns the first row with a
     * cell equal to value, or "" when none matches; for example cells pCure, No, 0.7 give
     * "pCure|No|0.7|".
     */
    static String rowWith(Sheet sheet, String value, DataFormatter text) {
        for (var r : sheet) {
            StringBuilder b = new StringBuilder();
            boolean found = false;
            for (var c : r) {
                String s = text.formatCellValue(c);
                // The flag only accumulates, so the loop still appends every cell of a matching
                // row.
                found |= s.equals(value);
                b.append(s).append('|');
            }
            if (found) {
                return b.toString();
            }
        }
        return "";
    }

    public static final class Export implements Callable<String> {
        @Override
        public String call() throws Exception {
            TreeFactory f = TreeFactory.eINSTANCE;
            TreeDocument doc = SemanticUtil.createEmptyDocument();
            TreeNode treat = node(doc, null, NodeType.DECISION_NODE, "Treat?", null);
            TreeNode surgery = node(doc, treat, NodeType.CHANCE_NODE, "Surgery", null);
            node(doc, surgery, NodeType.TERMINAL_NODE, "Cure", "pCure");
            node(doc, surgery, NodeType.TERMINAL_NODE, "Fail", "#");
            node(doc, treat, NodeType.TERMINAL_NODE, "Wait", null);
            numbered(doc);
            // pCure is defined at the root with 0.7, the definition the Variables sheet shows in
            // its third cell.
            SemanticUtil.defineVariable(treat, SemanticUtil.createVariable(doc, "pCure"), "0.7", null);
            Table table = f.createTable();
            table.setNameID("tSurvival");
            table.setColumnsCount(1);
            // Each pair is {index, value}; with one column each row holds one value, so the second
            // row gives index 2 and value 0.8.
            for (double[] r : new double[][] {{1, 0.9}, {2, 0.8}}) {
                TableRow row = f.createTableRow();
                row.setIndex(r[0]);
                row.getValues().add(r[1]);
                table.getRows().add(row);
            }
            doc.getTables().add(table);
            File model = File.createTempFile("model", ".trex");
            // Saved to disk because the wizard reads a file path, as it would the active editor's
            // file.
            Trex.save(doc, model.getPath());

            // the wizard's own reading of the editor's file, then its writing sequence (a wizard needs the UI thread's display)
            org.eclipse.swt.widgets.Display.getDefault();
            // openDocument is private, so it is reached by reflection and called with a null
            // progress monitor.
            Method open = ExportExcelDataWizard.class.getDeclaredMethod("openDocument", String.class, IProgressMonitor.class);
            open.setAccessible(true);
            TreeDocument document = (TreeDocument) open.invoke(new ExportExcelDataWizard(), model.getPath(), null);
            File xls = File.createTempFile("model", ".xls");
            // The template is opened from the bundle's own files with no path argument
            // substitution; try-with-resources closes the stream after the workbook is stored.
            try (InputStream template = FileLocator.openStream(Activator.getDefault().getBundle(), new Path("/templates/template.xls"), false)) {
                ExcelWriter w = new ExcelWriter(template, xls);
                w.writeVariables(document, null);
                w.writeTreeStructure(document);
                w.writeTrackers(document, null);
                w.writeDistributions(document);
                for (Table t : document.getTables()) {
                    w.writeTable(t);
                }
                // store comes after every write call, so the file holds all the written sheets.
                w.store();
            }
            // Only the .xls path leaves the method; the temporary model file is removed here.
            model.delete();
            return xls.getPath();
        }

        /**
         * A null parent makes the node a root of the document; a Probability is created only when
         * prob is given.
         */
        static TreeNode node(TreeDocument doc, TreeNode parent, NodeType type, String label, String prob) {
            TreeNode n = TreeFactory.eINSTANCE.createTreeNode();
            n.setNodeType(type);
            n.setLabel(label);
            if (prob != null) {
                n.setProb(TreeFactory.eINSTANCE.createProbability());
                n.getProb().setValue(prob);
            }
            if (parent == null) {
                doc.getRoots().add(n);
            } else {
                parent.getChildren().add(n);
            }
            return n;
        }
    }
}
