/*
 * Builds the dashboard panel that charts probability distributions of Monte Carlo results, one
 * series per strategy. For cost-effectiveness trees the constructor builds three charts (net
 * monetary benefit, cost, effectiveness) in a stack behind radio buttons, and a click swaps the
 * visible one. Other trees get a single expected-value chart. Each chart uses getRawData to read
 * the simulation table into per-strategy arrays, getLegendItems to label each strategy with its
 * mean, and createChartConfig to set axes, prediction intervals and number formats. The standalone
 * report reuses these static helpers, and it reads the attribute shown here to open on the same
 * view.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.dashboard;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.montecarlo.PredictionIntervalsUtil;
import com.dradalia.treeagepro.ui.reports.probdist.MonteCarloPDFChartConfig;
import com.dradalia.treeagepro.ui.reports.probdist.PredictionIntervalSettings;
import com.dradalia.treeagepro.ui.reports.util.ReportDashboardUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.list.array.TDoubleArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import java.util.stream.DoubleStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class MonteCarloPDFGraph {
    /**
     * EV is used only for trees that are not cost-effectiveness; COST, EFF and NMB are the three
     * stacked views. The constant picks the column layout, mean format, bounds key and axis
     * format. Its name also travels as a string through MonteCarloPDFReportAction and back through
     * valueOf in MonteCarloPDFReport.
     */
    enum Attribute { EV, COST, EFF, NMB }

    static final String NMB = "NMB";
    static final String COST = "Cost";

    static final String EFFECTIVENESS = "Effectiveness";

    /**
     * The stack and its three pages are created only in cost-effectiveness mode. refresh is
     * reached only from radio buttons created in that same mode, so these fields are set whenever
     * it runs.
     */
    private Composite stackComposite;
    private StackLayout stackLayout;
    private Composite nmbComposite;
    private Composite costComposite;
    private Composite effComposite;

    /**
     * Tracks the chart on view; getSelectedAttribute reads it when the full report is opened from
     * the dashboard.
     */
    private Attribute selectedAttribute;

    /**
     * Each get builds the page that loads the montecarlo-pdf chart script, the same ID the
     * standalone report returns from getReportID.
     */
    private static final Supplier<String> HTML_CONTENT = () -> JSChartReportViewer.getHTMLContent(List.of(), List.of("montecarlo-pdf"), List.of());

    public MonteCarloPDFGraph(Composite parent, ReportHelper helper, MonteCarloOutput mcOutput) {
        // All three charts are built up front, so switching between them never reads the database
        // again.
        if (helper.isCE()) {
            final Composite compHolder = WidgetFactory.composite(SWT.NONE)
                                                      .layout(GridLayoutFactory.fillDefaults()
                                                                               .spacing(10, 0)
                                                                               .numColumns(2)
                                                                               .create())
                                                      .layoutData(GridDataFactory.swtDefaults().indent(10, 10).create())
                                                      .create(parent);

            new Label(compHolder, SWT.NONE).setText("Probability distribution of:");
            final Composite composite = ReportDashboardUtil.createCETypeComposite(compHolder);
            // Net monetary benefit starts selected, to match the top control and selectedAttribute
            // set at the end of this branch.
            addCETypeRadioButton(composite, NMB, PrefConst.CEType.CETYPE_NETBENEFIT, true);
            addCETypeRadioButton(composite, helper.getTreePreferences().getCostName(false), PrefConst.CEType.CETYPE_COST, false);
            addCETypeRadioButton(composite, helper.getTreePreferences().getEffName(false), PrefConst.CEType.CETYPE_EFF, false);
            stackComposite = new Composite(parent, SWT.NONE);
            stackLayout = new StackLayout();
            stackComposite.setLayout(stackLayout);
            stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            nmbComposite = WidgetFactory.composite(SWT.NONE)
                                        .layout(new FillLayout())
                                        .create(stackComposite);
            addGraph(nmbComposite, helper, mcOutput, Attribute.NMB);
            costComposite = WidgetFactory.composite(SWT.NONE)
                                         .layout(new FillLayout())
                                         .create(stackComposite);
            addGraph(costComposite, helper, mcOutput, Attribute.COST);
            effComposite = WidgetFactory.composite(SWT.NONE)
                                        .layout(new FillLayout())
                                        .create(stackComposite);
            addGraph(effComposite, helper, mcOutput, Attribute.EFF);
            // StackLayout shows only topControl, so without this no chart would be visible until a
            // button is clicked.
            stackLayout.topControl = nmbComposite;
            selectedAttribute = Attribute.NMB;
        } else {
            String payoffName = getPayoffName(helper, false);
            WidgetFactory.label(SWT.NONE).text("Probability distribution of " + payoffName + ":").layoutData(GridDataFactory.swtDefaults().indent(10, 10).create()).create(parent);
            Composite compHolder = WidgetFactory.composite(SWT.NONE).layout(new FillLayout()).layoutData(new GridData(SWT.FILL, SWT.FILL, true, true)).create(parent);
            addGraph(compHolder, helper, mcOutput, Attribute.EV);
            selectedAttribute = Attribute.EV;
        }
    }

    private void addCETypeRadioButton(Composite composite, String text, final PrefConst.CEType type, boolean selection) {
        Button button = new Button(composite, SWT.RADIO);
        button.setText(text);
        button.setSelection(selection);

        // SWT sends selection events both to the radio being turned off and to the one being
        // turned on, so the check lets only the newly selected button refresh.
        button.addSelectionListener((SimpleSelectionListener) () -> {
          if (button.getSelection()) {
              refresh(type);
          }
        });
    }

    /**
     * Any type other than net benefit or cost falls through to the effectiveness chart.
     */
    private void refresh(PrefConst.CEType type) {
        if (type == PrefConst.CEType.CETYPE_NETBENEFIT) {
            stackLayout.topControl = nmbComposite;
            selectedAttribute = Attribute.NMB;
        } else if (type == PrefConst.CEType.CETYPE_COST) {
            stackLayout.topControl = costComposite;
            selectedAttribute = Attribute.COST;
        } else {
            stackLayout.topControl = effComposite;
            selectedAttribute = Attribute.EFF;
        }
        // A StackLayout change shows on screen only after a new layout pass.
        stackComposite.layout();
    }

    /**
     * Returns one array per strategy, in strategy order. With zero rows the arrays are empty. A
     * SQL error is only logged, so the arrays keep whatever rows were read before it.
     */
    static double[][] getRawData(ReportHelper helper, MonteCarloOutput mcOutput, Attribute attribute) {
        double wtp = getWTP(helper);
        int strategyCt = mcOutput.getStrategyCt();
        TDoubleArrayList[] lists = new TDoubleArrayList[strategyCt];
        for (int i = 0; i < strategyCt; ++i) {
            lists[i] = new TDoubleArrayList();
        }
        if (mcOutput.getRowCt() > 0) {
            String tableQuery = String.format("select * from %s", "SimulationResultsVariCol");
            MonteCarloDataManager temporaryDatabase = mcOutput.getTemporaryDatabase();
            int[] varyingRowCt = mcOutput.getData().getDynamicRowCt();
            try (ResultSet resultSet = temporaryDatabase.execute(tableQuery)) {
                // the index of the row being read; each strategy takes its first varyingRowCt[i] rows
                int valueIndex = 0;
                while (resultSet.next()) {
                    for (int i = 0; i < strategyCt; ++i) {
                        // A null array, or a count of zero or less, lets a strategy take every
                        // row; with counts {3, 0}, strategy 0 reads rows 0 to 2 and strategy 1
                        // reads all rows.
                        if (varyingRowCt == null || varyingRowCt[i] <= 0 || (valueIndex < varyingRowCt[i])) {
                            // Cost-effectiveness rows hold a cost and effectiveness pair per
                            // strategy after the first column. Strategy i reads cost from column
                            // 2i+2 and effectiveness from 2i+3, so strategy 1 uses columns 4 and 5
                            // (JDBC columns start at 1).
                            if (attribute == Attribute.COST) {
                                lists[i].add(resultSet.getDouble((2 * i) + 2));
                            }
                            else if (attribute == Attribute.EFF) {
                                lists[i].add(resultSet.getDouble((2 * i) + 3));
                            }
                            else if (attribute == Attribute.NMB) {
                                // Net benefit is derived per row from the same two columns at the
                                // preference's willingness to pay, with the output's
                                // invert-effectiveness flag applied.
                                double netBenefit = MathUtils.netBenefit(resultSet.getDouble((2 * i) + 2), resultSet.getDouble((2 * i) + 3), true, wtp, mcOutput.isInvertEff());
                                lists[i].add(netBenefit);
                            }
                            else if (attribute == Attribute.EV) {
                                // Expected-value rows hold one value per strategy after the first
                                // column, so strategy 1 reads column 3.
                                lists[i].add(resultSet.getDouble(i + 2));
                            }
                        }
                    }
                    // Advanced once per row, after every strategy has read it, so all strategies
                    // are compared against the same row index.
                    ++valueIndex;
                }
            } catch (SQLException e) {
                LoggingUtil.getLog().debug("", e);
            }
        }
        double[][] output = new double[strategyCt][];
        for (int i = 0; i < strategyCt; ++i) {
            output[i] = lists[i].toArray();
        }
        return output;
    }

    /**
     * A strategy with an empty series gets no entry, so the list can be shorter than the strategy
     * count. The non-breaking space keeps "Mean:" and its number on one line.
     */
    static List<String> getLegendItems(double[][] series, MonteCarloOutput mcOutput, TreePreferencesCache prefs, Attribute attribute) {
        List<String> output = new ArrayList<>();
        int strategyCt = mcOutput.getStrategyCt();
        NumericFormatting nf = prefs.getNumericFormattingHelper();
        for (int i = 0; i < strategyCt; ++i) {
            OptionalDouble od = DoubleStream.of(series[i]).average();
            if (!od.isEmpty()) {
                double value = od.getAsDouble();
                String formattedValue = switch (attribute) {
                    case EV -> nf.formatMainPayoff(prefs, value, false);
                    // Net benefit is a money amount, so it uses the cost format.
                    case COST, NMB -> nf.formatCost(prefs, value, false);
                    case EFF -> nf.formatEffectiveness(prefs, value, false);
                };
                output.add(mcOutput.getMonteLists().getOptionNames().get(i) + " (Mean:\u00a0" + formattedValue + ")");
            }
        }
        return output;
    }

    /**
     * The arrays are read once here and captured by the data supplier, which bins them into 20
     * bins whenever the viewer asks for data.
     */
    private static void addGraph(Composite parent, ReportHelper helper, MonteCarloOutput mcOutput, Attribute attribute) {
        double[][] rawData = getRawData(helper, mcOutput, attribute);
        List<String> legendItems = getLegendItems(rawData, mcOutput, helper.getTreePreferences(), attribute);
        MonteCarloPDFChartConfig chartConfig = createChartConfig(helper, mcOutput, HTML_CONTENT.get(), attribute, legendItems, true);
        ReportDashboardUtil.createJSViewer(parent, HTML_CONTENT.get(), chartConfig, List.of(chartConfig.getRenderTrendLineScript())).
        setDataSupplier(() -> MathUtils.calculateBins(rawData, 20).toString());
    }

    private static double getWTP(ReportHelper helper) {
        // A missing or non-numeric willingness-to-pay preference gives 0.
        return MathUtils.tryParseNumber(helper.getTreePreferences().get("willingnessToPay")).orElse(0d);
    }

    private static String getPayoffName(ReportHelper helper, boolean detailed) {
        return helper.getTreePreferences().getMainPayoffName("Expected Value", detailed);
    }

    /**
     * The dashboard calls this with noEvents true and the standalone report with false; the flag
     * goes both to the constructor and to setNoEvents.
     */
    static MonteCarloPDFChartConfig createChartConfig(ReportHelper helper, MonteCarloOutput mcOutput, String html, Attribute attribute, List<String> legendItems, boolean noEvents) {
        final String boundsType = switch (attribute) {
            case EV -> "EV";
            case COST -> "Cost";
            case EFF -> "Eff";
            case NMB -> "NMB";
        };
        // Bounds are fetched under a key that matches the attribute, so each view gets its own
        // prediction interval.
        List bounds = PredictionIntervalsUtil.getEVBounds(mcOutput, boundsType);

        Map<String, Object> reportDesignParameters = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        // Report design parameters override the defaults, which show bounds and the mean at a 0.95
        // confidence level.
        boolean showBounds = (boolean) reportDesignParameters.getOrDefault("showPredictionBounds", true);
        boolean showMean = (boolean) reportDesignParameters.getOrDefault("showMean", true);
        double confidence = (double) reportDesignParameters.getOrDefault("confidenceInterval", 0.95);

        double wtp = getWTP(helper);
        String axisTitle = switch (attribute) {
            case EV -> getPayoffName(helper, true);
            case COST -> helper.getTreePreferences().getCostName(true);
            case EFF -> helper.getTreePreferences().getEffName(true);
            // The net benefit values depend on the willingness to pay, so the axis title shows the
            // value used.
            case NMB -> helper.getTreePreferences().getNMBName(true) + " (WTP = " + helper.formatWTP(wtp) + ")";
        };

        MonteCarloPDFChartConfig chartConfig = new MonteCarloPDFChartConfig(html, noEvents);
        JSChartReportViewer.setUpChartConfig(chartConfig, helper);
        chartConfig.setAxesTitles(new Pair<>(axisTitle, "Probability"));
        chartConfig.setSeriesNames(legendItems);
        chartConfig.setNoEvents(noEvents);

        PredictionIntervalSettings pis = new PredictionIntervalSettings(true);
        pis.setPredictionIntervals(PredictionIntervalsUtil.toJSon(bounds));
        pis.setShowPredictionIntervals(showBounds);
        pis.setShowMean(showMean);
        pis.setConfidence(confidence);
        chartConfig.setPredictonIntervalsSettings(pis);

        // The X number format follows the attribute, and net benefit shares the cost format as in
        // the legend.
        switch (attribute) {
        case EV:
            chartConfig.setNumericFormatX(helper.getTreePreferences().getValueNF());
            break;
        case COST:
        case NMB:
            chartConfig.setNumericFormatX(helper.getTreePreferences().getCostNF());
            break;
        case EFF:
            chartConfig.setNumericFormatX(helper.getTreePreferences().getEffectivenessNF());
            break;
        }

        return chartConfig;
    }

    /**
     * MonteCarloPDFReportAction passes this attribute's name to the report it opens.
     */
    Attribute getSelectedAttribute() {
        return selectedAttribute;
    }
}
