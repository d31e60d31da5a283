package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityThreeWayJSReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityTwoWayReportAction;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionFactory;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.actions.ReportProbDistHistAction;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.MCCEChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.ScatterSeriesFormatController;
import com.dradalia.treeagepro.ui.reports.montecarlo.dashboard.MonteCarloPDFGraph;
import com.dradalia.treeagepro.ui.reports.probdist.HistogramSettings;
import com.dradalia.treeagepro.ui.reports.probdist.HistogramSettingsController;
import com.dradalia.treeagepro.ui.reports.probdist.ProbDistHistogramJSConfig;
import com.dradalia.treeagepro.ui.reports.viewers.HistogramFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.ScatterSeriesFormatContributor;
import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.util.Pair;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The JavaScript charts of the ui.report bundle's reports (d3 templates of the d3js bundle in the JavaFX web view)
 * drawn in the running program (development mode, under Xvfb) from what the analyses computed, read back from the
 * page's SVG. The model: Treat (chance: Cured 100 at pCure, Not cured 50) against Wait.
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
    void oneWaySensitivityChartMarksTheThresholdWhereTheOptimalStrategyChanges() throws Exception {
        run("oneWay");
    }

    @Test
    void monteCarloDistributionHistogramDrawsTheTrialsValuesAsBars() throws Exception {
        run("distribution");
    }

    @Test
    void probabilityDistributionChartDrawsEachOutcomesProbabilityAsABar() throws Exception {
        run("probDist");
    }

    @Test
    void twoWaySensitivityChartIsSavedAsAnImageOfItsRegions() throws Exception {
        run("twoWayImage");
    }

    @Test
    void aChartBesideTheLaunchPadsBrowserOutlivesBothWebEnginesCollecting() throws Exception {
        run("bothEngines");
    }

    @Test
    void threeWaySensitivityChartDrawsTheFirstSliceOfTheThirdVariable() throws Exception {
        run("threeWay");
    }

    @Test
    void twoWaySensitivityChartTakesTheSeriesNamesAndVisibilitySavedInItsParameters() throws Exception {
        run("savedSeries");
    }

    @Test
    void dashboardGraphOpenedWithThePredictionIntervalHiddenDisablesItsConfidenceLevel() throws Exception {
        run("intervalsHidden");
    }

    @Test
    void dashboardGraphTakesEachStrategysDynamicTrialsUpToItsOwnCount() throws Exception {
        run("dynamicTrials");
    }

    @Test
    void histogramOptionsKeepANumberOfBarsAboveAHundred() throws Exception {
        run("manyBars");
    }

    @Test
    void scatterSeriesOptionsTakeAChartWithNoSeries() throws Exception {
        run("noSeries");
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
                case "savedSeries" -> savedSeries();
                case "intervalsHidden" -> intervalsHidden();
                case "oneWay" -> oneWay();
                case "distribution" -> distribution();
                case "probDist" -> probDist();
                case "twoWayImage" -> twoWayImage();
                case "bothEngines" -> bothEngines();
                case "dynamicTrials" -> dynamicTrials();
                case "manyBars" -> manyBars();
                case "noSeries" -> noSeries();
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
         * The 2-way chart of {@link #twoWay} saved as an image (PNG, 400 by 300) as the save and copy commands ask the report
         * for it: the regions' colours, Wait's at pCure 0 (left), Treat's at pCure 1 (right), both rows alike.
         */
        static void twoWayImage() throws Exception {
            openModel(model("w"), "TwoWayImage");
            IEditorPart editor = sensitivity(action(SensitivityTwoWayReportAction.class), new Object[][] {{"pCure", 0, 1}, {"w", 60, 80}});
            List<String> colours = chart(editor, "['Treat', 'Wait'].map(s => document.querySelector(`rect.region[data-strategy=${s}]`).getAttribute('fill')).join('|')");
            CompletableFuture<byte[]> png = new CompletableFuture<>();
            ui(() -> {
                JSChartReportViewer<?> viewer = field(editor, "reportViewer");
                viewer.saveToImageAsync(field(editor, "reportHelper"), 400, 300, new Pair<>(1.0, 1.0), (bytes, format) -> png.complete(bytes));
                return null;
            });
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.get(1, TimeUnit.MINUTES)));
            int w = image.getWidth(), h = image.getHeight();
            List<String> corners = List.of(image.getRGB(1, h - 2), image.getRGB(w - 2, h - 2), image.getRGB(1, 1), image.getRGB(w - 2, 1)).stream()
                .map(rgb -> "rgb(" + (rgb >> 16 & 255) + ", " + (rgb >> 8 & 255) + ", " + (rgb & 255) + ")").toList();
            assertEquals(List.of(colours.get(1), colours.get(0), colours.get(1), colours.get(0)), corners.stream()
                .map(c -> colours.stream().filter(k -> k.replace(" ", "").equals(c.replace(" ", ""))).findFirst().orElse(c)).toList());
        }

        /**
         * The 2-way chart of {@link #twoWay} beside the launch pad's welcome page (the SWT browser): both web engines make
         * garbage and collect it, each stopping its threads with its own signal, and the program lives on.
         */
        static void bothEngines() throws Exception {
            openModel(model("w"), "BothEngines");
            IEditorPart editor = sensitivity(action(SensitivityTwoWayReportAction.class), new Object[][] {{"pCure", 0, 1}, {"w", 60, 80}});
            Browser welcome = ui(() -> findAll(editor.getSite().getShell(), Browser.class).get(0));
            for (int i = 0; i < 300; i++) {
                ui(() -> welcome.evaluate("var q = []; for (var i = 0; i < 2000; i++) q.push('x' + i); return q;"));
                assertEquals(List.of("20000"), chart(editor, "var y = []; for (var i = 0; i < 20000; i++) y.push({b: i}); y.length"));
            }
        }

        @SuppressWarnings("unchecked")
        static <T> T field(Object owner, String name) throws Exception {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        }

        /**
         * 3-way sensitivity on pCure 0 to 1, w 60 to 80 (2 intervals each) and z 6 to 16 (1 interval), Wait worth w + z:
         * the chart starts on the slice z = 6, where Treat (50 + 50 pCure) beats only 66 at pCure 0.5, and steps on to z = 16.
         */
        static void threeWay() throws Exception {
            openModel(model("w + z"), "ThreeWayChart");
            IEditorPart editor = sensitivity(action(SensitivityThreeWayJSReportAction.class),
                new Object[][] {{"pCure", 0, 1}, {"w", 60, 80}, {"z", 6, 16}});
            List<String> first = List.of("Treat:0.5,60", "Treat:1,60", "Treat:1,70", "Treat:1,80",
                "Wait:0,60", "Wait:0,70", "Wait:0,80", "Wait:0.5,70", "Wait:0.5,80");
            assertEquals(first, chart(editor, REGIONS));
            // its z stepper moved on to z = 16: Wait (76 and up) beats Treat but at pCure 1
            ui(() -> {
                Scale z = findAll(editor.getSite().getShell(), Scale.class).stream().filter(Scale::isVisible).findFirst().orElseThrow();
                z.setSelection(1);
                z.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            List<String> next;
            while ((next = chart(editor, REGIONS)).equals(first)) {
                assertTrue(System.currentTimeMillis() < end, "the chart stays on z = 6");
                Thread.sleep(200);
            }
            assertEquals(List.of("Treat:1,60", "Treat:1,70", "Treat:1,80", "Wait:0,60", "Wait:0,70", "Wait:0,80", "Wait:0.5,60",
                "Wait:0.5,70", "Wait:0.5,80"), next);
        }

        /**
         * 1-way sensitivity on pCure 0 to 1 (4 intervals), Wait worth 60: the chart marks the threshold pCure 0.2, where Treat
         * (50 + 50 pCure) meets Wait.
         */
        static void oneWay() throws Exception {
            openModel(model("60"), "OneWayChart");
            Object action = action(SensitivityOneWayReportAction.class);
            AnalysisReportEditorInput input = ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext");
            ReportParameters params = input.getReportParameters();
            TestModels.Analyses.sensitivityRange(params, 0, "pCure", 0, 1, 4);
            // as the dialog gives it: in both maps
            params.putDataProviderParameter("variableId", "pCure");
            params.putReportDesignParameter("variableId", "pCure");
            IEditorPart dashboard = opened(() -> runSensitivity(action, input));
            IEditorPart editor = throughDialog(() -> findAll(dashboard.getSite().getShell(), Button.class).stream()
                .filter(b -> b.getText().startsWith("Open Graph")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event()));
            assertEquals(List.of("0.2"), chart(editor, "Array.from(document.querySelectorAll('.threshold')).map(t => (+t.dataset.value).toFixed(4).replace(/0+$/, '')).join('|')"));
        }

        /**
         * Monte Carlo trials (400, seed 3) of Treat (Cured 100 at 0.3, else 50) against Wait (60), then the dashboard's
         * distribution link: its histogram's bars hold all 400 trials, Treat's values being 50 or 100 only.
         */
        static void distribution() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            openModel(doc, "Distribution");
            IEditorPart dashboard = dashboard(doc, 400);
            IEditorPart editor = throughDialog(() -> ((ReportEditor) dashboard).runHyperlinkByReportId("montecarlo-probdist"));
            assertEquals(List.of("400"), chart(editor, "'' + d3.sum(chartObject.binSeries()[0], b => b.length)"));
            assertEquals(List.of("50:100"), chart(editor, "Array.from(document.querySelectorAll('rect.bar')).filter(r => +r.dataset.height > 0)"
                + ".map(r => +r.dataset.x0).reduce((m, x) => [Math.min(m[0], x), Math.max(m[1], x)], [1e9, -1e9]).join(':')"));
        }

        /**
         * The probability distribution of Treat (Cured 100 at 0.3, Not cured 50), run as the action runs it behind its
         * licence check (on the chance node, not cumulative, as its setup dialog gives it): the chart's bars (the bins the
         * report computes from the outcomes) hold 0.7 from 50 and 0.3 from 100.
         */
        static void probDist() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            openModel(doc, "ProbDist");
            Object action = action(ReportProbDistHistAction.class);
            ProbDistParams params = new ProbDistParams(List.of((AnalysisNode) TestModels.Analyses.root(doc).getKids().get(0)), false, false);
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(params, "probdist", 0L);
            input.getReportParameters().putDataProviderParameter("isCumulative", false);
            input.getReportParameters().putDataProviderParameter("isComparative", false);
            params.setDataProviderParams(input.getReportParameters().getDataProviderParameters());
            // the analysis its run() makes behind the licence check
            params.setProbDistDataList(new ProbabilityDistributionFactory().doProbDist(params, true, null).getProbDistDataList());
            input.getReportParameters().putDataProviderParameter("probDistData", params.getProbDistDataList());
            IEditorPart editor = opened(() -> ReportSteps.call(action, AbstractReportAction.class, "openReport", input));
            assertEquals(List.of("50-100:0.7", "100-150:0.3"), chart(editor, "Array.from(document.querySelectorAll('rect.bar'))"
                + ".filter(r => +r.dataset.height > 0).map(r => r.dataset.x0 + '-' + r.dataset.x1 + ':' + r.dataset.height).join('|')"));
        }

        /**
         * The 2-way chart of {@link #twoWay} opened with its series overridden in its design parameters as the program
         * saves them (JSChartReportViewer.saveOverridenSeries, [visible, name] per series): Treat hidden and named A, Wait
         * named B. The chart names them A and B and hides A.
         */
        static void savedSeries() throws Exception {
            openModel(model("w"), "SavedSeries");
            Object action = action(SensitivityTwoWayReportAction.class);
            AnalysisReportEditorInput input = ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext");
            JSChartReportViewer.saveOverridenSeries(input.getReportParameters(), List.of(new Pair<>(false, "A"), new Pair<>(true, "B")));
            IEditorPart editor = sensitivity(action, input, new Object[][] {{"pCure", 0, 1}, {"w", 60, 80}});
            assertEquals(List.of("A", "B"),
                chart(editor, "Array.from(document.querySelectorAll('.legend text')).map(t => t.textContent).join('|')"));
            assertEquals(List.of("true", "false"), chart(editor, "chartObject.state.seriesPresentations.map(p => p.hidden).join('|')"));
        }

        /**
         * Monte Carlo trials (100, seed 3) of {@link #distribution}'s model, the dashboard's Show Prediction Interval
         * unchecked, then its Dashboard Graph link: the graph opens with the interval hidden and its confidence level
         * (95.0, as before) disabled.
         */
        static void intervalsHidden() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            openModel(doc, "IntervalsHidden");
            IEditorPart dashboard = dashboard(doc, 100);
            Button show = shown(dashboard, "Show Prediction Interval");
            ui(() -> {
                show.setSelection(false);
                show.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            IEditorPart graph = opened(() -> ui(() -> {
                ((ReportEditor) dashboard).runHyperlinkByReportId("montecarlo-pdf");
                return null;
            }));
            Button graphShow = shown(graph, "Show Prediction Interval");
            Spinner confidence = ui(() -> findAll(graphShow.getParent(), Spinner.class).get(0));
            assertEquals(List.of(false, 950, false), ui(() -> List.of(graphShow.getSelection(), confidence.getSelection(), confidence.isEnabled())));
        }

        /**
         * Monte Carlo trials (400, seed 3) of {@link #distribution}'s model, read back by the dashboard graph as a run with
         * dynamic trials gives them: Treat's first 400 rows, Wait's first 300.
         */
        static void dynamicTrials() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            openModel(doc, "DynamicTrials");
            IEditorPart dashboard = dashboard(doc, 400);
            var helper = new com.dradalia.treeagepro.ui.reports.util.ReportHelper((IReportContextEditorInput<?>) dashboard.getEditorInput());
            MonteCarloOutput output = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());
            output.getData().getDynamicRowCt()[0] = 400;
            output.getData().getDynamicRowCt()[1] = 300;
            Class<?> attribute = Class.forName(MonteCarloPDFGraph.class.getName() + "$Attribute");
            Method rawData = MonteCarloPDFGraph.class.getDeclaredMethod("getRawData", helper.getClass(), MonteCarloOutput.class, attribute);
            rawData.setAccessible(true);
            double[][] values = (double[][]) rawData.invoke(null, helper, output, attribute.getEnumConstants()[0]); // EV
            assertEquals(List.of(400, 300), List.of(values[0].length, values[1].length));
        }

        /** The histogram's options filled with custom settings of 120 bars give back 120 bars. */
        static void manyBars() throws Exception {
            ProbDistHistogramJSConfig config = new ProbDistHistogramJSConfig("Bars",
                new HistogramSettings(ProbDistHistogramJSConfig.YScale.PROBABILITY, false, false, 1, 120, 0, 10));
            assertEquals(120, (int) ui(() -> {
                Shell shell = new Shell();
                try {
                    HistogramSettingsController controller = new HistogramFormatContributor(new ChartControlsPanel(shell).getCreateSection("Chart Options"),
                        new TreePreferencesCache(decisionTree("0.3").getActivePreferencesSet()), () -> {}, () -> config, false, false, false).getController();
                    controller.fill(config);
                    return controller.getHistogramSettings().getNumberOfBars();
                } finally {
                    shell.dispose();
                }
            }));
        }

        /** The scatter chart's series options filled from a chart that has no series yet: nothing to edit. */
        static void noSeries() throws Exception {
            assertEquals(List.of(), ui(() -> {
                Shell shell = new Shell();
                try {
                    ScatterSeriesFormatController<MCCEChartConfig> controller =
                        new ScatterSeriesFormatContributor<MCCEChartConfig>(new ChartControlsPanel(shell).getCreateSection("Chart Options")).getController();
                    controller.fill(new MCCEChartConfig("Scatter"));
                    return controller.getSeriesPresentations();
                } finally {
                    shell.dispose();
                }
            }));
        }

        /** The editor's visible check box with the label, once it shows. */
        static Button shown(IEditorPart editor, String label) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                Button button = ui(() -> findAll(editor.getSite().getShell(), Button.class).stream()
                    .filter(b -> label.equals(b.getText()) && b.isVisible()).findFirst().orElse(null));
                if (button != null) {
                    return button;
                }
                assertTrue(System.currentTimeMillis() < end, "no " + label);
                Thread.sleep(200);
            }
        }

        /** Runs the step later on the UI thread, answers the dialog it opens (its choice of strategies) with OK; the report opened. */
        static IEditorPart throughDialog(Runnable step) throws Exception {
            Shell main = ui(() -> page().getWorkbenchWindow().getShell());
            return opened(() -> {
                PlatformUI.getWorkbench().getDisplay().asyncExec(step);
                long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
                while (!ui(() -> {
                    for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
                        for (Button ok : shell != main && shell.isVisible() && shell.getData() instanceof Dialog ? findAll(shell, Button.class) : List.<Button>of()) {
                            if (IDialogConstants.OK_LABEL.equals(ok.getText())) {
                                ok.notifyListeners(SWT.Selection, new Event());
                                return true;
                            }
                        }
                    }
                    return false;
                })) {
                    assertTrue(System.currentTimeMillis() < end, "no dialog");
                    Thread.sleep(200);
                }
                return null;
            });
        }

        /**
         * The sensitivity action run on the variables {name, low, high} as its setup dialog gives them (2 intervals, 1 for a
         * third); the report it opens.
         */
        static IEditorPart sensitivity(Object action, Object[][] variables) throws Exception {
            return sensitivity(action, ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext"), variables);
        }

        /** {@link #sensitivity(Object, Object[][])} on the action's input. */
        static IEditorPart sensitivity(Object action, AnalysisReportEditorInput input, Object[][] variables) throws Exception {
            ReportParameters params = input.getReportParameters();
            for (int n = 0; n < variables.length; n++) {
                Map<String, Object> dimension = TestModels.Analyses.sensitivityRange(params, n, (String) variables[n][0],
                    ((Number) variables[n][1]).doubleValue(), ((Number) variables[n][2]).doubleValue(), n < 2 ? 2 : 1);
                params.putReportDesignParameter("variable_" + n, dimension);
            }
            return opened(() -> runSensitivity(action, input));
        }
    }
}
