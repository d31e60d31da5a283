/*
 * Runs three report scenarios (two-way sensitivity, calibration and the model summary) inside the
 * workbench's ui.report bundle. Each test puts a job name in a system property and runs the nested
 * Jobs class through WorkbenchRuntime. Jobs.call closes all editors and dispatches on that name,
 * and @AfterEach clears the property. Each job builds a decision tree with TestModels, opens it,
 * and drives an action, view or dialog through reflective calls or synthetic SWT events. The jobs
 * wait by polling against deadlines, then read the results back from the chart's JavaScript state,
 * the calibration table, the report's NatTable or the PDF's page content.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.legal.ModelSummaryWizardAction;
import com.lowagie.text.pdf.PdfReader;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityTwoWayReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * More of the ui.report bundle's analysis commands in the running program (development mode, under Xvfb), begun behind
 * the licence check as ReportUiInOsgiTest begins them. The model: Treat (chance: Cured 100 at pCure, Not cured 50)
 * against Wait (w).
 */
class ReportCommandsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @AfterEach
    void clear() {
        // Clearing after each test, rather than inside run, also covers a runIn that throws.
        System.clearProperty(Jobs.JOB);
    }

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Jobs.class);
    }

    @Test
    void twoWaySensitivityReportShowsEachStrategysValueAtEachGridPoint() throws Exception {
        run("twoWay");
    }

    @Test
    void calibrationFitsTheInputToTheTargetInTheViewAndItsReport() throws Exception {
        run("calibration");
    }

    @Test
    void modelSummaryIsWrittenAsAPdfWithTheDescriptionAndBranchComments() throws Exception {
        run("summary");
    }

    /** The jobs, picked by the system property {@link #JOB}. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "reportcommands.job";

        @Override
        public Void call() throws Exception {
            // Closing without saving prompts nothing and leaves the page empty before the job
            // opens its model.
            ui(() -> page().closeAllEditors(false));
            switch (System.getProperty(JOB)) {
                case "twoWay" -> twoWay();
                case "calibration" -> calibration();
                case "summary" -> summary();
                // An unknown job name fails at once rather than passing with nothing run.
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /**
         * 2-way sensitivity on pCure 0 to 1 and w 50 to 70, 2 intervals each, as its setup dialog gives them: the report
         * (its JavaScript iso chart) holds at each grid point (in any order) Treat's 50 + 50 pCure and Wait's w.
         */
        static void twoWay() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            // Child 1 is Wait: its first payoff becomes w, so Wait's value follows w while Treat's
            // follows pCure.
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "w", "60");
            openModel(doc, "TwoWay");
            Object action = action(SensitivityTwoWayReportAction.class);
            // The method is looked up on the one-way action class, from which the two-way action
            // inherits it.
            AnalysisReportEditorInput input = ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext");
            // Low 0, high 1 and 2 intervals give pCure 0, 0.5 and 1; with w at 50, 60 and 70 the
            // grid has 9 points.
            range(input.getReportParameters(), 0, "pCure", 0, 1, 2);
            range(input.getReportParameters(), 1, "w", 50, 70, 2);
            IEditorPart editor = opened(() -> runSensitivity(action, input));
            // Each entry is "pCure,w:Treat,Wait": at pCure 0.5 and w 60, Treat is 50 + 50 × 0.5 =
            // 75, giving "0.5,60:75,60". The JavaScript sorts the strings, so the order of the
            // chart's points does not matter.
            assertEquals(List.of("0,50:50,50", "0,60:50,60", "0,70:50,70", "0.5,50:75,50", "0.5,60:75,60", "0.5,70:75,70",
                "1,50:100,50", "1,60:100,60", "1,70:100,70"),
                chart(editor, "chartObject.state.secondaryData.map(p => p.var.join(',') + ':' + p.vals.join(',')).sort().join('|')"));
        }

        /**
         * Calibration (Nelder-Mead, cohort) of pCure in 0..1 from 0.3 so that Treat's value (50 + 50 pCure) meets the
         * target 80, set up in the model's calibration set and run from the calibration view of the tree editor: its
         * results table's best iteration, and the text report it opens, give pCure 0.6 with a fit of 0.
         */
        static void calibration() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            CalibrationSet set = TreeFactory.eINSTANCE.createCalibrationSet();
            // Cohort analysis, minimised by Nelder-Mead, with at most 500 calculations and
            // relative and absolute thresholds of 1E-10.
            set.getCalibrationParameter().putAll(Map.of("analysisType", "Cohort", "alg", "Nelder-Mead", "goalType", "min",
                "max_calc", "500", "rel_thresh", "1E-10", "abs_thresh", "1E-10", "gofType", "0"));
            CalibrationInput input = TreeFactory.eINSTANCE.createCalibrationInput();
            input.setVariable("pCure");
            input.setEnabled(true);
            // The search starts at 0.3 with a first step of 0.1 and stays within 0 to 1.
            input.setInitialValue("0.3");
            input.setInitialStep("0.1");
            input.setLowerBound("0");
            input.setUpperBound("1");
            set.getInputs().add(input);
            CalibrationTarget target = TreeFactory.eINSTANCE.createCalibrationTarget();
            target.setName("Payoff1");
            // Strategy index 0 is Treat, so the target 80 is met when 50 + 50 pCure = 80, that is
            // pCure = 0.6 with a fit of 0.
            target.setStrategyIndex(0);
            target.setTargetValue("80");
            target.setWeigth("1");
            target.setEnabled(true);
            target.setType("Cohort");
            set.getTargets().add(target);
            doc.getCalibrationSets().add(set);
            openModel(doc, "Calibration");

            IViewPart view = ui(() -> page().showView("com.dradalia.treeagepro.ui.views.Calibration"));
            // the Run button's step (the view disables its tabs for this unlicensed install)
            ui(() -> {
                // runCalibration is private and is called reflectively, on the UI thread, because
                // the view's Run control is not usable in this install.
                Object calibrationPage = ((PageBookView) view).getCurrentPage();
                java.lang.reflect.Method run = calibrationPage.getClass().getDeclaredMethod("runCalibration");
                run.setAccessible(true);
                return run.invoke(calibrationPage);
            });
            Composite control = ui(() -> (Composite) ((PageBookView) view).getCurrentPage().getControl());
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
            // The "Use inputs in model" button becomes enabled once the run is done; it is polled
            // every 200 ms for up to two minutes.
            while (!ui(() -> button(control, "Use inputs in model").getEnabled())) {
                assertTrue(System.currentTimeMillis() < end, "calibration not finished");
                Thread.sleep(200);
            }
            // The first list holds the column headers; each following list holds one table item's
            // cells, in column order.
            List<List<String>> rows = ui(() -> {
                Table table = find(control, Table.class);
                List<List<String>> result = new ArrayList<>();
                result.add(Arrays.stream(table.getColumns()).map(TableColumn::getText).toList());
                for (TableItem item : table.getItems()) {
                    result.add(IntStream.range(0, table.getColumnCount()).mapToObj(item::getText).toList());
                }
                return result;
            });
            assertEquals(List.of("Iteration", "pCure", "Goodness of Fit", "Payoff1_1(diff)"), rows.get(0).subList(0, 4));
            // The header row is skipped and the row with the smallest goodness of fit (column 2)
            // is taken as the best iteration.
            List<String> best = rows.stream().skip(1).min(Comparator.comparingDouble(r -> Double.parseDouble(r.get(2)))).get();
            assertEquals(0.6, Double.parseDouble(best.get(1)), 1e-4);
            assertEquals(0, Double.parseDouble(best.get(2)), 1e-6);

            IEditorPart report = opened(() -> ui(() -> {
                button(control, " Open Text Report ").notifyListeners(SWT.Selection, new Event());
                return null;
            }));
            List<List<String>> shown = natTable(report);
            // The pCure column may be headed in upper or lower case, so both spellings are tried.
            int p = shown.get(0).indexOf("PCURE") >= 0 ? shown.get(0).indexOf("PCURE") : shown.get(0).indexOf("pCure");
            int gof = shown.get(0).indexOf(shown.get(0).stream().filter(h -> h.equalsIgnoreCase("GoodnessOfFit")).findFirst().orElse(""));
            // Both indexes must be above 0, which also rejects a header that was not found.
            assertTrue(p > 0 && gof > 0, shown.get(0)::toString);
            List<String> bestShown = shown.stream().skip(1).min(Comparator.comparingDouble(r -> Double.parseDouble(r.get(gof)))).get();
            assertEquals(0.6, Double.parseDouble(bestShown.get(p)), 1e-4);
        }

        /**
         * The model-summary command behind its licence check (its action's run): in its dialog the model image pages
         * are left out and the branch comments of Treat are added to the model description; the PDF it writes (the
         * save location typed in the file dialog) holds the description, the branch labels and their comments.
         */
        static void summary() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            doc.setDescription("<p>Treat or wait</p>");
            // Treat is child 0; its children 0 and 1 are Cured and Not cured.
            doc.getActiveRootNode().getChildren().get(0).getChildren().get(0).setComment("<p>Healed</p>");
            doc.getActiveRootNode().getChildren().get(0).getChildren().get(1).setComment("<p>Still ill</p>");
            openModel(doc, "Summary");
            Object action = action(ModelSummaryWizardAction.class);
            Display display = PlatformUI.getWorkbench().getDisplay();
            // The dialog opens modally on the UI thread, so the action runs asynchronously while
            // this thread waits for the shell.
            display.asyncExec(() -> {
                try {
                    // The cast passes null as a single argument rather than as a null varargs
                    // array.
                    ReportSteps.call(action, ModelSummaryWizardAction.class, "doRun", (Object) null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Shell dialog = shell("Save Model Summary");
            ui(() -> {
                // The two model image pages are unchecked so the PDF holds only the text pages.
                for (String page : List.of("Model image", "Rolled back model image")) {
                    button(dialog, page).setSelection(false);
                }
                // This check box, labelled with Treat's branches, adds their comments to the model
                // description.
                button(dialog, "1) Cured 2) Not cured").setSelection(true);
                // OK is pressed asynchronously because it leads to the native save dialog; this
                // lets the ui block return first.
                display.asyncExec(() -> button(dialog, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event()));
                return null;
            });
            // the (native) save dialog offers the model's name in its folder: accepted with Enter
            Path folder = Path.of(ResourcesPlugin.getWorkspace().getRoot().getProject("Models").getLocation().toString());
            Path pdf = folder.resolve("Summary.pdf");
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            Robot robot = new Robot();
            // The native save dialog is not an SWT widget, so Enter is sent through java.awt.Robot
            // every 2 s until a non-empty PDF appears, or the one-minute deadline passes.
            while (!Files.exists(pdf) || Files.size(pdf) == 0) {
                assertTrue(System.currentTimeMillis() < end, "no PDF written");
                Thread.sleep(2000);
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            }
            // A half-second pause before reading, since a non-empty file may still be growing.
            Thread.sleep(500);
            byte[] bytes = Files.readAllBytes(pdf);
            assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.ISO_8859_1));
            PdfReader reader = new PdfReader(bytes);
            StringBuilder text = new StringBuilder();
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                // Raw page content streams hold shown text as literal strings in parentheses,
                // hence the "(" + shown + ")" search below; ISO-8859-1 maps each byte to one
                // character.
                text.append(new String(reader.getPageContent(i), StandardCharsets.ISO_8859_1));
            }
            for (String shown : List.of("Model Description", "Treat or wait", "Cured", "Healed", "Not cured", "Still ill")) {
                assertTrue(text.indexOf("(" + shown + ")") >= 0, shown + " not in " + text);
            }
        }




        /** Dimension n as the sensitivity setup dialog hands it on: in both parameter maps. */
        static void range(ReportParameters params, int n, String variable, double low, double high, int intervals) {
            // sensitivityRange puts the range into one parameter map; the same map then goes into
            // the design parameters as "variable_" + n, for example "variable_0".
            Map<String, Object> dimension = TestModels.Analyses.sensitivityRange(params, n, variable, low, high, intervals);
            params.putReportDesignParameter("variable_" + n, dimension);
        }
    }
}
