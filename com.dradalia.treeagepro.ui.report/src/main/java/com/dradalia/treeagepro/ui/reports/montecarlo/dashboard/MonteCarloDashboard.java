/*
 * Builds a Monte Carlo results dashboard inside a report pane: an info header describing the
 * analysis, a strategy summary table, a MonteCarloPDFGraph, and a row of buttons that open more
 * detailed reports. fillDataArea reads the run's report parameters to classify the analysis and
 * fill the header. It then hands the shared table to fillPrimaryTextReport, which queries the
 * run's temporary database. For PSA runs that query counts how often each strategy is best per
 * iteration; otherwise it computes per-strategy averages. isPSA is set in fillDataArea and read by
 * the table filler, so fillDataArea must run before requery, which rebuilds the table columns and
 * the graph from fresh parameters. The report buttons are collected so setReportsEnabled can
 * toggle them together.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.dashboard;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloAcceptabilityDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloICEDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.MonteCarloActionContributor;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import lombok.SneakyThrows;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Report viewer whose widgets are created once in fillDataArea and then refreshed in place by
 * requery; clipboard and Excel export are declared unsupported.
 */
public class MonteCarloDashboard implements IReportViewer {
    /**
     * Summary table, kept as a field so requery can dispose its columns and refill it without
     * rebuilding the surrounding layout.
     */
    private Table primaryTable;
    /**
     * True when inner samples were run; set only in fillDataArea and reused on every requery to
     * pick the table layout.
     */
    private boolean isPSA;
    /**
     * Bordered, white container that holds only the graph, so requery can dispose all its children
     * and place a new graph in the same spot.
     */
    private Composite pdfGraphComposite;
    private MonteCarloPDFGraph pdfGraph;
    /**
     * Every button that opens a further report; null until fillDataArea runs, which
     * setReportsEnabled guards against.
     */
    private List<Button> reportsButtons;

