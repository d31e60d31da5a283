package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.markovModel;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.ui.dialogs.IFileDialog;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.TreeModelExcelWriter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The core.ui bundle's shared UI inside OSGi: licence-mode gates, the model-to-Excel workbook and the file dialogs'
 * filter groups.
 */
class CoreUiInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    private static final String CORE_UI = "com.dradalia.treeagepro.core.ui";

    @Test
    void licenceModeGatesRefuseForAnUnlicensedInstall() throws Exception {
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty("com.dradalia.allowLSLocationOverride", "true");
            System.setProperty("com.dradalia.LSLocation", service.url());
            OSGI.runIn(CORE_UI, Gates.class);
        }
    }

    @Test
    void fileDialogFilterGroupsListTheContentTypesExtensions() throws Exception {
        OSGI.runIn(CORE_UI, Filters.class);
    }

    /**
     * The Markov cohort model rebuilt in cells: the workbook (from the bundle's template) holds the inputs, the
     * analysis' result and a detail sheet whose formulas, evaluated, give the same value as the roll-back.
     * As the ui bundle's conversion action joins them: the model and its expected value, evaluator and identifier
     * tables come from the analysis bundle (run in it), the writer runs in the core.ui bundle; the workbook is read
     * back here.
     */
    @Test
    void markovModelToExcelWorkbookHoldsTheCohortInFormulas() throws Exception {
        System.getProperties().put(MarkovToExcel.MODEL, OSGI.runIn("com.dradalia.treeagepro.analysis", MarkovModel.class));
        String path;
        try {
            path = OSGI.runIn(CORE_UI, MarkovToExcel.class);
        } finally {
            System.getProperties().remove(MarkovToExcel.MODEL);
        }
        try (Workbook wb = WorkbookFactory.create(new File(path), null, true)) {
            FormulaEvaluator cells = wb.getCreationHelper().createFormulaEvaluator();
            // the model's result is a formula over the cohort calculations, and gives the roll-back's 1.71 (0.9 + 0.81)
            Cell result = wb.getSheet(TreeModelExcelWriter.SHEET_INPUT).getRow(13).getCell(5);
            assertEquals(CellType.FORMULA, result.getCellType());
            assertEquals(1.71, cells.evaluate(result).getNumberValue(), 1e-12);
            assertEquals(1.71, wb.getSheet(TreeModelExcelWriter.SHEET_ORIGINAL).getRow(13).getCell(6).getNumericCellValue(), 1e-12);
            // one detail sheet per state: the Dead cohort share after 3 cycles is 1 - 0.9^3
            Sheet dead = wb.getSheet("2.  State Details");
            assertEquals("Dead", dead.getRow(0).getCell(2).getStringCellValue());
            assertEquals(0.271, cells.evaluate(dead.getRow(10).getCell(1)).getNumberValue(), 1e-12);
        } finally {
            Files.delete(java.nio.file.Path.of(path));
        }
    }

    public static final class Gates implements Callable<Void> {
        @Override
        public Void call() {
            assertTrue(LicenseModeUtil.isDemoMode());
            assertFalse(LicenseModeUtil.canEdit());
            assertFalse(LicenseModeUtil.isSaveAllowed(false));
            assertFalse(LicenseModeUtil.isPrintAllowed(false));
            assertFalse(LicenseModeUtil.isActiveMaintenanceOrAnnual(false));
            return null;
        }
    }

    public static final class Filters implements Callable<Void> {
        @Override
        public Void call() {
            Map<String, String[]> set = new HashMap<>();
            IFileDialog dialog = (IFileDialog) Proxy.newProxyInstance(IFileDialog.class.getClassLoader(),
                    new Class<?>[] {IFileDialog.class}, (proxy, method, args) -> {
                        set.put(method.getName(), (String[]) args[0]);
                        return null;
                    });
            // the group of the extension to use comes first, an unknown content type adds nothing, "All Files" stays last
            FileDialogs.setFilters(dialog, true, "tblx",
                    FileDialogs.createFilterGroup("Models", "com.dradalia.tree", "com.dradalia.200x.tree"),
                    FileDialogs.createFilterGroup(null, "no.such.type", "com.dradalia.tables"),
                    FileDialogs.createFilterGroup("Nothing", "no.such.type"));
            assertArrayEquals(new String[] {"Tables (*.tblx)", "Models (*.trex; *.tre)", "All Files (*.*)"},
                    set.get("setFilterNames"));
            assertArrayEquals(new String[] {"*.tblx;*.TBLX", "*.trex;*.TREX;*.tre;*.TRE", "*.*"},
                    set.get("setFilterExtensions"));
            // a save path gets the first extension of the content type unless it has one of them
            assertEquals(new Path("/m/model.txt.trex"), FileDialogs.checkExtension(new Path("/m/model.txt"), "com.dradalia.tree"));
            assertEquals(new Path("/m/model.TRE"),
                    FileDialogs.checkExtension(new Path("/m/model.TRE"), "com.dradalia.tree", "com.dradalia.200x.tree"));
            return null;
        }
    }

    /**
     * The model written to Excel: {document, expected value, evaluator, identifier tables}, as the ui bundle's action
     * gets them.
     */
    public static final class MarkovToExcel implements Callable<String> {
        static final String MODEL = "coreui.test.model";

        @Override
        @SuppressWarnings("unchecked")
        public String call() throws Exception {
            Object[] model = (Object[]) System.getProperties().get(MODEL);
            TreeNode cohort = ((TreeDocument) model[0]).getActiveRootNode();
            Function<String, Object> evaluator = (Function<String, Object>) model[2];
            Function<TreeNode, ParserIdentifierTables> tables = (Function<TreeNode, ParserIdentifierTables>) model[3];
            ExcelHelper helper = new ExcelHelper(cohort, new ArrayDeque<>(), evaluator::apply, tables::apply);
            helper.setEvMap(Map.of(cohort.getNameID(), Map.of(1, (Double) model[1])));
            helper.convert();
            File file = File.createTempFile("TreeModel", ".xlsm");
            TreeModelExcelWriter writer = new TreeModelExcelWriter(helper, file, null, "cohort.trex", null);
            writer.writeModel();
            writer.store();
            return file.getPath();
        }
    }

    /** Everyone starts Well; each cycle 10% die; Well earns 1 per cycle; the cohort stops at stage 3. */
    public static final class MarkovModel implements Callable<Object[]> {
        @Override
        public Object[] call() throws Exception {
            TreeDocument doc = markovModel("3");

            // as the conversion action does: the strategy's expected value, an evaluator and identifier tables
            AnalysisNode root = TreeDocumentProxy.getAdapter(doc).getRootAnalysisNode();
            AnalysisBase.CalcRequirements req = root.setCalcReq(null);
            root.calcSubtreeEVs(req);
            assertFalse(req.isError());
            Function<String, Object> evaluator = e -> new NodeEvaluator(root).evaluate(e);
            Function<TreeNode, ParserIdentifierTables> tables = node -> {
                try {
                    return TreeNodeProxyUtilities.newIdentifierTables(node);
                } catch (Exception e) {
                    return null;
                }
            };
            return new Object[] {doc, root.getEVStore().getEV(), evaluator, tables};
        }
    }
}
