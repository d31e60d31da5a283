package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.report.BiLinksReportWriter;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.report.actions.BiLinksReportAction;
import com.dradalia.treeagepro.ui.report.actions.EditDesignatedAnalysesAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ui.report bundle's commands whose windows hold an SWT browser (the bi-links report, the rich text of the web
 * sharing options), in the running program (development mode, under Xvfb), begun behind their licence checks. They run
 * in a JVM apart from ReportCommandsMoreInOsgiTest's JavaFX charts: with both browsers in one JVM it aborted at its
 * exit. The bi-links report reads the linked cells through LibreOffice (as SpreadsheetLinkInOsgiTest, at
 * /usr/lib/libreoffice/program).
 */
class ReportCommandsBrowserInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void biLinksReportIsRefusedByTheLicenceAndBehindItListsTheLinkedCellsWithTheirValues() throws Exception {
        Path workbook = Files.createTempFile("links", ".ods");
        Files.copy(Path.of("../com.dradalia.treeagepro.dlink.ooffice/src/test/resources/links.ods"), workbook, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("com.dradalia.ooffice.program", "/usr/lib/libreoffice/program");
        System.setProperty(Jobs.WORKBOOK, workbook.toString());
        try {
            run("biLinks");
        } finally {
            System.clearProperty(Jobs.WORKBOOK);
            Files.deleteIfExists(workbook);
        }
    }

    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
    }

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Jobs.class);
    }

    @Test
    void webSharingOptionsMarkTheVariablesEditableOnTheWebAndAddTheDesignatedAnalyses() throws Exception {
        run("webSharing");
    }

    /** The jobs, picked by the system property {@link #JOB}. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "reportcommandsbrowser.job";
        static final String WORKBOOK = "reportcommandsbrowser.workbook";

        @Override
        public Void call() throws Exception {
            ui(() -> page().closeAllEditors(false));
            switch (System.getProperty(JOB)) {
                case "biLinks" -> biLinks();
                case "webSharing" -> webSharing();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /**
         * The web sharing command (its action's run) on a model with pCure and w: in its options dialog the variables'
         * Select All, Add analysis (the first kind the model allows: rankings) and Save & Close mark both variables as
         * editable on the web and add the rankings to the model's designated analyses.
         */
        static void webSharing() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "w", "60");
            openModel(doc, "WebSharing");
            assertFalse(SemanticUtil.canEditOnWeb(doc.getVariables().get(0)));
            Object action = action(EditDesignatedAnalysesAction.class);
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> ((IAction) action).run());
            Shell dialog = shell("Web Sharing Options");
            ui(() -> {
                button(dialog, " Select All ").notifyListeners(SWT.Selection, new Event());
                button(dialog, "Add analysis").notifyListeners(SWT.Selection, new Event());
                PlatformUI.getWorkbench().getDisplay().asyncExec(
                    () -> button(dialog, "Save && Close").notifyListeners(SWT.Selection, new Event()));
                return null;
            });
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (!ui(dialog::isDisposed)) {
                assertTrue(System.currentTimeMillis() < end, "dialog not closed");
                Thread.sleep(200);
            }
            TreeDocument saved = ui(() -> (TreeDocument) ((TreeDiagramEditor) page().getActiveEditor()).getDiagram().getElement());
            for (Variable v : saved.getVariables()) {
                assertTrue(SemanticUtil.canEditOnWeb(v), v.getNameID());
            }
            assertTrue(saved.getDesignatedAnalyses().stream().anyMatch(a -> a.getId().equals("ranks") && a.getTitle().equals("Rankings")),
                () -> saved.getDesignatedAnalyses().stream().map(a -> a.getId()).toList().toString());
        }


        /**
         * Dynamic links to the dlink.ooffice bundle's test workbook (B1 named Rate, 0.25, B2 = B1*2 named Doubled):
         * output 1 reads Doubled into y, the input pushes x into Rate. The bi-links report command is refused for this
         * unlicensed install; behind that check its parameters step reads each linked cell through the spreadsheet
         * (output first), and the report opens on them.
         */
        @SuppressWarnings("unchecked")
        static void biLinks() throws Exception {
            TreeDocument doc = decisionTree("x");
            variable(doc, "x", "0.3");
            variable(doc, "y", "Bilink(1)");
            DynamicLinkPrefs prefs = new DynamicLinkPrefs(doc.getActivePreferencesSet());
            prefs.getLinkOutputs().add(new DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet(1, "Doubled", "twice the rate"));
            prefs.getLinkInputs().add(new DynamicLinkPrefs.DynamicLinkInputToSpreadsheet("x", "Rate", "rate"));
            prefs.setFile(System.getProperty(WORKBOOK));
            prefs.saveItems();
            openModel(doc, "BiLinks");
            Object action = action(BiLinksReportAction.class);
            InvocationTargetException refused = assertThrows(InvocationTargetException.class,
                () -> ReportSteps.call(action, AbstractReportAction.class, "doRun", new NullProgressMonitor()));
            assertEquals("The license does not support analysis.", refused.getCause().getMessage());
            try {
                IReportContextEditorInput<?> input = ReportSteps.call(action, BiLinksReportAction.class, "getReportDataContext");
                assertTrue((Boolean) ReportSteps.call(action, BiLinksReportAction.class, "setReportParameters", input));
                List<BiLinksReportWriter.BiLinkBean> beans = (List<BiLinksReportWriter.BiLinkBean>) input.getReportParameters()
                    .getDataProviderParameters().get(BiLinksReportWriter.BILINK_BEANS);
                assertEquals(List.of("OUTPUT Doubled y 0.5", "INPUT Rate x 0.25"), beans.stream()
                    .map(b -> b.type() + " " + b.excelCell() + " " + b.variable() + " " + b.value()).toList());
                IEditorPart editor = opened(() -> ReportSteps.call(action, AbstractReportAction.class, "openReport", input));
                assertEquals("bilinks-html", ((AnalysisReportEditorInput) editor.getEditorInput()).getReportId());
            } finally {
                ui(() -> page().closeAllEditors(false));
                DynamicLinksProviderFactory.getDynamicLinksProvider().quitApplication();
            }
        }


    }
}