    /**
     * Lays out the whole dashboard top to bottom, then sizes the scroller to the finished content;
     * every widget must exist before that final measurement.
     */
    @Override
    public void fillDataArea(Composite parent, ReportHelper helper) {
        reportsButtons = new ArrayList<>();

        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        ScrolledComposite scrolledComposite = ReportDashboardUtil.createScrolledComposite(parent, true);
        final Composite mainComposite = ReportDashboardUtil.createMainComposite(scrolledComposite, 1);
        Composite textComposite = ReportDashboardUtil.createTopComposite(mainComposite, 1);
        final Composite infoComposite = ReportDashboardUtil.createInfoComposite(textComposite);

        ReportParameters reportParameters = helper.getDataContextInput().getReportParameters();

        // Trial, inner-sample and VOI-sample counts decide both the analysis label and which extra
        // info rows and buttons appear; a zero count means that stage did not run.
        boolean doDynamicTrials = reportParameters.getBooleanParam("doDynamicTrials");
        int mctSims = reportParameters.getIntParam("numTrials");
        int numInnerSamples = reportParameters.getIntParam("numInnerSamples");
        int voiSamples = reportParameters.getIntParam("numSamples");

        // Inner samples mark a PSA run; this flag selects the win-percentage table rather than the
        // averages table.
        isPSA = (numInnerSamples > 0);

        String calculationTypeString = "";
        String calculationTypeTip = "";
        // Label precedence: VOI samples win, then trials without inner samples give
        // Microsimulation, and everything else is PSA. For example trials=1000 with inner=0 gives
        // Microsimulation, while trials=1000 with inner=50 gives "PSA + Microsim". With every
        // count zero the label reads PSA.
        if (voiSamples > 0) {
            calculationTypeString = "EVPPI";
            calculationTypeTip = "PSA analysis where the impact of 1 or more sampled parameter\n" +
                    "distributions are isolated from the impact of other such distributions.";

            if (mctSims > 0) {
                calculationTypeTip += "\nModel calculations generated via Microsimulation.";
            }
        } else if (mctSims > 0 && numInnerSamples == 0) {
            calculationTypeString = "Microsimulation";
            calculationTypeTip = "Microsimulation results reflect individual runs through the model.\n" +
                    "This is a single model analysis where results are reflected in the overall mean values.\n" +
                    "Variance represents different outcomes among individual runs.";
        } else {
            calculationTypeTip = "PSA results reflect the impact of sampled parameter uncertainties on the model results.\n" +
                    "Means represent averages from multiple model calculations.\n" +
                    "Variance represents differences among model calculations with different inputs.";

            if (mctSims == 0) {
                calculationTypeString = "PSA";
            } else {
                calculationTypeString = "PSA + Microsim";
                calculationTypeTip += "\nModel calculations generated via Microsimulation.";
            }
        }

        new Label(infoComposite, SWT.NONE).setText("Analysis type:");
        DialogUtilities.createLabelWithHelp(infoComposite, calculationTypeString, calculationTypeTip);

        if (voiSamples > 0) {
            ReportDashboardUtil.createLabelPair(infoComposite, "VOI Samples:", Integer.toString(voiSamples));
        }
        if (numInnerSamples > 0) {
            ReportDashboardUtil.createLabelPair(infoComposite, "Samples:", Integer.toString(numInnerSamples));
        }
        if (mctSims > 0) {
            String trialsString = Integer.toString(mctSims);
            // Dynamic trials are only noted beside the trial count, e.g. "1000  (dynamic trials)".
            if (doDynamicTrials) {
                trialsString = trialsString + "  (dynamic trials)";
            }
            ReportDashboardUtil.createLabelPair(infoComposite, "Trials:", trialsString);
        }

        TreePreferencesCache prefs = helper.getTreePreferences();

        MonteCarloOutput input = MonteCarloOutput.getFromReportParameters(reportParameters);

        int strategyCt = input.getStrategyCt();

        if (helper.isCE()) {
            // A willingness-to-pay preference that cannot be parsed as a number falls back to 0.0.
            double wtp = MathUtils.tryParseNumber(prefs.get("willingnessToPay")).orElse(0.0);
            ReportDashboardUtil.createLabelPair(infoComposite, "Calculation Method:", "Cost-Effectiveness");
            ReportDashboardUtil.createLabelPair(infoComposite, "WTP:", helper.formatWTP(wtp));
        } else {
            ReportDashboardUtil.createLabelPair(infoComposite, "Calculation Method:",
                    TreePreferencesUtils.getCalculationMethod(prefs).getTitle());
        }

        // The table goes into the same top composite as the info labels; fillPrimaryTextReport
        // adds its columns and rows.
        primaryTable = new Table(textComposite, SWT.FULL_SELECTION | SWT.BORDER);
        primaryTable.setHeaderVisible(true);
        primaryTable.setLinesVisible(true);
        primaryTable.setHeaderBackground(ColorConstants.menuBackground);
        fillPrimaryTextReport(helper, input);

        // Fixed 830x435 size hint, aligned top-left, so the graph keeps its size instead of
        // stretching with the window.
        pdfGraphComposite = new Composite(mainComposite, SWT.BORDER);
        pdfGraphComposite.setLayoutData(
                GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).hint(830, 435).create());
        pdfGraphComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
        pdfGraphComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        pdfGraphComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

        pdfGraph = new MonteCarloPDFGraph(pdfGraphComposite, helper, input);

        // Captured once here and reused by the button listeners below to open reports in this
        // workbench page.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();


