/*
 * Builds the menu of reports, charts and histograms for a Monte Carlo results dashboard. When the
 * analysis is cost-effectiveness, the constructor first derives CE parameters from the page map.
 * makeMonteCarloActions then walks the output's strategies, trackers, extra payoffs and sampled
 * distributions, adding actions under backslash-separated menu paths. Most histogram actions come
 * from private factories that subclass probability-distribution actions and copy the strategy
 * picked in their dialog into report design parameters just before the report runs. Dialog
 * strategy numbers are 1-based and become array indexes by subtracting one.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.dashboard;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.OIReportHelper;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloEVPIChart;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloTimeReportDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.StrategySelectionDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.impl.ActionsContributionManager;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloStrategySelectionReport;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloAcceptabilityDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCEEVPIDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCEReportActionInfo;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCEStrategySelectionDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCustomScatterPlotReportAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloEVPIVsWTPAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloGraphsAndReportsAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloICEDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloProbDistAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloProbDistDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.PredictionIntervalsController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MonteCarloDashboardActionsManager extends MonteCarloReportActionInfo {
    /**
     * Handed to the PDF report action so that report can reach the dashboard it was opened from.
     */
    private final MonteCarloDashboard dashboard;
    /**
     * Stays null unless isCE() held at construction; when set, it is shared by every CE action
     * built below and by the custom scatter plot action.
     */
    private MonteCEParametersData ceParametersData;

    /**
     * Assigned inside createControl; the requery callback reads this field, so the assignment must
     * come before the callback can fire.
     */
    private PredictionIntervalsController piController;

    public MonteCarloDashboardActionsManager(ReportHelper helper, Map<String, Object> page, MonteCarloDashboard dashboard) {
        super(helper, page);
        this.dashboard = dashboard;
        // Computed once here so every CE action created later works on the same parameter object.
        if (isCE()) {
            ceParametersData = getCEParams(helper, this.monteCarloOutput, page);
        }
    }

    /**
     * Builds CE parameters from the page map and the output. Missing or empty entries fall back to
     * a WTP range of 0 to 100000, a current WTP of 0.0, a step of 1 and the nmb net-benefit
     * calculation.
     */
    public static MonteCEParametersData getCEParams(ReportHelper helper, MonteCarloOutput module, Map<String, Object> page) {
        double minWTP = 0, maxWTP = 100000;
        String wtp = (String) page.get("willingnessToPayLow");
        if (wtp != null && !wtp.isEmpty()) {
            // The bounds are text in the page map and are parsed through the tree preferences, not
            // Double.parseDouble.
            minWTP = helper.getTreePreferences().parseDouble(wtp);
        }
        wtp = (String) page.get("willingnessToPayHigh");
        if (wtp != null && !wtp.isEmpty()) {
            maxWTP = helper.getTreePreferences().parseDouble(wtp);
        }
        // Unlike the bounds, the current WTP is stored as a Double, so it is cast rather than
        // parsed.
        Double currentWTP = (Double) page.getOrDefault("willingnessToPay", 0.0);
        Integer wtpStep = 1;
        // The scenario count is the output's row count.
        Integer scenarioCount = module.getRowCt();
        PrefConst.CalcTypeCE netBenCalcType = PrefConst.CalcTypeCE.nmb;
        String netBenCalcTypeStr = (String) page.get("netBenCalcType");
        if (netBenCalcTypeStr != null && !netBenCalcTypeStr.isEmpty()) {
            // A non-empty name replaces the nmb default through the enum's own lookup.
            netBenCalcType = PrefConst.CalcTypeCE.getByName(netBenCalcTypeStr);
        }
        MonteCEParametersData ceParams = new MonteCEParametersData(helper.getTreePreferences(), currentWTP, minWTP, maxWTP, wtpStep, scenarioCount, netBenCalcType);
        // Carries the output's invert-effectiveness flag into the parameters so CE reports rank in
        // the same direction as the run.
        ceParams.setInvertEff(module.isInvertEff());
        return ceParams;
    }

    /**
     * Fills the manager with one action per available report. Later groups depend on values
     * computed earlier in the method, such as the psa flag and the local strategy names. Every
     * histogram group is added even when the analysis is not CE.
     */
    public void makeMonteCarloActions(IContributionManager mgr, MonteCarloDashboard monteCarloDashboard) {
        TreePreferencesCache treePreferences = helper.getTreePreferences();

        // The first menu holds a live control rather than an action; it is built when the menu
        // creates its controls.
        ContributionsHelper.createMenu(mgr, null, List.of("Mean Prediction Intervals", ""), 0).add(new ControlContribution("") {
            @Override
            protected Control createControl(Composite parent) {
                // The callback writes the control's current settings into the helper before
                // requerying, so the requery sees the new interval settings.
                piController = new PredictionIntervalsController(parent, () -> {
                    piController.putParameters(helper);
                    monteCarloDashboard.requery(helper);
                });
                piController.fill(helper);
                return null;
            }
        });

        // Backslashes split a menu path into nested menus, so "Data Reports\\Statistics" puts
        // Statistics under Data Reports.
        String data = "Data Reports\\";

        String help = "?";
        addReportAction(mgr, data + help, new MonteCarloPDFReportAction(helper, dashboard));
        addStatisticsAction(mgr, data + "Statistics", "montecarlo-all-stats-union-expand");
        // Called for its effect on the data context's report parameters, ahead of the All Data,
        // CSV and Text Report actions that read those parameters.
        MCBaseParameters.setupSummaryReport(monteCarloOutput, helper.getTreePreferences(), helper.getDataContextInput().getReportParameters());
        addADReportAction(mgr, data + "All Data", "montecarlo-all-values-union-text");
        addCsvReportAction(mgr, data + "Export All Data to Excel/CSV", "montecarlo-all-values-union-text");
        addReportAction(mgr, data + help, new ReportAction("Text Report", "montecarlo-summary-text", page, helper.getDataContextInput()));
        // Captured once for the anonymous actions below, which run later from the menu.
        IReportContextEditorInput dc = helper.getDataContextInput();
        // Patient tracking appears only when time reports are enabled for these preferences and
        // the run's basic parameters.
        if (TimeReportsUtil.isTimeReportsEnabled(treePreferences, monteCarloOutput.getBasicParams())) {
            addReportAction(mgr, data + help, new Action("Patient tracking reports...") {
                @Override
                public void run() {
                    MonteCarloTimeReportDialog.show(dc, monteCarloOutput);
                }
            });
        }
        addADReportAction(mgr, data + Messages.cmd_MonteCarloCEReportActionInfo_IdentifyingVariables, "montecarlo-identifiers-text");
        // In a non-CE analysis ceParametersData is null here, and the scatter plot action receives
        // it that way.
        addReportAction(mgr, data + help, new MonteCarloCustomScatterPlotReportAction(helper, monteCarloOutput, ceParametersData));

        // The Global Trackers menu is added only when at least one global tracker name exists.
        if (!getMonteLists().getGlobalTrackerNamesDisplay().isEmpty()) {
            addReportAction(mgr, "Global Trackers\\" + help, AnalysisDatabaseReportAction.createAction("Time Report", "montecarlo-time-globaltrackers", page, helper));
            // strategies here is the inherited field, because the local array of the same name is
            // declared later.
            addReportAction(mgr, "Global Trackers\\Graphs and Reports", new MonteCarloGraphsAndReportsAction(page, strategies, getMonteLists().getGlobalTrackerNamesDisplay(), helper.getDataContextInput()));
        }
        // PSA menus are hidden only when isHideSampling returns true, that is, when sampling is
        // off and cohort output is hidden.
        boolean psa = !isHideSampling();
        // Strategy names in output order; index k holds the name of strategy k+1 as numbered by
        // the dialogs.
        String[] strategies = IntStream.range(0, strategyCount).mapToObj(monteCarloOutput::getStrategyName).toArray(String[]::new);
        String data2;

        if (helper.isCE()) {
            data2 = "CE Outputs\\";
            addADReportAction(mgr, data2 + Messages.cmd_MonteCarloCEReportActionInfo_CEGraph, "montecarlo-cost-effect-chart");
            addADReportAction(mgr, data2 + "CE Rankings", "montecarlo-cost-effect-rankings");

            // NMB and incremental NMB vs. WTP charts
            addReportAction(mgr, data2 + Messages.cmd_MonteCarloCEReportActionInfo_NMBvsWTP, new MonteCarloCEReportActionInfo.MonteCarloCENMBDataAction(ceParametersData, Optional.empty(), Messages.cmd_MonteCarloCEReportActionInfo_NMBvsWTP, "montecarlo-nmb-vs-wtp", page, dc));
            // Incremental NMB compares two strategies, so it is offered only when there are at
            // least two.
            if (strategies.length > 1) {
                addReportAction(mgr, data2 + Messages.cmd_MonteCarloCEReportActionInfo_INMBvsWTP, new MonteCarloCEReportActionInfo.MonteCarloCENMBDataAction(ceParametersData, Optional.of(strategies), Messages.cmd_MonteCarloCEReportActionInfo_INMBvsWTP, "montecarlo-inmb-vs-wtp", page, dc));
            }
        } else {
            // Without CE, a plain rankings report goes under Data Reports instead of a CE Outputs
            // menu.
            addADReportAction(mgr, data + "Rankings", "montecarlo-ranks");
        }

        // PSA Outputs
        if (psa) {
            data2 = "PSA Outputs\\";
            if (helper.isCE()) {
                addReportAction(mgr, data2 + help, new MonteCarloAcceptabilityDataAction(ceParametersData, Messages.cmd_MonteCarloCEReportActionInfo_AcceptabilityCurve + "...", "montecarlo-CEAC-chart", page, dc));
                addADReportAction(mgr, data2 + Messages.cmd_MonteCarloCEReportActionInfo_CEScatterPlot, "montecarlo-CE-scatter-chart");
                // ICE data and the ICER histogram both need a pair of strategies.
                if (strategies.length > 1) {
                    addReportAction(mgr, data2 + help, MonteCarloICEDataAction.createAction(ceParametersData, strategies, helper.getDataContextInput()));
                    addReportAction(mgr, data2 + help, createIncrementalActionJS(strategies, PrefConst.CEType.CETYPE_ICER, PrefConst.Attributes.ICE, "forCostEffectiveness", treePreferences.getCostEffectivenessNF(), "ICER Histogram", treePreferences));
                }
                // Starts with a null strategy and an empty map; the WTP comes from the dialog this
                // action opens.
                addReportAction(mgr, data2 + help, new MonteCarloCEStrategySelectionDataAction(ceParametersData, null, new HashMap<>(), "Acceptability at WTP...", "montecarlo-CEAC-text", page, dc));
                addReportAction(mgr, data2 + help, new MonteCarloCEEVPIDataAction(ceParametersData, "montecarlo-EVPI-summary-text-CE", page, dc));
                addReportAction(mgr, data2 + help, new MonteCarloEVPIVsWTPAction(ceParametersData, Messages.cmd_MonteCarloCEReportActionInfo_EVPIvsWTP + "...", "montecarlo-evpi-vs-wtp", page, dc));
            } else {
                addReportAction(mgr, data2 + help, MonteCarloStrategySelectionReport.createAction(page, helper, Messages.dlg_MonteCarloStrategySelectionChart_StrategySelectionFrequency + "..."));
                // EVPI summary for non-CE runs: transformReportData builds the EVPI chart data
                // from the new and current databases and always reports success.
                MonteCarloDataAction a = new MonteCarloDataAction(null, new HashMap<>(), Messages.dlg_MonteCarloReportActionInfo_EVPISummaryReport, "montecarlo-EVPI-summary-text", page, dc) {
                    @Override
                    protected boolean transformReportData() throws Exception {
                        new MonteCarloEVPIChart(getNewDB(), getCurrentDB());
                        return true;
                    }
                };
                addReportAction(mgr, data2 + help, a);
            }
        }

        // Base payoff histograms: in CE analyses net monetary benefit, cost and effectiveness each
        // get one action; otherwise the main payoff gets a single action.
        String die = "Histograms\\";
        if (helper.isCE()) {
            addReportAction(mgr, die + help, createNMBProbDistActionJS(strategies, PrefConst.CEType.CETYPE_NETBENEFIT, treePreferences));
            addReportAction(mgr, die + help, createProbDistActionJS(strategies, PrefConst.CEType.CETYPE_COST, "ceCostPayoff", treePreferences.getCostName(false), treePreferences.getCostName(true), treePreferences.getCostNF()));
            addReportAction(mgr, die + help, createProbDistActionJS(strategies, PrefConst.CEType.CETYPE_EFF, "ceEffPayoff", treePreferences.getEffName(false), treePreferences.getEffName(true), treePreferences.getEffectivenessNF()));
        } else {
            IAction a = createProbDistActionJS(strategies, PrefConst.CEType.NOT_CETYPE, "mainPayoff", treePreferences.getMainPayoffName("EV", false), treePreferences.getMainPayoffName("EV", true), treePreferences.getValueNF());
            addReportAction(mgr, die + help, a);
        }
        // Extra payoffs histograms
        for (int ep = 0; ep < extraPayoffsCt; ep++) {
            // The active-payoff list is reread on each pass. Payoffs are numbered from 1, and
            // those already in the list are skipped; for example, with three extra payoffs and an
            // active list of [1], histograms are added for payoffs 2 and 3.
            List savedActivePayoffs = TreePreferencesUtils.getActivePayoffs(treePreferences);
            int idx = ep + 1;
            if (!savedActivePayoffs.contains(idx)) {
                String attr = "forPayoff" + idx;
                String shortPayoff = treePreferences.getExtraPayoffName(idx, false);
                String longPayoff = treePreferences.getExtraPayoffName(idx, true);
                NumericFormatInfo nf = treePreferences.getPayoffNF(idx);
                // Passes ep, the 0-based extra-payoff index, as the item, together with the
                // 1-based forPayoff attribute name.
                addReportAction(mgr, die + help, createProbDistActionJS(strategies, PrefConst.MonteOutputTypes.EXTRAPAY, ep, attr, shortPayoff, shortPayoff, longPayoff, nf));
            }
        }
        // Output tracker histograms
        for (String tracker : getMonteLists().getTrackerNamesDisplay()) {
            // Each tracker name serves as item, axis titles and menu label, and the label is
            // suffixed with " (tracker)".
            addReportAction(mgr, die + help, createProbDistActionJS(strategies, PrefConst.MonteOutputTypes.TRACKER, tracker, null, tracker + " (tracker)", tracker, tracker, null));
        }
        // Distribution histograms
        for (int dist = 0; dist < monteCarloOutput.getDistCt(); dist++) {
            // The loop index selects the display name and dimension count, while the action
            // receives the mapped index from getSampleTheseDistIndexes.
            int distIndex = getMonteLists().getSampleTheseDistIndexes()[dist];
            int multiDim = getMonteLists().getDistsMultiVariate()[dist];
            String distName = getMonteLists().getDistNamesDisplay().get(dist);
            // A multivariate distribution gets one histogram per dimension; a three-dimensional
            // distribution adds three entries labelled (1), (2) and (3).
            for (int i = 0; i < multiDim; i++) {
                addReportAction(mgr, die + help, createProbDistActionJS(strategies, distIndex, i, multiDim, distName));
            }
        }
        // Incremental histograms need sampling output and at least two strategies to compare.
        if (psa && strategyCount > 1) {
            String clo = "PSA Histograms\\";
            if (helper.isCE()) {
                // INMB is the only one here that opens the rich dialog with WTP settings; the
                // others use plain strategy selection.
                addReportAction(mgr, clo + help, createIncrementalActionJS(strategies, PrefConst.CEType.CETYPE_INMB, PrefConst.Attributes.INMB, "ceCostPayoff", treePreferences.getCostNF(), null, treePreferences));
                addReportAction(mgr, clo + help, createIncrementalActionJS(strategies, PrefConst.CEType.CETYPE_COST, PrefConst.Attributes.INCRCOST, "ceCostPayoff", treePreferences.getCostNF(), null, treePreferences));
                addReportAction(mgr, clo + help, createIncrementalActionJS(strategies, PrefConst.CEType.CETYPE_EFF, PrefConst.Attributes.INCREFF, "ceEffPayoff", treePreferences.getEffectivenessNF(), null, treePreferences));
            } else {
                addReportAction(mgr, clo + help, createIncrementalActionJS(strategies, PrefConst.CEType.NOT_CETYPE, PrefConst.Attributes.INCR, "mainPayoff", treePreferences.getValueNF(), null, treePreferences));
            }
            // Incremental Extra payoffs histograms
            for (int ep = 0; ep < extraPayoffsCt; ep++) {
                // Applies the same active-payoff filter as the plain extra-payoff histograms, so
                // both menus list the same payoffs.
                List savedActivePayoffs = TreePreferencesUtils.getActivePayoffs(treePreferences);
                int idx = ep + 1;
                if (!savedActivePayoffs.contains(idx)) {
                    String shortPayoff = "Incremental " + treePreferences.getExtraPayoffName(idx, false);
                    String longPayoff = "Incremental " + treePreferences.getExtraPayoffName(idx, true);
                    NumericFormatInfo nf = treePreferences.getPayoffNF(idx);
                    addReportAction(mgr, clo + help, createIncrementalExtrapayActionJS(strategies, shortPayoff, longPayoff, nf, ep));
                }
            }
        }

        ((ActionsContributionManager) mgr).setExpandIndices(IntStream.range(0, 5).mapToObj(ImmutableIntArray::of).toList());
    }

    /**
     * Returns true only when the "sampling" design parameter is missing or false and isHideCohort
     * is set; every other combination returns false.
     */
    public boolean isHideSampling() {
        Boolean sampling = (Boolean) getReportParameters().getReportDesignParameters().get("sampling");
        if (sampling == null || !sampling) {
            if (isHideCohort) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the incremental histogram for one extra payoff. index is 0-based and becomes
     * attribute index+1 in both the forPayoff name and the SQL filter.
     */
    private MonteCarloDataAction createIncrementalExtrapayActionJS(String[] strategies, String payoffName, String title_x, NumericFormatInfo nf, int index) {
        return new MonteCarloProbDistDataAction(ceParametersData, Optional.of(strategies), page, helper.getDataContextInput(), payoffName + "...", true) {

            @Override
            protected ReportParametersDialog getDialog() {
                return new StrategySelectionDialog(strategies, true);
            }

            @Override
            protected void appendReportDesignParameters(IParametersDialog dialog) {
                ReportParameters params = dialog.getReportParameters();
                // comparator and baseline come back from the dialog as 1-based strategy numbers
                // and must be present, since the casts unbox them.
                int comparator = (int) params.getReportDesignParameters().get("comparator");
                int baseline = (int) params.getReportDesignParameters().get("baseline");
                // The fill helper receives the inherited strategies field, while the subtitle
                // below indexes the array passed to this factory.
                Map fillProbDistDesignParams = OIReportHelper.fillProbDistDesignParams(comparator, baseline, MonteCarloDashboardActionsManager.this.strategies, PrefConst.CEType.NOT_CETYPE, "forPayoff" + (index + 1));
                // _item keeps the 0-based index; for example, index 1 gives _item 1, attribute 2
                // and the name forPayoff2.
                fillProbDistDesignParams.put("_item", index);
                fillProbDistDesignParams.put("ChartSubTitle", payoffName + " (" + strategies[comparator - 1] + " vs. " + strategies[baseline - 1] + ")");
                fillProbDistDesignParams.put("x_title", title_x);
                fillProbDistDesignParams.put("x_numeric_format", nf);
                // The report reads rows straight from ExtraPayoffsFixedCol filtered to this
                // payoff's attribute; index 0 gives "ATTRIBUTE = 1".
                String input = String.format("select ITERATION, STRATEGY, VAL from ExtraPayoffsFixedCol where ATTRIBUTE = %d", index + 1);
                fillProbDistDesignParams.put("input_query", input);
                getNewParameters().getReportDesignParameters().putAll(fillProbDistDesignParams);
            }
        };
    }

    /**
     * Builds an incremental histogram for the main, cost, effectiveness, INMB or ICER payoff. The
     * label is name when given, otherwise the short payoff name for attr.
     */
    private MonteCarloDataAction createIncrementalActionJS(String[] strategies, PrefConst.CEType ceType, PrefConst.Attributes attr, String payoff, NumericFormatInfo nf, String name, TreePreferencesCache treePreferences) {
        String payoffName = treePreferences.getPayoffName(attr);
        String title_x = treePreferences.getPayoffName(attr, true);
        String param2 = Objects.requireNonNullElse(name, payoffName);
        return new MonteCarloProbDistDataAction(ceParametersData, Optional.of(strategies), page, helper.getDataContextInput(), param2 + "...", true) {

            @Override
            protected ReportParametersDialog getDialog() {
                // INMB needs WTP settings, so it opens the rich CE dialog seeded with the shared
                // CE parameters; every other type only asks for two strategies.
                if (ceType == PrefConst.CEType.CETYPE_INMB) {
                    return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.INMB_PARAMS, MonteCarloDashboardActionsManager.this.ceParametersData, Optional.of(strategies));
                } else {
                    return new StrategySelectionDialog(strategies, true);
                }
            }

            @Override
            protected void appendReportDesignParameters(IParametersDialog dialog) {
                ReportParameters params = dialog.getReportParameters();
                int comparator = (int) params.getReportDesignParameters().get("comparator");
                int baseline = (int) params.getReportDesignParameters().get("baseline");
                Map fillProbDistDesignParams = OIReportHelper.fillProbDistDesignParams(comparator, baseline, MonteCarloDashboardActionsManager.this.strategies, ceType, payoff);
                // Dialog values are copied over the filled defaults, so any key they share takes
                // the dialog's value; the subtitle and axis entries written next override both.
                fillProbDistDesignParams.putAll(params.getReportDesignParameters());
                fillProbDistDesignParams.put("ChartSubTitle", payoffName + " (" + strategies[comparator - 1] + " vs. " + strategies[baseline - 1] + ")");
                fillProbDistDesignParams.put("x_title", title_x);
                fillProbDistDesignParams.put("x_numeric_format", nf);
                getNewParameters().getReportDesignParameters().putAll(fillProbDistDesignParams);
            }
        };
    }

    /**
     * Base for single-strategy histograms. One strategy means no dialog and no "..." in the label;
     * more strategies open a one-strategy selection whose comparator is kept in strategy.
     */
    private abstract class MonteCarloProbDistActionByStrategy extends MonteCarloProbDistAction {
        /**
         * 1-based and starting at 1, so without a dialog strategy - 1 picks the first name.
         */
        int strategy = 1;
        private final String[] strategies;

        public MonteCarloProbDistActionByStrategy(String[] strategies, String str) {
            super(null, Map.of(), str + (strategies.length > 1 ? "..." : ""), "montecarlo-probdist", MonteCarloDashboardActionsManager.this.page, MonteCarloDashboardActionsManager.this.helper.getDataContextInput());
            this.strategies = strategies;
        }

        @Override
        protected ReportParametersDialog getDialog() {
            // The false flag asks StrategySelectionDialog for a single strategy, unlike the
            // incremental factories, which pass true.
            return strategies.length > 1 ? new StrategySelectionDialog(strategies, false) : null;
        }

        @Override
        protected boolean setParameters() {
            // Subclass parameters are added only after the base call succeeds; if it returns
            // false, nothing is written and the action reports failure.
            if (super.setParameters()) {
                setParamsInternal();
                return true;
            }
            return false;
        }

        @Override
        protected void appendReportDesignParameters(IParametersDialog dialog) {
            // Keeps the dialog's comparator for setParamsInternal, which turns it into an index
            // with strategy - 1.
            strategy = (int) dialog.getReportParameters().getReportDesignParameters().get("comparator");
        }

        protected abstract void setParamsInternal();
    }

    /**
     * Histogram factory for extra payoffs and trackers. It calls the inherited fill overload
     * directly, so the 0-based strategy index is computed here.
     */
    private IAction createProbDistActionJS(String[] strategies, PrefConst.MonteOutputTypes outputType, Object item, String payoffType, String payoff, String shortPayoff, String longPayoff, NumericFormatInfo nf) {
        return new MonteCarloProbDistActionByStrategy(strategies, payoff) {
            @Override
            protected void setParamsInternal() {
                // The short title carries the chosen strategy name, for example "Cost (Strategy
                // B)" when strategy is 2 and the second name is Strategy B.
                getReportDataContext().getReportParameters().getReportDesignParameters().putAll(MonteCarloDashboardActionsManager.this.fillProbDistDesignParams(outputType, strategy - 1, item, null, payoffType, shortPayoff + " (" + strategies[strategy - 1] + ")", longPayoff, nf));
            }
        };
    }

    /**
     * Histogram factory for the main, cost, effectiveness or net-benefit payoff. It calls this
     * class's fill override, which expects the 1-based strategy and applies the minus one itself.
     */
    private IAction createProbDistActionJS(String[] strategies, PrefConst.CEType ceType, String payoffType, String shortPayoff, String longPayoff, NumericFormatInfo nf) {
        return new MonteCarloProbDistActionByStrategy(strategies, shortPayoff) {
            @Override
            protected void setParamsInternal() {
                // WTP is passed as 0 because these payoffs do not depend on it.
                Map<String, Object> fillProbDistDesignParams = MonteCarloDashboardActionsManager.this.fillProbDistDesignParams(strategy, ceType, payoffType, 0);
                // Unlike the extra-payoff case, _item here is the short payoff name rather than a
                // number.
                fillProbDistDesignParams.put("_item", shortPayoff);
                fillProbDistDesignParams.put("ChartSubTitle", shortPayoff + " (" + strategies[strategy - 1] + ")");
                fillProbDistDesignParams.put("x_title", longPayoff);
                fillProbDistDesignParams.put("x_numeric_format", nf);
                getReportDataContext().getReportParameters().getReportDesignParameters().putAll(fillProbDistDesignParams);
            }
        };
    }

    /**
     * Histogram factory for one dimension i of sampled distribution dist; multiDim is that
     * distribution's dimension count and controls the numbered suffix.
     */
    private IAction createProbDistActionJS(String[] strategies, int dist, int i, int multiDim, String distName) {
        // A strategy choice matters only when the distribution is sampled per strategy and there
        // is more than one strategy; otherwise no dialog opens.
        boolean isMultiStrategy = strategies.length > 1 && monteCarloOutput.isDistPerStrategy();
        String shortPayoff = distName;
        if (multiDim > 1) {
            // Dimensions are numbered from 1 in titles, so i = 0 shows as "(1)".
            shortPayoff += " (" + (i + 1) + ")";
        }
        String payoffName = shortPayoff + " (distribution)";
        if (isMultiStrategy) {
            payoffName += "...";
        }
        return new MonteCarloProbDistAction.Dist(null, Map.of(), payoffName, "montecarlo-probdist", page, helper.getDataContextInput()) {
            // 1-based like the base class, so a run without a dialog uses the first strategy.
            private int strategy = 1;

            @Override
            protected ReportParametersDialog getDialog() {
                return isMultiStrategy ? new StrategySelectionDialog(strategies, false) : null;
            }

            @Override
            protected void appendReportDesignParameters(IParametersDialog dialog) {
                strategy = (int) dialog.getReportParameters().getReportDesignParameters().get("comparator");
            }

            @Override
            protected boolean setParameters() {
                if (super.setParameters()) {
                    String title_y = distName;
                    if (multiDim > 1) {
                        title_y += " (" + (i + 1) + ")";
                    }
                    // The strategy name is appended to the title only when a choice was offered.
                    String title_x = isMultiStrategy ? title_y + " (" + strategies[strategy - 1] + ")" : title_y;
                    // The strategy index is null for distributions not sampled per strategy, so
                    // every strategy reads the same samples.
                    Map<String, Object> fillProbDistDesignParams = MonteCarloDashboardActionsManager.this.fillProbDistDesignParams(PrefConst.MonteOutputTypes.DIST, MonteCarloDashboardActionsManager.this.monteCarloOutput.isDistPerStrategy() ? strategy - 1 : null, dist, i, null, title_x, title_y, null);
                    // The full title names the whole distribution, without the dimension suffix.
                    String _full_title = "Samples from " + distName;
                    fillProbDistDesignParams.put("_full_title", _full_title);
                    getReportDataContext().getReportParameters().getReportDesignParameters().putAll(fillProbDistDesignParams);

                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Accepts the 1-based strategy, passes strategy - 1 to the superclass and records the 1-based
     * value as _comparator with the CE type's name as _ceType; for example, strategy 2 calls super
     * with 1 and stores _comparator 2.
     */
    @Override
    protected Map<String, Object> fillProbDistDesignParams(int strategy, PrefConst.CEType ceType, String payoffName, double wtp) {
        Map<String, Object> fillProbDistDesignParams = super.fillProbDistDesignParams(strategy - 1, ceType, payoffName, wtp);
        fillProbDistDesignParams.put("_comparator", strategy);
        fillProbDistDesignParams.put("_ceType", ceType.name());

        return fillProbDistDesignParams;
    }

    /**
     * Builds the NMB histogram, whose dialog returns both a strategy and a WTP; the table name is
     * rewritten to match that WTP.
     */
    private MonteCarloDataAction createNMBProbDistActionJS(String[] strategies, PrefConst.CEType ceType, TreePreferencesCache treePreferences) {
        String payoffType = "ceCostPayoff";
        String payoffName = "NMB...";
        String title_x = treePreferences.getNMBName(true);
        NumericFormatInfo nf = treePreferences.getCostNF();
        IReportContextEditorInput dc = helper.getDataContextInput();
        return new MonteCarloProbDistDataAction(ceParametersData, Optional.of(strategies), page, dc, payoffName, false) {

            @Override
            protected void appendReportDesignParameters(IParametersDialog dialog) {
                ReportParameters params = dialog.getReportParameters();
                // willingnessToPay must be present, since it is unboxed when passed to the fill
                // method.
                Double wtp = (Double) params.getReportDesignParameters().get("willingnessToPay");
                int strategy = (int) params.getReportDesignParameters().get("comparator");
                Map<String, Object> fillProbDistDesignParams = MonteCarloDashboardActionsManager.this.fillProbDistDesignParams(strategy, ceType, payoffType, wtp);
                String _tableName = (String) fillProbDistDesignParams.get("_tableName");
                // Puts the WTP into the table name and turns every dot into an underscore; a name
                // containing NMB0_0 with wtp 50000.0 becomes NMB50000.0 and then NMB50000_0.
                _tableName = _tableName.replace("NMB0_0", "NMB" + wtp).replace(".", "_");

                // Dialog values overwrite the filled map; _tableName is written again right after,
                // so the rewritten name is the one that stays.
                fillProbDistDesignParams.putAll(params.getReportDesignParameters());
                fillProbDistDesignParams.put("_item", "NMB");
                fillProbDistDesignParams.put("_tableName", _tableName);
                fillProbDistDesignParams.put("ChartSubTitle", ceType.getTitle() + " (" + strategies[strategy - 1] + ")");
                fillProbDistDesignParams.put("x_title", title_x);
                fillProbDistDesignParams.put("x_numeric_format", nf);
                getNewParameters().getReportDesignParameters().putAll(fillProbDistDesignParams);
            }
        };
    }

}
