package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.report.BiLinksReportWriter;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.actions.BiLinksReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * 044's bi-links report command in the running program (development mode, under Xvfb), begun behind its licence
 * check. It reads the linked cells through LibreOffice (as SpreadsheetLinkInOsgiTest, at /usr/lib/libreoffice/program),
 * so it runs in a JVM of its own: beside ReportCommandsMoreInOsgiTest's jobs the JVM aborted at its exit.
 */
class ReportBiLinksInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void biLinksReportIsRefusedByTheLicenceAndBehindItListsTheLinkedCellsWithTheirValues() throws Exception {
        Path workbook = Files.createTempFile("links", ".ods");
        Files.copy(Path.of("../016_ooffice/src/test/resources/links.ods"), workbook, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("com.dradalia.ooffice.program", "/usr/lib/libreoffice/program");
        System.setProperty(Jobs.WORKBOOK, workbook.toString());
        try {
            WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Jobs.class);
        } finally {
            System.clearProperty(Jobs.WORKBOOK);
            Files.deleteIfExists(workbook);
        }
    }

    public static final class Jobs implements Callable<Void> {
        static final String WORKBOOK = "reportbilinks.workbook";

        /**
         * Dynamic links to 016's test workbook (B1 named Rate, 0.25, B2 = B1*2 named Doubled): output 1 reads Doubled
         * into y, the input pushes x into Rate. The bi-links report command is refused for this unlicensed install;
         * behind that check its parameters step reads each linked cell through the spreadsheet (output first), and the
         * report opens on them.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Void call() throws Exception {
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
            return null;
        }
    }
}