        Composite buttonsComposite = new Composite(mainComposite, SWT.NONE);
        buttonsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // PSA runs get CEAC and ICE scatterplot buttons, but only for cost-effectiveness. Non-PSA
        // runs get a rankings button and, for cost-effectiveness, a cost-effectiveness graph
        // button.
        if (numInnerSamples > 0) {
            if (helper.isCE()) {
                Button acceptabilityCurveButton = createImageButton(buttonsComposite, "cea_preview", "Acceptability Curve (CEAC)");
                // Computed once when the dashboard is built and shared by both CE buttons, so
                // their charts use the parameters in effect at that time.
                MonteCEParametersData ceParameters = MonteCarloDashboardActionsManager.getCEParams(
                        helper, input, helper.getDataContextInput().getReportParameters().getDataProviderParameters());
                acceptabilityCurveButton.addSelectionListener((SimpleSelectionListener) () -> new MonteCarloAcceptabilityDataAction(
                        ceParameters,
                        Messages.cmd_MonteCarloCEReportActionInfo_AcceptabilityCurve,
                        "montecarlo-CEAC-chart",
                        activePage,
                        helper.getDataContextInput()).run());
                Button iceScatterPlotButton = createImageButton(buttonsComposite, "icescatterplot_preview", "ICE Scatterplot");
                // Strategy names are read into an array now, indexed 0..strategyCt-1, so the click
                // handler does not touch input later.
                String[] strategyNames = IntStream.range(0, strategyCt)
                        .mapToObj(input::getStrategyName)
                        .toArray(String[]::new);
                iceScatterPlotButton.addSelectionListener((SimpleSelectionListener) () -> MonteCarloICEDataAction.createAction(
                        ceParameters,
                        strategyNames,
                        helper.getDataContextInput()).run());
                reportsButtons.add(acceptabilityCurveButton);
                reportsButtons.add(iceScatterPlotButton);
            }
        } else {
            if (helper.isCE()) {
                // Preview image follows the strategy count: 2 or fewer use ce2_preview, exactly 3
                // uses ce3_preview, and 4 or more use ce4_preview.
                Button costEffectivenessGraphButton = createImageButton(buttonsComposite,
                        strategyCt == 3 ? "ce3_preview" : (strategyCt < 3 ? "ce2_preview" : "ce4_preview"),
                        "Cost-Effectiveness graph");
                costEffectivenessGraphButton.addSelectionListener((SimpleSelectionListener) () -> AnalysisDatabaseReportAction.createAction(
                        "",
                        "montecarlo-cost-effect-chart",
                        activePage,
                        helper).run());
                reportsButtons.add(costEffectivenessGraphButton);
            }

            Button rankingsButton = createImageButton(buttonsComposite, "table_rankings", "Rankings");
            // The rankings report id depends on the calculation method: a cost-effectiveness
            // ranking for CE, plain ranks otherwise.
            rankingsButton.addSelectionListener((SimpleSelectionListener) () -> AnalysisDatabaseReportAction.createAction(
                    "",
                    helper.isCE() ? "montecarlo-cost-effect-rankings" : "montecarlo-ranks",
                    activePage,
                    helper).run());
            reportsButtons.add(rankingsButton);
        }

        // The all-values and statistics text reports are offered for every analysis type.
        Button allValuesReportButton = createImageButton(buttonsComposite, "table_preview", "All values text report");
        allValuesReportButton.addSelectionListener((SimpleSelectionListener) () -> AnalysisDatabaseReportAction.createAction(
                "",
                "montecarlo-all-values-union-text",
                activePage,
                helper).run());

        Button statisticsReportButton = createImageButton(buttonsComposite, "sum_preview", "Statictics text report");
        statisticsReportButton.addSelectionListener((SimpleSelectionListener) () -> AnalysisDatabaseReportAction.createAction(
                "",
                "montecarlo-all-stats-union-expand",
                activePage,
                helper).run());

        reportsButtons.add(allValuesReportButton);
        reportsButtons.add(statisticsReportButton);


        // The layout is set only after all buttons exist, because createImageButton adds one child
        // composite per button and the column count equals that child count. That puts every
        // button on one equal-width row: 4 for CE runs, 2 for PSA without CE, 3 for plain
        // microsimulation.
        buttonsComposite.setLayout(GridLayoutFactory.fillDefaults()
                .numColumns(buttonsComposite.getChildren().length)
                .equalWidth(true)
                .spacing(20, 20).create());

