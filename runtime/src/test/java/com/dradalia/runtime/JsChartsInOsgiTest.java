package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityThreeWayJSReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityTwoWayReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The JavaScript charts of 044's reports (d3 templates of 055 in the JavaFX web view) drawn in the running program
 * (development mode, under Xvfb) from what the analyses computed, read back from the page's SVG. The model: Treat
 * (chance: Cured 100 at pCure, Not cured 50) against Wait.
 */
class JsChartsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
    }

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Jobs.class);
    }

    @Test
    void twoWaySensitivityChartColoursEachGridCellByItsOptimalStrategy() throws Exception {
        run("twoWay");
    }

    @Test
    void threeWaySensitivityChartDrawsTheFirstSliceOfTheThirdVariable() throws Exception {
        run("threeWay");
    }

    /** The jobs, picked by the system property {@link #JOB}. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "jscharts.job";

        /** Each region's strategy and its grid point, sorted. */
        static final String REGIONS =
            "Array.from(document.querySelectorAll('rect.region')).map(r => r.dataset.strategy + ':' + r.dataset.var).sort().join('|')";

        @Override
        public Void call() throws Exception {
            ui(() -> page().closeAllEditors(false));
            switch (System.getProperty(JOB)) {
                case "twoWay" -> twoWay();
                case "threeWay" -> threeWay();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /** Treat against Wait, whose value is w (+ z). */
        static TreeDocument model(String wait) {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue(wait);
            variable(doc, "w", "60");
            variable(doc, "z", "0");
            return doc;
        }

        /**
         * 2-way sensitivity on pCure 0 to 1 and w 60 to 80 (2 intervals each), the highest value optimal: the iso chart's
         * cells are Treat's where 50 + 50 pCure beats w, else Wait's, with both strategies in the legend.
         */
        static void twoWay() throws Exception {
            openModel(model("w"), "TwoWayChart");
            IEditorPart editor = sensitivity(action(SensitivityTwoWayReportAction.class), new Object[][] {{"pCure", 0, 1}, {"w", 60, 80}});
            assertEquals(List.of("Treat:0.5,60", "Treat:0.5,70", "Treat:1,60", "Treat:1,70", "Treat:1,80",
                "Wait:0,60", "Wait:0,70", "Wait:0,80", "Wait:0.5,80"), chart(editor, REGIONS));
            assertEquals(List.of("Treat", "Wait"),
                chart(editor, "Array.from(document.querySelectorAll('.legend text')).map(t => t.textContent).join('|')"));
        }

        /**
         * 3-way sensitivity on pCure 0 to 1, w 60 to 80 (2 intervals each) and z 6 to 16 (1 interval), Wait worth w + z:
         * the chart starts on the slice z = 6, where Treat (50 + 50 pCure) beats only 66 at pCure 0.5.
         */
        static void threeWay() throws Exception {
            openModel(model("w + z"), "ThreeWayChart");
            IEditorPart editor = sensitivity(action(SensitivityThreeWayJSReportAction.class),
                new Object[][] {{"pCure", 0, 1}, {"w", 60, 80}, {"z", 6, 16}});
            assertEquals(List.of("Treat:0.5,60", "Treat:1,60", "Treat:1,70", "Treat:1,80",
                "Wait:0,60", "Wait:0,70", "Wait:0,80", "Wait:0.5,70", "Wait:0.5,80"), chart(editor, REGIONS));
        }

        /**
         * The sensitivity action run on the variables {name, low, high} as its setup dialog gives them (2 intervals, 1 for a
         * third), the highest value optimal; the report it opens.
         */
        static IEditorPart sensitivity(Object action, Object[][] variables) throws Exception {
            AnalysisReportEditorInput input = ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext");
            ReportParameters params = input.getReportParameters();
            for (int n = 0; n < variables.length; n++) {
                Map<String, Object> dimension = TestModels.Analyses.sensitivityRange(params, n, (String) variables[n][0],
                    ((Number) variables[n][1]).doubleValue(), ((Number) variables[n][2]).doubleValue(), n < 2 ? 2 : 1);
                params.putReportDesignParameter("variable_" + n, dimension);
            }
            params.putDataProviderParameter("optType", true);
            return opened(() -> runSensitivity(action, input));
        }
    }
}
