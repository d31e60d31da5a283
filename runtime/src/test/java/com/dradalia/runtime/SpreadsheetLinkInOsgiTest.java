package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The dlink.ooffice bundle: a model formula reads a linked workbook cell through the api bundle's link functions; the
 * provider for .ods workbooks, and in this system's runtime (config.ini leaves out the macOS and Windows modules) for
 * Excel workbooks too, comes from the dlink extension point and drives the real office suite (soffice in
 * /usr/lib/libreoffice/program, on a display: xvfb-run). The workbook is the dlink.ooffice bundle's test workbook, or
 * the same as .xlsx: B1 named Rate, B2 = B1*2 named Doubled.
 */
class SpreadsheetLinkInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void formulaReadsTheLinkedCellAfterPushingItsInput() throws Exception {
        Path workbook = Files.createTempFile("links", ".ods");
        Files.copy(Path.of("../com.dradalia.treeagepro.dlink.ooffice/src/test/resources/links.ods"), workbook,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        readThroughLink(workbook);
    }

    @Test
    void formulaReadsALinkedExcelWorkbookThroughTheOfficeSuite() throws Exception {
        Path workbook = Files.createTempFile("links", ".xlsx");
        TestModels.Workbooks.links(workbook);
        readThroughLink(workbook);
    }

    private static void readThroughLink(Path workbook) throws Exception {
        System.setProperty("com.dradalia.ooffice.program", "/usr/lib/libreoffice/program");
        System.setProperty(Formula.WORKBOOK, workbook.toString());
        try {
            OSGI.runIn("com.dradalia.treeagepro.api", Formula.class);
        } finally {
            System.clearProperty(Formula.WORKBOOK);
            Files.deleteIfExists(workbook);
        }
    }

    public static final class Formula implements Callable<Void> {
        static final String WORKBOOK = "dlink.test.workbook";

        @Override
        public Void call() throws Exception {
            TreeFactory f = TreeFactory.eINSTANCE;
            TreeNode root = f.createTreeNode();
            root.setNodeType(NodeType.CHANCE_NODE);
            TreeDocument doc = SemanticUtil.createDocument(root);
            Variable x = f.createVariable();
            x.setNameID("x");
            doc.getVariables().add(x);
            VariableDefinition d = f.createVariableDefinition();
            d.setVariable("x");
            d.setValue("0.3");
            root.getDefinitions().add(d);

            // link 1 reads Doubled; the input pushes x into Rate first
            DynamicLinkPrefs prefs = new DynamicLinkPrefs(doc.getActivePreferencesSet());
            prefs.getLinkOutputs().add(new DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet(1, "Doubled", "twice the rate"));
            prefs.getLinkInputs().add(new DynamicLinkPrefs.DynamicLinkInputToSpreadsheet("x", "Rate", "rate"));
            prefs.setFile(System.getProperty(WORKBOOK));
            prefs.saveItems();

            ParserIdentifierTables tables = new ParserIdentifierTables(null, TreePreferencesRegistry.getTreePreferences(doc), null);
            tables.setupValueTables(doc);
            try {
                Object value = Evaluator.create(root, new NumericFormatting(new RegionalSettings(Locale.US)))
                        .evaluate("Bilink(1)", tables, null, null);
                assertEquals(0.6, ((Number) value).doubleValue(), 1e-12);
                assertEquals(0.6, ((Number) Evaluator.create(root, new NumericFormatting(new RegionalSettings(Locale.US)))
                        .evaluate("BilinkName(\"Doubled\")", tables, null, null)).doubleValue(), 1e-12);
            } finally {
                tables.getDynamicLinks().getDlinkProvider().quitApplication();
            }
            return null;
        }
    }
}