        // Measured last, after the table, graph and buttons are all in place, so the scroller's
        // minimum height covers the whole content and a vertical scrollbar appears when the pane
        // is shorter.
        int prefHeight = scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        scrolledComposite.setMinHeight(prefHeight);
    }

    /**
     * Lombok lets checked exceptions not caught below escape without a throws clause.
     * SQLExceptions inside the query blocks are only logged at debug level, which leaves the rows
     * filled so far.
     */
    @SneakyThrows
    private void fillPrimaryTextReport(ReportHelper helper, MonteCarloOutput input) {
        Table strategyTable = primaryTable;

        TreePreferencesCache prefs = helper.getTreePreferences();
        MonteCarloDataManager dataMgr = input.getTemporaryDatabase();
        int numStrats = input.getStrategyCt();
        // CE runs read from the cost/effectiveness results table and other runs from the simple
        // results table; both are keyed by iteration and 1-based strategy number.
        String resultsTable = helper.isCE() ? "CESimulationResultsFixedCol" : "SimpleSimulationResultsFixedCol";
        // PSA: two columns, strategy and the share of iterations in which it scored best.
        if (isPSA) {
            TableColumn strategyColumn = new TableColumn(strategyTable, SWT.NONE);
            strategyColumn.setWidth(250);
            strategyColumn.setText("Strategy");

            TableColumn percentColumn = new TableColumn(strategyTable, SWT.NONE);
            percentColumn.setWidth(100);
            percentColumn.setText("Optimal, %");

            // Items are created up front, one per strategy, and then filled by index.
            strategyTable.setItemCount(numStrats);

            String sql;
            // For CE the score per row is net monetary benefit computed in SQL, eff*wtp - cost,
            // with effectiveness negated when it is inverted. For example eff=2, wtp=50000 and
            // cost=30000 give ev=70000.
            if (helper.isCE()) {
                double wtp = MathUtils.tryParseNumber(prefs.get("willingnessToPay")).orElse(0.0);
                String eff = input.isInvertEff() ? "-eff" : "eff";
                sql = "select iteration, strategy, (" + eff + " * " + wtp + " - cost) as ev from " + resultsTable;
            } else {
                sql = "select iteration, strategy, ev from " + resultsTable;
            }

            // Win counter per strategy, indexed by its position within an iteration's rows
            // (0-based), which matches getStrategyName's index.
            int[] optNumTimes = new int[numStrats];
            // Rows come ordered by iteration, then strategy: each iteration spans numStrats rows
            try (ResultSet rs = dataMgr.execute(sql + " order by iteration, strategy")) {
                // The cursor is placed on the first row before the loop. Each pass consumes
                // exactly numStrats rows, and the last next() of the final iteration moves past
                // the end, which stops the loop. This relies on every iteration having one row per
                // strategy.
                rs.next();

                // Lower-is-better applies only to non-CE runs whose active payoff is set to
                // minimise; CE always treats higher net benefit as better.
                boolean bLowerIsBetter =
                        !helper.isCE() && prefs.get("optType" + prefs.activePayoff()).equals(PrefConst.V_LOW);
                while (!rs.isAfterLast()) {
                    double bestValSoFar = rs.getDouble("ev");
                    int bestStratSoFar = 0;
                    rs.next();
                    for (int currStrat = 1; currStrat < numStrats; ++currStrat) {
                        double value = rs.getDouble("ev");
                        rs.next();
                        // The comparison is strict, so on a tie the earlier strategy keeps the
                        // win. With ev values 5, 5, 3 and higher-better, strategy 0 is counted.
                        boolean replaceBest = bLowerIsBetter ? value < bestValSoFar : value > bestValSoFar;
                        if (replaceBest) {
                            bestValSoFar = value;
                            bestStratSoFar = currStrat;
                        }
                    }

                    optNumTimes[bestStratSoFar] = optNumTimes[bestStratSoFar] + 1;
                }
            } catch (SQLException e) {
                LoggingUtil.getLog().debug("", e);
            }

            // Percentages are shares of counted iterations. Counts {3, 1} give a total of 4, hence
            // 75.00% and 25.00%.
            int totalOpt = Arrays.stream(optNumTimes).sum();
            for (int strat = 0; strat < numStrats; ++strat) {
                String stratName = input.getStrategyName(strat);
                double percentOpt = (double) optNumTimes[strat] / totalOpt * 100.0;
                // With no iterations counted there is no percentage, so a dash is shown.
                String percentText = totalOpt > 0 ? String.format("%.2f%%", percentOpt) : "-";
                strategyTable.getItem(strat).setText(new String[]{stratName, percentText});
            }
        } else {
            // Non-PSA: averages per strategy, with rows sorted best-first, so row order no longer
            // follows strategy number.
            TableColumn strategyColumn = new TableColumn(strategyTable, SWT.NONE);
            strategyColumn.setWidth(250);
            strategyColumn.setText("Strategy");

            strategyTable.setItemCount(numStrats);

            List<Object[]> rows = new ArrayList<>();
            try {
                NumericFormatting numericFormattingHelper = prefs.getNumericFormattingHelper();

                if (helper.isCE()) {

                    TableColumn avgNetMoneyBenefitColumn = new TableColumn(strategyTable, SWT.NONE);
                    avgNetMoneyBenefitColumn.setWidth(100);
                    avgNetMoneyBenefitColumn.setText("Avg. NMB");

                    TableColumn avgCostColumn = new TableColumn(strategyTable, SWT.NONE);
                    avgCostColumn.setWidth(100);
                    avgCostColumn.setText("Avg. " + helper.getTreePreferences().getCostName(false));

                    TableColumn avgEffColumn = new TableColumn(strategyTable, SWT.NONE);
                    avgEffColumn.setWidth(100);
                    avgEffColumn.setText("Avg. " + helper.getTreePreferences().getEffName(false));

                    double wtp = MathUtils.tryParseNumber(prefs.get("willingnessToPay")).orElse(0.0);

                    ResultSet rs;
                    String sql = "select AVG(%s) from " + resultsTable + " where strategy = %s";

                    // Database strategy numbers run 1..numStrats, hence strat - 1 for the name.
                    // Cost and effectiveness are averaged in separate queries, each result set
                    // closed before the next.
                    for (int strat = 1; strat <= numStrats; ++strat) {
                        rs = dataMgr.execute(String.format(sql, "cost", strat));
                        rs.next();
                        double avgCost = rs.getDouble(1);
                        rs.close();

                        rs = dataMgr.execute(String.format(sql, "eff", strat));
                        rs.next();
                        double avgEff = rs.getDouble(1);
                        rs.close();

                        // NMB is derived from the averaged cost and effectiveness, not averaged
                        // per row.
                        double nmb = MathUtils.nmb(avgCost, avgEff, wtp, input.isInvertEff());

                        // Row layout is {name, avgCost, avgEff, nmb}; the cells below reorder
                        // these to match the column order name, NMB, cost, effectiveness.
                        rows.add(new Object[]{input.getStrategyName(strat - 1), avgCost, avgEff, nmb});
                    }

                    // Descending by NMB, so the highest net benefit is listed first.
                    rows.sort(Comparator.comparing(row -> -(Double) row[3]));

                    numericFormattingHelper.formatCE(prefs, 0.0, true);

                    for (int rowI = 0; rowI < rows.size(); ++rowI) {
                        // NMB is a money amount, so it is formatted with the cost formatter.
                        strategyTable.getItem(rowI).setText(new String[]{
                                rows.get(rowI)[0].toString(),
                                numericFormattingHelper.formatCost(prefs, (Double) (rows.get(rowI)[3]), false),
                                numericFormattingHelper.formatCost(prefs, (Double)rows.get(rowI)[1], false),
                                numericFormattingHelper.formatEffectiveness(prefs, (Double)rows.get(rowI)[2], false)
                        });
                    }
                } else {
                    TableColumn avgValueColumn = new TableColumn(strategyTable, SWT.NONE);
                    avgValueColumn.setWidth(100);
                    avgValueColumn.setText("Avg. " + helper.getTreePreferences().getMainPayoffName("EV", false));

                    // Same min/max rule as the PSA branch; isCE is always false here, so only the
                    // payoff's optimisation setting matters.
                    boolean bLowerIsBetter =
                            !helper.isCE() && prefs.get("optType" + prefs.activePayoff()).equals(PrefConst.V_LOW);

                    for (int strat = 1; strat <= numStrats; ++strat) {
                        ResultSet rs = dataMgr.execute("select AVG(ev) from " + resultsTable + " where strategy = " + strat);
                        rs.next();
                        double avgValue = rs.getDouble(1);
                        rs.close();
                        rows.add(new Object[]{input.getStrategyName(strat - 1), avgValue});
                    }
                    // Index of the main payoff, used to format each average with that payoff's
                    // numeric settings.
                    int mainPayoff = TreePreferencesUtils.getInt(prefs, "mainPayoff");

                    // The sign flip picks the sort direction. With averages 10 and 5 and
                    // higher-better, the keys are -10 and -5, so 10 is listed first; with
                    // lower-better the keys are 10 and 5, so 5 comes first.
                    rows.sort(Comparator.comparing(row -> (bLowerIsBetter ? 1 : -1) * (Double) row[1]));
                    for (int rowI = 0; rowI < rows.size(); ++rowI) {
                        strategyTable.getItem(rowI).setText(new String[]{rows.get(rowI)[0].toString(), numericFormattingHelper.formatPayoffN(prefs, mainPayoff, (Double)rows.get(rowI)[1], false)});
                    }
                }
            } catch (SQLException e) {
                LoggingUtil.getLog().debug("", e);
            }
        }

        // Columns are packed after all text is set, so widths fit the content and replace the
        // fixed starting widths above.
        for (int i = 0; i < strategyTable.getColumnCount(); ++i) {
            strategyTable.getColumn(i).pack();
        }
    }

    /**
     * Wraps each button in its own composite with a caption label above it; the parent's column
     * count later depends on one such composite per call.
     */
    private static Button createImageButton(Composite parent, String id, String title) {
        Image image = Activator.getDefault().getImage("com.dradalia.treeagepro.ui.report", "icons/dashboard/" + id + ".png");

        Composite buttonComposite = new Composite(parent, SWT.NONE);
        buttonComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 5).create());

        new Label(buttonComposite, SWT.NONE).setText(title);

        final Button button = new Button(buttonComposite, SWT.PUSH);
        button.setImage(image);
        button.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // On macOS the button is given an explicit size hint equal to the image's width and
        // height.
        if (Util.isMac()) {
            button.setLayoutData(GridDataFactory.swtDefaults()
                    .hint(image.getBounds().width, image.getBounds().height)
                    .create());
        }

        return button;
    }

    @Override
    public void setReportsEnabled(boolean enable) {
        // Does nothing if fillDataArea has not yet created the buttons.
        if (reportsButtons != null) {
            for (Button rb : reportsButtons) {
                rb.setEnabled(enable);
            }
        }
    }

    @Override
    public boolean copyToClipboardSupported() {
        return false;
    }

    @Override
    public boolean exportToExcelSupported() {
        return false;
    }

    @Override
    public void copyToClipboard(Clipboard clipboard, ReportHelper helper) {
        /* Not supported */
    }

    @Override
    public void makeContributions(IToolBarManager toolBarManager,
                                  IContributionManager globMenu,
                                  Composite parent,
                                  ReportHelper helper,
                                  boolean depOnHeader) {

        // The actions manager receives this viewer and the data-provider parameters; its actions
        // are added to the global menu.
        new MonteCarloDashboardActionsManager(helper,
                helper.getDataContextInput().getReportParameters().getDataProviderParameters(), this)
                .makeMonteCarloActions(globMenu, this);

        // The filtering action is added to the toolbar, tied to this viewer and the report's data
        // context.
        MonteCarloActionContributor.addReportFilteringAction(toolBarManager, parent, helper.getDataContextInput(), this);
    }

    /**
     * Rebuilds the table and graph from the current report parameters. It assumes fillDataArea has
     * already created primaryTable and pdfGraphComposite, and it keeps the isPSA value set there.
     */
    @Override
    public void requery(ReportHelper helper) {
        MonteCarloOutput input = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());

        primaryTable.clearAll();
        // Old columns are disposed so fillPrimaryTextReport can add a fresh set without
        // duplicates; it also resets the item count.
        Arrays.stream(primaryTable.getColumns()).forEach(Widget::dispose);
        fillPrimaryTextReport(helper, input);

        // Every child of the graph container is disposed before the new graph is built, so only
        // one graph occupies the area.
        Arrays.stream(pdfGraphComposite.getChildren()).forEach(Widget::dispose);
        pdfGraph = new MonteCarloPDFGraph(pdfGraphComposite, helper, input);

        // Forces a fresh layout so the newly created graph widgets are positioned and shown.
        pdfGraphComposite.layout(true);
    }

    /**
     * Package-private access to the current graph; it changes on every requery, so callers should
     * not cache it.
     */
    MonteCarloPDFGraph getPDFGraph() {
        return pdfGraph;
    }
}
