/*
 * Runs tree analyses (cost-effectiveness, Markov cohort, Monte Carlo, one- to three-way
 * sensitivity, tornado and rankings) on a node of the document supplied by the tree provider,
 * driven by string-keyed parameter maps, and returns each result as a Report carrying a text
 * table, status, message and elapsed time. Each public entry method finds and checks the node,
 * builds ReportParameters from the parameter map and the tree preferences, then either runs an
 * AnalysisJob through runAnalysisJob or fills parameters directly before calling createReport.
 * createReport turns the job's data context into rows and caches that context in contextCache
 * under a generated id. The follow-up methods createReport(contextId, ...) and
 * saveAsRptx(contextId, ...) look that context up again, so setTreeProvider must come first and an
 * analysis must have produced a context id before those calls can succeed.
 */
package com.dradalia.treeagepro.report.util;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.ibm.icu.text.NumberFormat;
import com.dradalia.h2.ConnectionFactory;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.TextReport;
import com.dradalia.treeagepro.oi.impl.AnalysisException;
import com.dradalia.treeagepro.oi.impl.IAnalysisRunner;
import com.dradalia.treeagepro.oi.impl.ITreeProvider;
import com.dradalia.treeagepro.oi.impl.SensAnParams;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.OIReportHelper;
import com.dradalia.treeagepro.report.PackagedReportDataParamsFilter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.AnalysisJob;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.report.job.SensitivityAnalysisJob;
import com.dradalia.treeagepro.report.job.TornadoAnalysisJob;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloProbDistChart;
import com.dradalia.treeagepro.report.montecarlo.action.MonteCarloDataJob;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteAcceptabilityChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteEVPIVsWTPChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteNetBenefitsEVPIChart;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;

@SuppressWarnings({
    "nls", "cast", "unchecked"
})
public class ObjectInterfaceAnalysisRunner implements IAnalysisRunner {
    // Key under which a NumericFormatting built from the tree's regional settings is stored among
    // the report design parameters.
    private final static String NUMERIC_FORMATTING = "NUMERIC_FORMATTING";
    // Key under which the tree preferences cache is stored among the report design parameters.
    private final static String PREF_SET = "PREF_SET";
    // Name used both as the incoming parameter key and as the design parameter key; parseOIParams
    // stores its value as an int.
    private final static String OIDECIMALDIGS = "OIDecimalDigits";
    // Name used both as the incoming parameter key and as the design parameter key; parseOIParams
    // stores its value as a Boolean.
    public final static String OIUSERTREEFORMATTING = "OIUseTreePreferenceFormatting";
    // Design parameter key; costEffectiveness always sets it to false.
    private static final String HIDE_EXT_DOM = "hideExtDom";
    // Supplies the tree document and executes editing commands; every analysis method dereferences
    // it, so it must be set through setTreeProvider before any analysis runs.
    private ITreeProvider treeProvider;
    // Maps the ids produced by createReport(IReportContextInput, Report) to the data context of
    // each generated report, so later report, output and save calls can reuse an analysis without
    // running it again.
    private final Map<String, IReportContextInput<AnalysisParams>> contextCache = new HashMap<String, IReportContextInput<AnalysisParams>>();

    // Must be called before any other public method, since they all read the document from this
    // provider.
    public void setTreeProvider(ITreeProvider treeProvider) {
        this.treeProvider = treeProvider;
    }

    // Builds a cost-effectiveness report for a decision node without running an AnalysisJob:
    // RankingsAnalysis.runCERankings fills the report parameters and createReport renders and
    // caches the result. The elapsed time is set on the report whether or not an AnalysisException
    // occurred.
    public Report costEffectiveness(String nodeId, Map<String, String> oiParams) {

        long startTime = System.currentTimeMillis();
        Report report = new Report();
        TreeDocument document = treeProvider.getTreeDocument();
        // A missing id is caught by checkDocNode below, which reports NODE_NOT_FOUND through the
        // returned report.
        TreeNode node = SemanticUtil.findNode(document, nodeId);
        try {
            checkDocNode(document, node);

            // The node type is checked before the calculation method, so a non-decision node
            // yields NOT_DECISION_NODE even when the tree is not in cost-effectiveness mode.
            if (node.getNodeType().equals(NodeType.DECISION_NODE)) {
                if (!TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(document.getActivePreferencesSet())) {
                    throw new AnalysisException(Status.BAD_CE_MATCH);
                }
                String reportId = "cost-effect";
                AnalysisReportInput input = new AnalysisReportInput(node, reportId, document.getModificationStamp());

                // The cast relies on the context object created for a node-based input being a
                // SimpleParams, which runCERankings needs.
                SimpleParams contextObject = (SimpleParams)input.getContextObject();
                TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
                input.getReportParameters().putReportDesignParameter(PREF_SET, prefs.getPrefsCache());

                input.getReportParameters().putReportDesignParameter(HIDE_EXT_DOM, false);
                RegionalSettings regionalSettings = prefs.getPrefsCache().getRegionalSettings();
                input.getReportParameters().putReportDesignParameter(NUMERIC_FORMATTING, new NumericFormatting(regionalSettings));

                // The incoming parameters are parsed before runCERankings, so any OIDecimalDigits,
                // formatting flag or willingnessToPay value is already among the parameters the
                // rankings receive.
                ObjectInterfaceAnalysisRunner.parseOIParams(input.getReportParameters(), oiParams);
                RankingsAnalysis.runCERankings(input.getReportParameters(), contextObject, prefs.getPrefsCache());

                // Renders the rows, sets the report id and stores the context under a fresh id in
                // contextCache.
                createReport(input, report);
            } else {
                throw new AnalysisException(Status.NOT_DECISION_NODE);
            }
        } catch (AnalysisException e) {
            // Failures are returned through the report instead of being thrown; the caller reads
            // the status and message.
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - startTime);
        return report;
    }

    // Runs a Markov cohort analysis on a Markov node; the report parameters are assembled before
    // the node type is checked, then passed both to the job input and to runAnalysisJob, which
    // stores job data into them.
    public Report markov(String nodeId, Map<String, String> oiParams) {

        long stTime = System.currentTimeMillis();
        Report report = new Report();

        TreeDocument document = treeProvider.getTreeDocument();
        TreeNode node = SemanticUtil.findNode(document, nodeId);
        try {
            checkDocNode(document, node);
            ReportParameters rp = new ReportParameters();
            // Missing or any value other than "0" gives "true"; only "0" turns collapsing off, and
            // the value is stored as a string rather than a Boolean.
            String collapseTunnels = Boolean.toString(!"0".equals(oiParams.get("tunnelCollapse")));
            rp.getReportDesignParameters().put("collapseTemps", collapseTunnels);
            ObjectInterfaceAnalysisRunner.parseOIParams(rp, oiParams);
            // The same wccEnabled preference also selects the report id in getReportId, so the
            // parameter and the report design stay consistent.
            boolean wcc = TreePreferencesUtils.getBoolean(document.getActivePreferencesSet(), "wccEnabled");
            rp.getReportDesignParameters().put("wccEnabled", wcc);

            if (node.getNodeType() == NodeType.MARKOV_NODE) {
                String reportId = getReportId(document);
                // Wraps the node in a SimpleParams here instead of passing the node itself to
                // AnalysisReportInput.
                AnalysisReportInput input = new AnalysisReportInput(new SimpleParams(node), reportId, document.getModificationStamp());

                TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
                RegionalSettings regionalSettings = prefs.getPrefsCache().getRegionalSettings();
                // The parameter object is installed first so that the preference set and numeric
                // formatting put below are added to it.
                input.setReportParameters(rp);
                input.getReportParameters().putReportDesignParameter(PREF_SET, prefs.getPrefsCache());
                input.getReportParameters().putReportDesignParameter(NUMERIC_FORMATTING, new NumericFormatting(regionalSettings));

                AnalysisJob job = new MarkovCohortAnalysisJob(input);

                // On success this fills the report rows and sets status OK; on failure it throws
                // an AnalysisException caught below.
                runAnalysisJob(job, report, rp);

            } else {
                throw new AnalysisException(Status.NOT_MARKOV_NODE);
            }
        } catch (AnalysisException e) {
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - stTime);
        return report;
    }

    // Chooses one of four Markov report ids from two booleans of the active preference set: for
    // example, WCC on with cost-effectiveness gives "markov-cohort-basic-CE-WCC", and both off
    // gives "markov-cohort-basic".
    private static String getReportId(TreeDocument document) {
        TreePreferencesSet activePreferencesSet = document.getActivePreferencesSet();
        boolean wcc = TreePreferencesUtils.getBoolean(activePreferencesSet, "wccEnabled");

        boolean isCostEffectiveness = TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(activePreferencesSet);
        String reportId;
        if (wcc) {
            reportId = isCostEffectiveness ? "markov-cohort-basic-CE-WCC" : "markov-cohort-basic-WCC";
        } else {
            reportId = isCostEffectiveness ? "markov-cohort-basic-CE" : "markov-cohort-basic";
        }
        return reportId;
    }

    // Runs a Monte Carlo simulation from any node type, then adds the strategy numbering to the
    // report so the caller can name strategies in follow-up report requests.
    public Report monteCarlo(String nodeId, Map<String, String> oiParams) {
        long startTime = System.currentTimeMillis();
        Report report = new Report();

        TreeDocument document = treeProvider.getTreeDocument();
        TreeNode node = SemanticUtil.findNode(document, nodeId);
        try {
            checkDocNode(document, node);

            // parseMCParams reads sample, trial and seed settings and builds the base parameter
            // object; the general options are layered on afterwards.
            ReportParameters rp = parseMCParams(node, oiParams);
            ObjectInterfaceAnalysisRunner.parseOIParams(rp, oiParams);

            String reportId = "montecarlo-summary-text";
            AnalysisReportInput input = new AnalysisReportInput(node, reportId, document.getModificationStamp());
            // The options map belongs to the context object; setOptions copies only the
            // ObjectInterface flag into it.
            Map<String, Object> options = input.getContextObject().getOptions();
            ObjectInterfaceAnalysisRunner.setOptions(options, oiParams);

            TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
            RegionalSettings regionalSettings = prefs.getPrefsCache().getRegionalSettings();
            input.setReportParameters(rp);
            input.getReportParameters().putReportDesignParameter(PREF_SET, prefs.getPrefsCache());
            input.getReportParameters().putReportDesignParameter(NUMERIC_FORMATTING, new NumericFormatting(regionalSettings));

            AnalysisJob job = new MonteCarloAnalysisJob(input) {
                // Hook run after the job stores its data: it computes the expected values of the
                // distribution samplers on the new database, which must be a
                // MonteCarloBaseDataManager for the cast to hold.
                @Override
                protected void postStoreData(DatabaseManager newDB) throws Exception {
                    MonteCarloStats.getDistributionSamplerEVs((MonteCarloBaseDataManager)newDB);
                }
            };

            runAnalysisJob(job, report, rp);
            // Reached only when runAnalysisJob succeeded, which guarantees the report has a
            // context id registered in contextCache.
            collectMcOutputParams(report);
        } catch (AnalysisException e) {
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        }

        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - startTime);
        return report;
    }

    // Reads the strategy map that the Monte Carlo data stored in the cached context and publishes
    // it as "number=name" pairs joined by commas; for example {1=A, 2=B} becomes "1=A,2=B" in the
    // map's iteration order. Without a map no value is added.
    private void collectMcOutputParams(Report report) {
        // The context id was set by createReport during runAnalysisJob, so the lookup finds the
        // context of this very run.
        ReportParameters rp = contextCache.get(report.getContextId()).getReportParameters();
        Map<Integer, NodeInfo> strategiesMap = (Map<Integer, NodeInfo>)rp.getDataProviderParameters().get("strategiesMap");
        if (strategiesMap != null) {
            StringBuilder map = new StringBuilder();
            for (Map.Entry<Integer, NodeInfo> en : strategiesMap.entrySet()) {
                // A comma is written only before the second and later entries, so the result has
                // no leading or trailing separator.
                if (map.length() > 0) {
                    map.append(',');
                }
                map.append(en.getKey()).append('=').append(en.getValue().getName());
            }
            report.addValue("strategiesMap", map.toString());
        }

        System.out.println(strategiesMap);
    }

    // Copies up to three optional values from the incoming map into the report parameters; a null
    // map changes nothing.
    private static void parseOIParams(ReportParameters reportParams, Map<String, String> oiParams) throws AnalysisException {
        if (oiParams != null && oiParams.get(OIDECIMALDIGS) != null) {
            // The text must be a plain integer; Integer.parseInt throws NumberFormatException
            // otherwise.
            int val = Integer.parseInt(oiParams.get(OIDECIMALDIGS));
            reportParams.getReportDesignParameters().put(OIDECIMALDIGS, val);
        }

        if (oiParams != null && oiParams.get(OIUSERTREEFORMATTING) != null) {
            String useTreeFormatting = oiParams.get(OIUSERTREEFORMATTING);

            if (useTreeFormatting != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; every other
                // text gives false.
                boolean formatting = Boolean.parseBoolean(useTreeFormatting);
                reportParams.getReportDesignParameters().put(OIUSERTREEFORMATTING, formatting);
            } else {
                throw new AnalysisException(Status.BAD_PARAM, "Bad parameter value");
            }

        }
        // containsKey is used, so a key present with an empty value still gets stored, as 0.0 via
        // getWTP.
        if (oiParams != null && oiParams.containsKey("willingnessToPay")) {

            // The same value goes to both parameter maps so the data provider and the report
            // design see one willingness-to-pay.
            reportParams.putDataProviderParameter("willingnessToPay", getWTP(oiParams));
            reportParams.putReportDesignParameter("willingnessToPay", getWTP(oiParams));
        }

    }

    // Only the ObjectInterface key is copied, parsed with Boolean.parseBoolean; a null map or
    // missing key leaves the options unchanged.
    private static void setOptions(Map<String, Object> options, Map<String, String> oiParams) {
        if (oiParams != null && oiParams.get("ObjectInterface") != null) {
            options.put("ObjectInterface", Boolean.parseBoolean(oiParams.get("ObjectInterface")));
        }
    }

    // Translates the incoming sampling keys into MCSamplingParameters: voiSamples becomes the
    // outer sample count and samples the inner count, both null when absent. The map must not be
    // null. Flag values are integer text where any nonzero value means true.
    private ReportParameters parseMCParams(TreeNode node, Map<String, String> oiParams) {
        MCSamplingParameters params = new MCSamplingParameters();
        params.setNumSamples(parseInt(oiParams.get("voiSamples")));
        params.setNumInnerSamples(parseInt(oiParams.get("samples")));

        String dynamicTrialsStr = oiParams.get("runDynamicTrials");
        if (dynamicTrialsStr != null) {
            // For example "1" or "5" turns dynamic trials on and "0" turns them off; an absent key
            // keeps the MCSamplingParameters default.
            params.setDynamicTrials(parseInt(dynamicTrialsStr) != 0);
        }

        TreePreferencesCache prefsCache = TreePreferencesRegistry.getTreePreferences(node.getDocument()).getPrefsCache();

        // Trial count and parallel choice come from the map only when dynamic trials are off and
        // the allowProbabilitiesNotSumTo1 preference is false (it defaults to "false" when unset);
        // otherwise one trial in parallel is forced.
        if (!params.dynamicTrials()
            && !Boolean.parseBoolean(TreePreferencesUtils.getPrefOrDefault(prefsCache, "allowProbabilitiesNotSumTo1", Boolean.toString(false)))) {
            params.setNumTrials(parseInt(oiParams.get("trials")));

            String runParallelTrialsStr = oiParams.get("runParallelTrials");
            if (runParallelTrialsStr != null) {
                params.setRunInParallel(parseInt(runParallelTrialsStr) != 0);
            }

        } else {
            // Forced values: exactly one trial and parallel running, whatever trials or
            // runParallelTrials say.
            params.setNumTrials(1);
            params.setRunInParallel(true);
        }

        // Set count and trial-set summing only matter in parallel mode, so those keys are read
        // only then; otherwise they are ignored.
        if (params.isRunInParallel()) {
            String numParallelSetsStr = oiParams.get("numParallelSets");
            if (numParallelSetsStr != null) {
                params.setNumParallelSets(parseInt(numParallelSetsStr));
            }

            String sumTrialSetsStr = oiParams.get("sumTrialSets");
            if (sumTrialSetsStr != null) {
                params.setSumTrialSets(parseInt(sumTrialSetsStr) != 0);
            }
        }

        // build turns the collected sampling settings into the ReportParameters for this node.
        ReportParameters result = params.build(node);
        // The sampling design flag is set only for a positive inner sample count, so samples="0"
        // or a missing key leaves it unset.
        if (params.getNumInnerSamples() != null && params.getNumInnerSamples() > 0) {
            result.putReportDesignParameter("sampling", Boolean.TRUE);
        }
        // Boolean.parseBoolean(null) is false, so a missing timeEvents key disables time events.
        result.putDataProviderParameter("timeEvents", Boolean.parseBoolean(oiParams.get("timeEvents")));
        // Each seed stabilisation flag takes the incoming value when present and otherwise the
        // stored tree preference.
        copyParam("seedStabilize1stOrder", result, oiParams, prefsCache, Boolean::parseBoolean);
        copyParam("seedStabilize2ndOrder", result, oiParams, prefsCache, Boolean::parseBoolean);
        copyParam("seedStabilizeSensitivity", result, oiParams, prefsCache, Boolean::parseBoolean);
        copyParam("seedStabilizeStrategies", result, oiParams, prefsCache, Boolean::parseBoolean);

        return result;
    }

    // Puts one data provider parameter whose text comes from the incoming map or, failing that,
    // from the preferences cache, converted by mapper; with Boolean::parseBoolean a value missing
    // from both becomes false.
    private <T> void copyParam(String name, ReportParameters result, Map<String, String> oiParams, TreePreferencesCache prefsCache, Function<String, T> mapper) {
        String seedStabilizeOI = oiParams.get(name);
        if (seedStabilizeOI == null) {
            seedStabilizeOI = TreePreferencesUtils.getPref(prefsCache, name);
        }
        result.putDataProviderParameter(name, mapper.apply(seedStabilizeOI));
    }

    // Returns null for a null string so optional settings stay unset; non-numeric text throws
    // NumberFormatException.
    private static Integer parseInt(String s) {
        if (s != null) {
            return Integer.valueOf(s);
        }
        return null;
    }

    // Runs one-, two- or three-way sensitivity analysis; the variable ranges are validated,
    // written into the tree's variables, then collected into parameters, and the report id is
    // chosen by the number of variables and the calculation method. The status starts as WAITING
    // and is replaced by the outcome.
    public Report sensitivity(String nodeId, Map<String, String> oiParams) {
        long startTime = System.currentTimeMillis();
        Report report = new Report();
        report.setStatus(Status.WAITING);

        List<SensAnParams> params = ObjectInterfaceAnalysisRunner.parseSensParams(oiParams);

        TreeDocument document = treeProvider.getTreeDocument();
        TreeNode node = SemanticUtil.findNode(document, nodeId);
        try {
            // Validation comes before updateVariableDefinitions so rejected input never changes
            // the ranges stored in the tree.
            checkSensitivityInput(document, node, params);
            updateVariableDefinitions(document, params);

            ReportParameters rp = collectSensitivityParameters(document, node, params);
            ObjectInterfaceAnalysisRunner.parseOIParams(rp, oiParams);
            // Only the text "true" (any case) enables microsimulation; the Monte Carlo sampling
            // parameters are then merged in.
            if (oiParams.get("runMicrosimulation") != null && Boolean.parseBoolean(oiParams.get("runMicrosimulation"))) {
                ReportParameters rpMc = parseMCParams(node, oiParams);
                rp.putDataProviderParameter("runMicrosimulation", true);
                // The Monte Carlo entries are put after the sensitivity ones, so a key present in
                // both ends up with the Monte Carlo value.
                rp.getDataProviderParameters().putAll(rpMc.getDataProviderParameters());
                rp.getReportDesignParameters().putAll(rpMc.getReportDesignParameters());
            }
            boolean ce = TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(document.getActivePreferencesSet());

            String reportId = "";
            // One variable gives "sensitivity-text-1way"; two or three give the XY iso chart, in
            // its net monetary benefit form when cost-effectiveness is on. Larger counts leave the
            // id empty.
            switch (params.size()) {
                case 1:
                    reportId = "sensitivity-text-1way";
                    break;
                case 2:
                    reportId = ce ? "sens2wayNMBXYisoChart" : "sens2wayXYisoChart";
                    break;
                case 3:
                    reportId = ce ? "sens3wayNMBXYisoChart" : "sens3wayXYisoChart";
                    break;
            }

            AnalysisReportInput input = new AnalysisReportInput(node, reportId, document.getModificationStamp());

            Map<String, Object> options = input.getContextObject().getOptions();
            ObjectInterfaceAnalysisRunner.setOptions(options, oiParams);

            TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
            RegionalSettings regionalSettings = prefs.getPrefsCache().getRegionalSettings();
            input.setReportParameters(rp);
            input.getReportParameters().putReportDesignParameter(PREF_SET, prefs.getPrefsCache());
            input.getReportParameters().putReportDesignParameter(NUMERIC_FORMATTING, new NumericFormatting(regionalSettings));

            AnalysisJob job = new SensitivityAnalysisJob(input);

            runAnalysisJob(job, report, rp);
        } catch (AnalysisException e) {
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        } catch (Exception e) {
            report.setStatus(Status.ERROR);
        }

        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - startTime);
        return report;
    }

    // An unprefixed "variable" key takes precedence and yields a single analysis, ignoring
    // numbered keys. Otherwise keys "1.variable", "2.variable", and so on are read until the first
    // missing index: with 1, 2 and 4 present only two variables result. An empty list is rejected
    // later by checkSensitivityInput.
    private static List<SensAnParams> parseSensParams(Map<String, String> oiParams) {
        SensAnParams p = ObjectInterfaceAnalysisRunner.parseSensParams(oiParams, 0);
        if (p != null) {
            return Collections.singletonList(p);
        }
        List<SensAnParams> res = new ArrayList<SensAnParams>();
        int i = 1;
        while ((p = ObjectInterfaceAnalysisRunner.parseSensParams(oiParams, i)) != null) {
            res.add(p);
            i++;
        }
        return res;
    }

    // Reads one variable's settings; index 0 uses bare key names and index n uses the prefix "n.",
    // as in "2.low". A missing variable name returns null, which ends the scan in the caller.
    private static SensAnParams parseSensParams(Map<String, String> oiParams, int idx) {
        SensAnParams params = new SensAnParams();
        String prefix = idx > 0 ? Integer.toString(idx) + "." : "";

        params.setVariable(oiParams.get(prefix + "variable"));
        if (params.getVariable() == null) {
            return null;
        }

        String lowParamKey = prefix + "low";
        if (oiParams.containsKey(lowParamKey)) {
            // low, high and intervals are optional; when absent the SensAnParams values are kept,
            // and a present but non-numeric value throws NumberFormatException.
            params.setLow(Double.parseDouble(oiParams.get(lowParamKey)));
        }
        String highParamKey = prefix + "high";
        if (oiParams.containsKey(highParamKey)) {
            params.setHigh(Double.parseDouble(oiParams.get(highParamKey)));
        }

        String pInter = prefix + "intervals";
        if (oiParams.containsKey(pInter)) {
            params.setIntervals(Integer.parseInt(oiParams.get(pInter)));
        }

        // Definition node ids are numbered from 1 under the prefix, as in "defNodeId.1" or
        // "2.defNodeId.1", and read until the first gap.
        String pDefNodes = prefix + "defNodeId.";
        List<String> defNodeIds = new ArrayList<String>();
        for (int idn = 1; oiParams.containsKey(pDefNodes + idn); ++idn) {
            defNodeIds.add(oiParams.get(pDefNodes + idn));
        }
        params.setDefNodeIds(defNodeIds);
        return params;
    }

    // Builds one map used as the data provider parameters and, copied, as the design parameters.
    // It holds the variable count, a per-variable map under "variable_0", "variable_1", and so on,
    // and name and id entries per variable. Each variable must exist in the document or BAD_PARAM
    // is raised.
    private static ReportParameters collectSensitivityParameters(TreeDocument document, TreeNode node, List<? extends SensAnParams> params)
            throws AnalysisException {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("variablesNum", params.size());

        for (int i = 0; i < params.size(); ++i) {
            SensAnParams p = params.get(i);

            Variable var = document.findVariable(p.getVariable());
            if (var == null) {
                throw new AnalysisException(Status.BAD_PARAM, "Cannot find variable \"" + p.getVariable() + "\" in tree.");
            }

            String varName = var.getNameID();
            String variableDesc = var.getLabelTrimmed();
            // An empty or missing label falls back to the variable's name id so the description is
            // never blank.
            if (variableDesc == null || variableDesc.isEmpty()) {
                variableDesc = varName;
            }

            Map<String, Object> v = new HashMap<String, Object>();
            m.put("variable_" + i, v);
            v.put("variable", varName);
            v.put("rangeLo", p.getLow());
            v.put("rangeHi", p.getHigh());
            // The interval count is stored as a short.
            v.put("intervals", (short)p.getIntervals());

            // The display precision follows the step size: for low 0, high 1 and 10 intervals the
            // step is 0.1, and its significant digits, capped at 6, become the format.
            double step = (p.getHigh() - p.getLow()) / p.getIntervals();
            v.put("format", Math.min(6, TreePreferencesRegistry.getTreePreferences(document).getPrefsCache().getNumericFormattingHelper().sigDigs(step)));
            List<TreeNode> definitions = new ArrayList<TreeNode>();
            // Collects the nodes under the analysed node that define this variable.
            SemanticUtil.getDefinitionsInSubtree(var, node, definitions);
            List<String> definedAt = new LinkedList<String>();
            for (TreeNode def : definitions) {
                definedAt.add(def.getNameID());
            }
            // When caller ids are given, only those that really define the variable are kept, in
            // the caller's order; ids that do not match a definition are dropped.
            if (!p.getDefNodeIds().isEmpty()) {
                List<String> cld = new ArrayList<String>();
                for (String s : p.getDefNodeIds()) {
                    if (definedAt.contains(s)) {
                        cld.add(s);
                    }
                }
                definedAt = cld;
            }

            // With no definition left, the active root node becomes the single definition point.
            if (definedAt.isEmpty()) {
                definedAt.add(document.getActiveRootNode().getNameID());
            }

            v.put("definedAt", definedAt);
            v.put("correlations", Collections.emptyList());
            v.put("description", variableDesc);

            // With one variable the keys are plain "variableName" and "variableId"; with several
            // they are numbered from 1, for example "variableName1" and "variableName2" for two
            // variables.
            m.put("variableName" + (params.size() > 1 ? (i + 1) : ""), variableDesc);
            m.put("variableId" + (params.size() > 1 ? (i + 1) : ""), varName);
            m.put("variablesNum" + (i + 1), 1);

        }

        m.put("invertIncrementalEff", false);
        ReportParameters rp = new ReportParameters();
        rp.setDataProviderParameters(m);
        // The design parameters get a shallow copy, so later top-level puts into one map do not
        // appear in the other, while the nested per-variable maps are shared by both.
        rp.setReportDesignParameters(new HashMap<String, Object>(m));
        return rp;
    }

    // Parameter errors are reported before node errors, so empty or duplicate input is reported
    // even when the node is missing. Variable names are compared case-insensitively, so "Age" and
    // "age" count as duplicates. Low must be strictly less than high.
    private static void checkSensitivityInput(TreeDocument document, TreeNode node, List<? extends SensAnParams> params) throws AnalysisException {
        // The order of checks here is: a null or empty list first, then each entry's range, then
        // uniqueness, then the document and node.
        if (params == null || params.size() < 1) {
            throw new AnalysisException(Status.BAD_PARAM, "No input parameters.");
        }
        Set<String> vars = new HashSet<String>();
        for (SensAnParams p : params) {
            if (p.getLow() >= p.getHigh()) {
                throw new AnalysisException(Status.BAD_PARAM, "Low interval value must be less than high value.");
            }
            // An entry without a variable name adds nothing to the set, so it also makes the sizes
            // differ and is reported as a uniqueness failure.
            if (p.getVariable() != null) {
                vars.add(p.getVariable().toLowerCase());
            }
        }
        // A set smaller than the list means a name occurred twice; for two entries "Age" and "age"
        // the set has size 1 against a list of 2.
        if (vars.size() != params.size()) {
            throw new AnalysisException(Status.BAD_PARAM, "Variables should be unique.");
        }
        // Runs the node checks last, and these also reject a node on a Markov subtree.
        checkDocNodeSens(document, node);
    }

    // Writes each requested low and high value into the variable's sensitivity range inside an EMF
    // operation on the document's editing domain, run through the tree provider's command
    // execution. Variables that cannot be found are skipped here; collectSensitivityParameters
    // reports them.
    private void updateVariableDefinitions(final TreeDocument doc, final List<? extends SensAnParams> params) {
        AbstractEMFOperation op = new AbstractEMFOperation(TransactionUtil.getEditingDomain(doc), "Update Vars Range") {

            @Override
            protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
                for (SensAnParams p : params) {
                    Variable var = doc.findVariable(p.getVariable());
                    if (var == null) {
                        continue;
                    }
                    // Either the variable's sensitivity range or a temporary one is returned, and
                    // both bounds are overwritten with the requested values.
                    ValueRange range = SemanticUtil.getSensitivityRangeOrTemp(var);
                    range.setLowValue(p.getLow());
                    range.setHighValue(p.getHigh());
                }
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        };
        try {
            treeProvider.executeCommand(op);
        } catch (Exception e) {
        }
    }

    // Returns 0.0 when the key is missing or its value empty, otherwise the parsed number;
    // non-numeric text throws NumberFormatException. Unlike getWtp it never consults the stored
    // data parameters.
    private static double getWTP(Map<String, String> oiParams) {
        String wtpStr = oiParams.get("willingnessToPay");
        double wtp = 0.0;
        if (!Strings.isNullOrEmpty(wtpStr)) {
            wtp = Double.parseDouble(oiParams.get("willingnessToPay"));
        }
        return wtp;
    }

    // Net monetary benefit version of sensitivity analysis; it validates and updates the variables
    // first and only then rejects a tree that is not in cost-effectiveness mode with BAD_CE_MATCH.
    public Report sensitivityNetBen(String nodeId, Map<String, String> oiParams) {
        long startTime = System.currentTimeMillis();
        Report report = new Report();

        List<SensAnParams> sensAnParamsList = ObjectInterfaceAnalysisRunner.parseSensParams(oiParams);

        TreeDocument document = treeProvider.getTreeDocument();
        TreeNode node = SemanticUtil.findNode(document, nodeId);
        try {
            checkSensitivityInput(document, node, sensAnParamsList);
            updateVariableDefinitions(document, sensAnParamsList);
            ReportParameters rp = collectSensitivityParameters(document, node, sensAnParamsList);
            if (TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(document.getActivePreferencesSet())) {
                String reportId = "";
                // The three-way case uses "sens3wayNMBXYChart" here, whereas sensitivity uses
                // "sens3wayNMBXYisoChart".
                switch (sensAnParamsList.size()) {
                    case 1:
                        reportId = "sensitivity-1way-NMB-chart";
                        break;
                    case 2:
                        reportId = "sens2wayNMBXYisoChart";
                        break;
                    case 3:
                        reportId = "sens3wayNMBXYChart";
                        break;
                }

                // Adds the willingness-to-pay and net benefit flags to both parameter maps of rp
                // before they are appended to the input.
                setNetBenParans(getWTP(oiParams), rp);

                AnalysisReportInput input = new AnalysisReportInput(node, reportId, document.getModificationStamp());
                TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
                RegionalSettings regionalSettings = prefs.getPrefsCache().getRegionalSettings();

                input.getReportParameters().putReportDesignParameter(PREF_SET, prefs.getPrefsCache());
                input.getReportParameters().putReportDesignParameter(NUMERIC_FORMATTING, new NumericFormatting(regionalSettings));
                // The input keeps its own parameter object and only gains rp's design entries,
                // while rp itself is what runAnalysisJob stores job data into.
                input.getReportParameters().appendReportDesignParameters(rp);

                AnalysisJob job = new SensitivityAnalysisJob(input);

                runAnalysisJob(job, report, rp);
            } else {
                throw new AnalysisException(Status.BAD_CE_MATCH);
            }
        } catch (AnalysisException e) {
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        }

        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - startTime);
        return report;
    }

    // Writes the net benefit settings into both parameter maps of rp: a null willingness-to-pay
    // becomes 0, net benefits and monetary scale are always on, and the design side also gets the
    // text form, for example 50000.0 as "50000.0".
    private static void setNetBenParans(Double wtp, ReportParameters rp) {
        Map<String, Object> netBenParams = new HashMap<String, Object>();
        double wtpValue = wtp == null ? 0 : wtp.doubleValue();
        netBenParams.put("willingnessToPay", wtpValue);
        netBenParams.put("isNetBenefits", Boolean.TRUE);
        netBenParams.put("monetaryScale", Boolean.TRUE);
        rp.getDataProviderParameters().putAll(netBenParams);
        rp.getReportDesignParameters().putAll(netBenParams);
        rp.getReportDesignParameters().put("wtpString", String.valueOf(wtpValue));
    }

    // Runs a tornado analysis over the requested variables; bars are always extended, and in
    // cost-effectiveness mode net benefits are shown at the given willingness-to-pay.
    public Report tornado(String nodeId, Map<String, String> oiParams) {
        long startTime = System.currentTimeMillis();
        Report report = new Report();

        List<SensAnParams> params = ObjectInterfaceAnalysisRunner.parseSensParams(oiParams);
        // A missing key gives false; unlike setNetBenParans, the monetary scale here follows the
        // caller's value.
        boolean monetaryScale = Boolean.parseBoolean(oiParams.get("monetaryScale"));

        TreeDocument document = treeProvider.getTreeDocument();
        TreeNode node = SemanticUtil.findNode(document, nodeId);
        try {
            checkSensitivityInput(document, node, params);
            updateVariableDefinitions(document, params);
            ReportParameters rp = collectSensitivityParameters(document, node, params);
            Map<String, Object> extendParams = new HashMap<String, Object>();
            extendParams.put("extendBars", true);

            boolean ce = TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(document.getActivePreferencesSet());
            if (ce) {
                extendParams.put("isNetBenefits", Boolean.TRUE);
                extendParams.put("willingnessToPay", ObjectInterfaceAnalysisRunner.getWTP(oiParams));
                extendParams.put("monetaryScale", monetaryScale);
            }
            // Added to both maps so the data provider and the chart design see the same settings.
            rp.getDataProviderParameters().putAll(extendParams);
            rp.getReportDesignParameters().putAll(extendParams);

            String reportId = ce ? "tornadoNMBChart" : "tornadoChart";
            AnalysisReportInput input = new AnalysisReportInput(node, reportId, document.getModificationStamp());

            TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
            RegionalSettings regionalSettings = prefs.getPrefsCache().getRegionalSettings();
            input.setReportParameters(rp);
            input.getReportParameters().putReportDesignParameter(PREF_SET, prefs.getPrefsCache());
            input.getReportParameters().putReportDesignParameter(NUMERIC_FORMATTING, new NumericFormatting(regionalSettings));

            AnalysisJob job = new TornadoAnalysisJob(input);

            runAnalysisJob(job, report, rp);

        } catch (AnalysisException e) {
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        }

        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - startTime);
        return report;
    }

    // Computes strategy rankings for a decision node. A missing or non-decision node returns an
    // empty report without a status; any exception becomes ERROR with its message and is logged.
    // No elapsed time is set here.
    public Report rankings(String nodeId, Map<String, String> oiParams) {
        Report report = new Report();
        try {
            TreeDocument document = treeProvider.getTreeDocument();

            TreeNode node = SemanticUtil.findNode(document, nodeId);
            if (node == null || node.getNodeType() != NodeType.DECISION_NODE) {
                return report;
            }

            boolean ce = TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(document.getActivePreferencesSet());
            // The report id follows the document's active preference set, while the kind of
            // rankings run below follows the analysis node's preferences.
            String reportId = ce ? "cost-effect-rankings" : "ranks";

            AnalysisReportInput input = new AnalysisReportInput(node, reportId, document.getModificationStamp());
            SimpleParams contextObject = (SimpleParams)input.getContextObject();
            contextObject.setAnalysisSubtype(StoredAnalysisPrefs.AnalysisSubtype.RANKINGS);
            // The context is marked as a rankings analysis and stored before the rankings run.
            contextObject.storeNewAnalysis();

            // When the input brings no parameters, every stored preference is copied in as a
            // design parameter.
            if (input.getReportParameters() == null) {
                input.setReportParameters(getPreferenceParameters(input));
            }

            ObjectInterfaceAnalysisRunner.parseOIParams(input.getReportParameters(), oiParams);

            // The first selected element of the context is taken as the analysis node, whose
            // preferences decide between cost-effectiveness and plain rankings.
            AnalysisNode analysisNode = (AnalysisNode)contextObject.getSelection().get(0);
            ITreeCalculationPreferences prefs = analysisNode.getTreeDocumentProxy().getPreferences();
            TreePreferencesCache cache = prefs.getTreePreferencesCache();

            if (prefs.isCE()) {
                RankingsAnalysis.runCERankings(input.getReportParameters(), contextObject, cache);
            } else {
                RankingsAnalysis.runRankings(analysisNode, input.getReportParameters(), contextObject, cache);
            }

            createReport(input, report);
        } catch (Exception e) {
            report.setStatus(Status.ERROR);
            report.setMessage(e.getMessage());
            LoggingUtil.getLog().error("", e);
        }
        return report;
    }

    // Runs a stored analysis found by name in the tree preferences; an unknown name returns
    // BAD_PARAM with a message. The openReport flag is written onto the found analysis before it
    // runs, and success returns a bare OK report with no rows.
    public Report runStoredAnalysis(String name, boolean openReport) {
        TreeDocument document = treeProvider.getTreeDocument();
        StoredAnalysisPrefs.StoredAnalysis analysis = StoredAnalysisPrefs.findStoredAnalysisByName(name, TreePreferencesRegistry.getTreePreferences(document).getPrefsCache());
        if (analysis == null) {
            Report r = new Report(Status.BAD_PARAM);
            r.setMessage("Stored analysis \"" + name + "\" was not found");
            return r;
        }
        analysis.setOpenReport(openReport);
        try {
            StoredAnalysisRunnerProvider.GET.get().getStoredAnalysisRunner(document).createAnalysisLink(analysis).run();
            return new Report(Status.OK);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            Report r = new Report(Status.ERROR);
            r.setMessage(e.getMessage());
            return r;
        }
    }

    // Builds a fresh StoredAnalysisPrefs from the active preference set on each call and returns
    // its items.
    public List<StoredAnalysisPrefs.StoredAnalysis> getStoredAnalyses() {
        TreeDocument document = treeProvider.getTreeDocument();
        StoredAnalysisPrefs prefs = new StoredAnalysisPrefs(document.getActivePreferencesSet());
        return prefs.getItems();
    }

    // Copies every preference of the input's tree preferences into a new parameter object as
    // design parameters, keyed by preference name.
    private static ReportParameters getPreferenceParameters(AnalysisReportInput input) {
        ReportParameters parameters = new ReportParameters();

        TreePreferencesCache preferences = input.getTreePreferences();
        for (String prefName : preferences.getAllPreferenceNames()) {

            parameters.putReportDesignParameter(prefName, preferences.get(prefName));
        }
        return parameters;
    }

    // Runs the same document and node checks as sensitivity analysis without running it; it
    // returns OK or the status of the first failed check.
    public Status isSensReady(String nodeId) {
        try {
            TreeDocument document = treeProvider.getTreeDocument();
            TreeNode node = SemanticUtil.findNode(document, nodeId);
            checkDocNodeSens(document, node);
        } catch (AnalysisException e) {
            return e.getStatus();
        }
        return Status.OK;
    }

    // Produces a further report from an analysis already run, whose context was cached under
    // contextId. The context's parameter maps are copied up front and restored in the finally
    // block, so values set for this report do not stay in the cached context for later calls.
    // Monte Carlo report ids get their inputs from createMcReportInput; other ids copy the
    // incoming map into the design parameters.
    public Report createReport(String contextId, String reportId, Map<String, String> oiParams) {
        long startTime = System.currentTimeMillis();
        AnalysisReportInput input;
        Report report = new Report();
        IReportContextInput<AnalysisParams> reportInput = contextCache.get(contextId);
        if (reportInput == null) {
            report.setStatus(Status.ERROR);
            report.setMessage("Cannot find analysis context for this report.");
            report.setReportId(reportId);
            return report;
        }
        // The snapshot copies only the top-level entries of both maps; nested objects remain
        // shared with the cached parameters.
        ReportParameters temp = new ReportParameters();
        temp.getDataProviderParameters().putAll(reportInput.getReportParameters().getDataProviderParameters());
        temp.getReportDesignParameters().putAll(reportInput.getReportParameters().getReportDesignParameters());

        try {
            if (reportId.startsWith("montecarlo")) {
                MonteCarloOutput mcOutput = MonteCarloOutput.getFromReportParameters(reportInput.getReportParameters());
                // Three Monte Carlo reports are refused up front when their data is absent: extras
                // need extra payoffs, EVPI needs at least two strategies, strategy lists and a
                // nonzero inner sample count, and trackers need trackers. For example, a run with
                // one strategy returns "Report is not available." for the EVPI summary.
                if (reportId.equals("montecarlo-extras-text")) {
                    if (mcOutput.getExtraPayoffsCt() == 0) {
                        report.setStatus(Status.ERROR);
                        report.setMessage("Report is not available.");
                        report.setReportId(reportId);
                        return report;
                    }
                    // Written into the cached context's parameters, which the finally block later
                    // restores from the snapshot.
                    reportInput.getReportParameters().getDataProviderParameters().put("extraPayoffsCt", mcOutput.getExtraPayoffsCt());
                } else if (reportId.equals("montecarlo-EVPI-summary-text")) {
                    Object numInnerSamples = reportInput.getReportParameters().getDataProviderParameters().get("numInnerSamples");
                    if (mcOutput.getMonteLists() == null || mcOutput.getStrategyCt() < 2 || (numInnerSamples == null) || ((Integer)numInnerSamples).intValue() == 0) {
                        report.setStatus(Status.ERROR);
                        report.setMessage("Report is not available.");
                        report.setReportId(reportId);
                        return report;
                    }
                } else if (reportId.equals("montecarlo-trackers-text")) {
                    if (mcOutput.getTrackerCt() == 0) {
                        report.setStatus(Status.ERROR);
                        report.setMessage("Report is not available.");
                        report.setReportId(reportId);
                        return report;
                    }
                }

                input = createMcReportInput(reportInput, reportId, oiParams);
            } else {
                input = new AnalysisReportInput(reportInput, reportId);

                if (oiParams != null) {
                    input.getReportParameters().getReportDesignParameters().putAll(oiParams);
                }
            }

            // Applied to the cached context's parameters, so these entries too are undone by the
            // restore in the finally block.
            ObjectInterfaceAnalysisRunner.parseOIParams(reportInput.getReportParameters(), oiParams);
            Double wtp = null;
            if (oiParams.get("willingnessToPay") != null) {
                wtp = Double.parseDouble(oiParams.get("willingnessToPay"));
            }
            // Net benefit parameters are added only when isNetBenefits is "true"; a missing
            // willingnessToPay then falls back to 0 inside setNetBenParans.
            if (oiParams.get("isNetBenefits") != null && Boolean.parseBoolean(oiParams.get("isNetBenefits"))) {
                ObjectInterfaceAnalysisRunner.setNetBenParans(wtp, input.getReportParameters());
            }
            createReport(input, report);
        } catch (AnalysisException e) {
            report.setStatus(e.getStatus());
            report.setMessage(e.getMessage());
        } catch (Exception e) {
            report.setStatus(Status.UNKNOWN_ERROR);
            report.setMessage(e.getMessage());
        } finally {
            // The snapshot replaces the cached parameter object, and the database path read right
            // after comes from that restored object before its connections are closed.
            reportInput.setReportParameters(temp);
            String url = reportInput.getReportParameters().getStringParam("databasePath");
            ConnectionFactory.closeByURL(url);
        }
        // When rendering failed before setting an id, the requested id is still returned so the
        // caller can match the reply.
        if (report.getReportId() == null) {
            report.setReportId(reportId);
        }
        long endTime = System.currentTimeMillis();
        report.setCalcTime(endTime - startTime);
        return report;
    }

    // Creates the input for a follow-up Monte Carlo report from the cached context, using
    // modification stamp 0, and prepares it by report id. Most cost-effectiveness ids need
    // willingness-to-pay settings from collectWtpParams, and several also run a MonteCarloDataJob
    // and a chart calculation so the data exists before the report is rendered. Other ids just
    // receive the incoming map as design parameters.
    private AnalysisReportInput createMcReportInput(IReportContextInput<AnalysisParams> analysisParams, String reportId, Map<String, String> oiParams)
            throws Exception {
        AnalysisReportInput reportIn = new AnalysisReportInput(analysisParams, reportId, 0L);
        MonteCarloOutput mcOutput = MonteCarloOutput.getFromReportParameters(analysisParams.getReportParameters());
        Map<String, Object> dataParms = analysisParams.getReportParameters().getDataProviderParameters();

        // The cost-effectiveness choice comes from the current document's active preference set,
        // not from the cached output.
        boolean isCE = TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treeProvider.getTreeDocument().getActivePreferencesSet());

        if (reportId.equals("montecarlo-ICE-scatter-chart") || reportId.equals("montecarlo-ICE-scatter-text")) {
            Map<String, Object> paramTable = new HashMap<String, Object>();
            Map<Integer, NodeInfo> strategiesMap = (Map<Integer, NodeInfo>)dataParms.get("strategiesMap");
            // strategy1 (default 1) names the comparator and strategy2 (default 2) the baseline;
            // both must be keys of the strategy map to build a subtitle such as "A v. B".
            Integer comparator = ObjectInterfaceAnalysisRunner.parseInteger(oiParams, "strategy1", 1);
            Integer baseline = ObjectInterfaceAnalysisRunner.parseInteger(oiParams, "strategy2", 2);
            String graphSubtitle = strategiesMap.get(comparator).getName() + " v. " + strategiesMap.get(baseline).getName();
            paramTable.put("comparator", comparator);
            paramTable.put("baseline", baseline);
            paramTable.put("ChartSubTitle", graphSubtitle);

            // collectWtpParams also writes comparator and baseline, taken from the comparator and
            // baseline keys with defaults 2 and 1, over the values put just above, while the
            // subtitle keeps the strategy1 and strategy2 choice.
            collectWtpParams(paramTable, dataParms, oiParams, mcOutput.getRowCt());
            paramTable.put("useEstimatedDifferences", false);
            // Fixed chart settings: no estimated differences, the stated percentiles, and at most
            // 1000 plotted points.
            paramTable.put("percentile95", 0.95);
            paramTable.put("percentileX", 0.0);
            paramTable.put("limitPoints", 1000);

            // collectWtpParams always stores a Double here, so the cast holds; its text form fills
            // the ellipse parameters.
            double wtpPreferred = ((Double)paramTable.get("willingnessToPay")).doubleValue();
            Map<String, Object> ellipseParams = new HashMap<String, Object>();
            ellipseParams.put("ChartTitle", "Incremental Cost-Effectiveness, " + graphSubtitle);
            ellipseParams.put("willingnessToPay_extended", "" + wtpPreferred);
            // Ellipse settings are nested under the report id so they apply to this report only.
            paramTable.put(reportId, ellipseParams);
            MonteCEParametersData ceParms = getCEParametersData(mcOutput, paramTable);
            paramTable.put("invertIncrementalEff", ceParms.isInvertEff());

            // The design parameters are in place before the data job runs, so the job sees the
            // chosen strategies and willingness-to-pay range.
            reportIn.getReportParameters().getReportDesignParameters().putAll(paramTable);
            MonteCarloDataManager mcDataManager = mcOutput.getTemporaryDatabase();
            MonteCarloDataJob datJob = new MonteCarloDataJob(reportIn, reportId);
            datJob.runAnalysis(null);
            MonteCarloBaseDataManager newDb = datJob.getNewDB();
            MonteCostEffNMBChart nmbChart = new MonteCostEffNMBChart(newDb, mcDataManager, analysisParams.getReportParameters().getDataProviderParameters(),
                    ceParms);
            // The chart calculation reads the new database and the simulation's temporary
            // database, then copies the ellipse parameters it computed.
            nmbChart.run();
            nmbChart.copyICEEllipseParamsTable();

        } else if (reportId.equals("montecarlo-EVPI-summary-text-CE") || reportId.equals("montecarlo-EVPI-text-CE")) {
            // Here the data job runs before the willingness-to-pay parameters are added, whereas
            // the EVPI versus willingness-to-pay branch adds them first.
            MonteCarloDataJob datJob = new MonteCarloDataJob(reportIn, reportId);
            datJob.runAnalysis(null);

            Map<String, Object> paramTable = new HashMap<String, Object>();
            collectWtpParams(paramTable, dataParms, oiParams, mcOutput.getRowCt());

            reportIn.getReportParameters().getReportDesignParameters().putAll(paramTable);
            MonteCEParametersData ceParmsData = getCEParametersData(mcOutput, paramTable);
            MonteNetBenefitsEVPIChart monteNetBenefitsEVPIChart = new MonteNetBenefitsEVPIChart(datJob.getNewDB(), mcOutput.getTemporaryDatabase(),
                    analysisParams.getReportParameters().getDataProviderParameters(), ceParmsData);

            monteNetBenefitsEVPIChart.run();
        } else if (reportId.equals("montecarlo-evpi-vs-wtp") || reportId.equals("montecarlo-evpi-vs-wtp-text")) {
            Map<String, Object> paramTable = new HashMap<String, Object>();
            collectWtpParams(paramTable, dataParms, oiParams, mcOutput.getRowCt());

            reportIn.getReportParameters().getReportDesignParameters().putAll(paramTable);
            MonteCEParametersData ceParmsData = getCEParametersData(mcOutput, paramTable);

            MonteCarloDataJob datJob = new MonteCarloDataJob(reportIn, reportId);
            datJob.runAnalysis(null);

            MonteEVPIVsWTPChart chart = new MonteEVPIVsWTPChart(datJob.getNewDB(), mcOutput.getTemporaryDatabase(), analysisParams.getReportParameters()
                    .getDataProviderParameters(), ceParmsData);
            chart.run();

        } else if (reportId.equals("montecarlo-nmb-vs-wtp") || reportId.equals("montecarlo-inmb-vs-wtp")) {

            // Only the willingness-to-pay settings are prepared; no data job runs in this branch.
            Map<String, Object> paramTable = new HashMap<String, Object>();
            collectWtpParams(paramTable, dataParms, oiParams, mcOutput.getRowCt());
            reportIn.getReportParameters().getReportDesignParameters().putAll(paramTable);

        } else if (reportId.equals("montecarlo-EVPI-summary-text")) {
            // no extra parameters are prepared for this report

        } else if (reportId.equals("montecarlo-CEAC-chart")) {
            // An empty map is placed under the report id before the willingness-to-pay settings
            // are collected.
            Map<String, Object> paramTable = new HashMap<String, Object>();
            paramTable.put(reportId, new HashMap<String, Object>());
            collectWtpParams(paramTable, dataParms, oiParams, mcOutput.getRowCt());

            reportIn.getReportParameters().getReportDesignParameters().putAll(paramTable);
            MonteCarloDataManager mcDataManager = mcOutput.getTemporaryDatabase();
            MonteCarloDataJob datJob = new MonteCarloDataJob(reportIn, reportId);
            datJob.runAnalysis(null);
            MonteCarloBaseDataManager newDb = datJob.getNewDB();
            MonteCEParametersData ceParmsData = getCEParametersData(mcOutput, paramTable);
            // The interval count comes from collectWtpParams, 20 unless given.
            ceParmsData.setWtpIntervals((Integer)paramTable.get("willingnessToPayIntervals"));
            ceParmsData.setInvertEff(mcOutput.isInvertEff());
            MonteAcceptabilityChart monteAcceptabilityChart = new MonteAcceptabilityChart(newDb, mcDataManager,
                    analysisParams.getReportParameters().getDataProviderParameters(), ceParmsData);
            monteAcceptabilityChart.run();
        } else if (reportId.equals("montecarlo-CEAC-text")) {
            // The strategy selection table is filtered on the preferred willingness-to-pay, passed
            // as text under the report id.
            Map<String, Object> paramTable = new HashMap<String, Object>();
            collectWtpParams(paramTable, dataParms, oiParams, mcOutput.getRowCt());
            Double wtpPreferred = (Double)paramTable.get("willingnessToPay");
            Map<String, Object> aFilter = new HashMap<String, Object>();
            aFilter.put("willingnessToPay_extended", wtpPreferred.toString());
            paramTable.put(reportId, aFilter);
            reportIn.getReportParameters().getReportDesignParameters().putAll(paramTable);
            MonteCarloDataManager mcDataManager = mcOutput.getTemporaryDatabase();
            MonteCarloDataJob datJob = new MonteCarloDataJob(reportIn, reportId);
            datJob.runAnalysis(null);
            MonteCarloBaseDataManager newDb = datJob.getNewDB();
            MonteCEParametersData ceParmsData = getCEParametersData(mcOutput, paramTable);
            new MonteAcceptabilityChart.MonteNMBStrategySelectionChart(newDb, mcDataManager, analysisParams.getReportParameters().getDataProviderParameters(),
                    ceParmsData).run();
        } else if (reportId.equals("montecarlo-probdist") || reportId.equals("montecarlo-probdist-stats") || reportId.equals("montecarlo-probdist-text")) {
            // The incoming strategy number counts from 1 and is converted to a 0-based index, so
            // strategy "2" selects index 1; without it index 0 is used.
            int regularStrategy = 0;
            if (oiParams.get("strategy") != null) {
                regularStrategy = Integer.parseInt(oiParams.get("strategy")) - 1;
            }

            Map<String, Object> parmTable;
            // A Tracker value takes precedence; otherwise both comparator and baseline must be
            // given, and with neither nothing extra is prepared.
            if (oiParams.get("Tracker") != null) {

                parmTable =
                        OIReportHelper.fillProbDistDesignParams(mcOutput, PrefConst.MonteOutputTypes.TRACKER, oiParams.get("Tracker"), regularStrategy, isCE);
                reportIn.getReportParameters().getReportDesignParameters().putAll(parmTable);

            } else if (oiParams.containsKey("comparator") && oiParams.containsKey("baseline")) {
                parmTable = new HashMap<String, Object>();
                collectProbDistParams(parmTable, dataParms, oiParams);
                Map<Integer, NodeInfo> strategiesMap = (Map<Integer, NodeInfo>)dataParms.get("strategiesMap");
                // The underscore copies of baseline and comparator are used here as plain ints,
                // together with the ICER cost-effectiveness type.
                parmTable.putAll(OIReportHelper.fillProbDistDesignParams(((Integer)parmTable.get("_baseline")).intValue(),
                        ((Integer)parmTable.get("_comparator")).intValue(), strategiesMap, PrefConst.CEType.CETYPE_ICER, null));
                reportIn.getReportParameters().getReportDesignParameters().putAll(parmTable);
                MonteCarloDataJob datJob = new MonteCarloDataJob(reportIn, reportId);
                datJob.runAnalysis(null);
                MonteCarloProbDistChart probDistChart =
                        new MonteCarloProbDistChart(mcOutput.getTemporaryDatabase(), (MonteCarloDataManager)datJob.getNewDB(), reportIn
                                .getReportParameters().getReportDesignParameters());
                probDistChart.calcProbDistStats();
            }
        } else if (reportId.equals("montecarlo-all-values-union-text") || reportId.equals("montecarlo-all-stats-union-text")) {
            // The union summaries are set up on the cached context's own parameters, not on the
            // new input's.
            MCBaseParameters.setupSummaryReport(mcOutput, analysisParams.getTreePreferences(), analysisParams.getReportParameters());
        } else {
            if (oiParams != null) {
                reportIn.getReportParameters().getReportDesignParameters().putAll(oiParams);
            }
        }

        return reportIn;
    }

    // Builds the cost-effectiveness settings from the entries collectWtpParams puts into the
    // table; the casts rely on those value types, and efficiency inversion comes from the
    // simulation output.
    private static MonteCEParametersData getCEParametersData(MonteCarloOutput output, Map<String, Object> paramTable) {
        Double wtp = (Double)paramTable.get("willingnessToPay");
        Double wtpLow = (Double)paramTable.get("willingnessToPayLow");
        Double wtpHigh = (Double)paramTable.get("willingnessToPayHigh");
        Integer startIte = (Integer)paramTable.get("startIteration");
        Integer endIte = (Integer)paramTable.get("endIteration");
        PrefConst.CalcTypeCE netBenCalcType = (PrefConst.CalcTypeCE)paramTable.get("netBenCalcType");
        MonteCEParametersData prmData = new MonteCEParametersData(output.getTreePrefs(), wtp, wtpLow, wtpHigh, startIte, endIte, netBenCalcType);
        prmData.setWtpIntervals((Integer)paramTable.get("willingnessToPayIntervals"));
        prmData.setInvertEff(output.isInvertEff());
        return prmData;
    }

    // Fills the willingness-to-pay settings with defaults: low 0.0, high 100000.0, iterations from
    // 1 to the output's row count, and 20 intervals, with net monetary benefit as the calculation
    // type. For example, with no keys given and 1000 rows, iterations run from 1 to 1000.
    private static void collectWtpParams(Map<String, Object> localParams, Map<String, Object> dataParms, Map<String, String> oiParams, Integer rowCt) {
        localParams.put("netBenCalcType", PrefConst.CalcTypeCE.nmb);
        localParams.put("willingnessToPay", ObjectInterfaceAnalysisRunner.getWtp(oiParams, dataParms));
        localParams.put("willingnessToPayLow", ObjectInterfaceAnalysisRunner.parseDouble(oiParams, "willingnessToPayLow", 0.0));
        localParams.put("willingnessToPayHigh", ObjectInterfaceAnalysisRunner.parseDouble(oiParams, "willingnessToPayHigh", 100000.0));
        localParams.put("startIteration", ObjectInterfaceAnalysisRunner.parseInteger(oiParams, "startIteration", 1));
        localParams.put("endIteration", ObjectInterfaceAnalysisRunner.parseInteger(oiParams, "endIteration", rowCt));
        localParams.put("willingnessToPayIntervals", ObjectInterfaceAnalysisRunner.parseInteger(oiParams, "willingnessToPayIntervals", 20));

        // The strategy pair is always collected as well, so every table built here also carries
        // baseline and comparator.
        collectProbDistParams(localParams, dataParms, oiParams);
    }

    // Stores baseline (default 1) and comparator (default 2), plus underscore-prefixed copies with
    // the same values under the names the probability distribution parameters read.
    private static void collectProbDistParams(Map<String, Object> localParams, Map<String, Object> dataParms, Map<String, String> oiParams) {
        localParams.put("baseline", parseInteger(oiParams, "baseline", 1));
        localParams.put("comparator", parseInteger(oiParams, "comparator", 2));

        localParams.put("_baseline", parseInteger(oiParams, "baseline", 1));
        localParams.put("_comparator", parseInteger(oiParams, "comparator", 2));

    }

    // Returns the default when the key is absent; a present but malformed value throws
    // NumberFormatException.
    private static Double parseDouble(Map<String, String> oiParams, String prmName, Double defaultValue) {
        String v = oiParams.get(prmName);
        if (v != null) {
            return Double.valueOf(v);
        }
        return defaultValue;
    }

    // Returns the default when the key is absent; a present but malformed value throws
    // NumberFormatException.
    private static Integer parseInteger(Map<String, String> oiParams, String prmName, Integer defaultValue) {
        String v = oiParams.get(prmName);
        if (v != null) {
            return Integer.valueOf(v);
        }
        return defaultValue;
    }

    // The incoming value takes precedence, then the value stored in the data parameters, either as
    // a Double or as text, and 0.0 when neither has one.
    private static Double getWtp(Map<String, String> oiParams, Map<String, Object> dataParms) {
        if (oiParams.containsKey("willingnessToPay")) {
            return Double.parseDouble(oiParams.get("willingnessToPay"));
        }
        if (dataParms.containsKey("willingnessToPay")) {
            Object val = dataParms.get("willingnessToPay");
            if (val instanceof Double) {
                return (Double)val;
            }
            return Double.parseDouble((String)val);
        }
        return 0.0;
    }

    // Adds to checkDocNode the rule that the node may not lie on a Markov subtree, which
    // sensitivity-style analyses reject.
    private static void checkDocNodeSens(TreeDocument doc, TreeNode node) throws AnalysisException {
        checkDocNode(doc, node);
        if (MarkovStructuralUtil.isOnMarkovSubtree(node)) {
            throw new AnalysisException(Status.NODE_ON_MARKOV_TREE);
        }
    }

    // Walks to the deepest cause so the reported message is the underlying one; for a wrapper
    // around an IOException it returns the IOException. It stops on a self-referencing cause, and
    // a null argument returns null.
    private static Throwable getCause(Throwable e) {
        Throwable result = e;
        while (result != null && result.getCause() != null && result.getCause() != result) {
            result = result.getCause();
        }
        return result;
    }

    // The document is checked before the node, so a missing tree reports NOT_TREE even when the
    // node id is also wrong.
    private static void checkDocNode(TreeDocument doc, TreeNode node) throws AnalysisException {
        if (doc == null) {
            throw new AnalysisException(Status.NOT_TREE);
        }
        if (node == null) {
            throw new AnalysisException(Status.NODE_NOT_FOUND);
        }
    }

    // Runs the job synchronously with a null progress monitor. On an OK status it stores the job's
    // data into rp and renders its data context, then marks the report OK. Any failure, including
    // an AnalysisException from createReport, is rethrown as ANALYSIS_FAILED carrying the root
    // cause's message.
    private void runAnalysisJob(AnalysisJob job, Report report, ReportParameters rp) throws AnalysisException {
        NullProgressMonitor monitor = new NullProgressMonitor();
        try {
            System.out.println(job.getName());

            IStatus status = job.run(monitor);
            System.out.println(status.getMessage());
            if (status.isOK()) {
                job.storeData(monitor, rp);
                createReport(job.getReportDataContext(), report);
                report.setStatus(Status.OK);
            } else {
                throw new Exception(status.getMessage());
            }
        } catch (Exception e) {
            Throwable rootCause = getCause(e);
            throw new AnalysisException(Status.ANALYSIS_FAILED, rootCause.getMessage());
        }
    }

    // Renders the input through a ReportHelper, converts its CSV rows into the report's text
    // table, and registers the data context in contextCache under a new id built from the
    // context's class name and hex hash code. The helper is disposed whether or not this succeeds.
    private void createReport(IReportContextInput<?> reportInput, Report report) throws AnalysisException {
        ReportHelper helper = null;
        try {
            helper = new ReportHelper(reportInput);
            report.setReportId(helper.getDataContextInput().getReportId());
            report.setTextReport(toTextReportFromCSV(helper));
            if (report.getTextReport() == null) {
                report.setStatus(Status.REPORT_ERROR);
                report.setMessage("Couldn't create report " + report.getReportId());
            }

            IReportContextInput<AnalysisParams> dataContextInput = helper.getDataContextInput();
            try {
                // Runs after the rows are extracted; an exception here does not stop the report.
                dataContextInput.getContextObject().prepareGC();
            } catch (Exception e) {
            }

            String contextId = dataContextInput.getClass().getName() + "@" + Integer.toHexString(dataContextInput.hashCode());
            report.setContextId(contextId);
            contextCache.put(contextId, dataContextInput);
        } catch (Exception e) {
            Throwable rootCause = getCause(e);
            throw new AnalysisException(Status.ANALYSIS_FAILED, rootCause.getMessage());
        } finally {
            if (helper != null) {
                helper.dispose(true);
            }
        }
    }

    // The first CSV row becomes the headers and every later row is copied into a new list; with no
    // rows an empty TextReport is returned, never null.
    private static TextReport toTextReportFromCSV(ReportHelper helper) {
        List lines = helper.getCSVRows();

        TextReport textReport = new TextReport();
        if (!lines.isEmpty()) {
            List<List<Object>> list = new ArrayList<List<Object>>();

            textReport.setHeaders(Lists.newArrayList((Iterable)lines.get(0)));

            for (List<Object> line : (List<List<Object>>)lines.subList(1, lines.size())) {
                list.add(Lists.newArrayList(line));
            }
            textReport.setRows(list);
        }
        return textReport;
    }

    // Formats one cell: null gives "", and Integers and non-numbers use toString. Other numbers
    // use the regional formatter when regional is set, with the formatter's minimum fraction
    // digits when decimalDigits is set, or else nf or Double.toString. For example, 2.5 with both
    // flags off gives "2.5".
    private static String prepareRowValue(Object value, TreePreferencesCache prefs, NumberFormat nf, boolean regional, boolean decimalDigits) {
        if (value == null) {
            return "";
        }
        if (!(value instanceof Integer) && value instanceof Number) {
            double val = ((Number)value).doubleValue();
            if (regional) {
                if (decimalDigits) {
                    return prefs.formatRegional(val, nf.getMinimumFractionDigits());
                } else {
                    return prefs.formatRegional(val);
                }
            }
            if (decimalDigits) {
                return nf.format(val);
            } else {
                return Double.toString(val);
            }
        }
        return value.toString();
    }

    // Saves the report of the given input as a packaged .rptx file and returns OK, or ERROR after
    // logging any exception. The target is RPTX_FILENAME when given, otherwise a name derived from
    // treeDocPath, otherwise a new temporary file.
    public static Status saveAsRptx(IReportContextInput<?> input, Map<String, String> oiParams) {
        ReportHelper reportHelper = null;
        try {
            reportHelper = new ReportHelper(input);
            reportHelper.setPackagedReportFilter(new PackagedReportDataParamsFilter());
            IFile linkedFile;

            if (oiParams != null && !Strings.isNullOrEmpty(oiParams.get("RPTX_FILENAME"))) {
                String rptxFilename = oiParams.get("RPTX_FILENAME");
                IPath path = Path.fromOSString(rptxFilename);
                // A name without an extension gets ".rptx"; one that already has any extension is
                // kept as is.
                if (path.getFileExtension() == null) {
                    path = path.addFileExtension("rptx");
                }

                // A relative name is resolved against the tree file's folder when treeDocPath is
                // given, otherwise against the workspace root; for example "out" with treeDocPath
                // "/d/m.trex" becomes "/d/out.rptx".
                if (!path.isAbsolute()) {
                    if (!Strings.isNullOrEmpty(oiParams.get("treeDocPath"))) {
                        path = Path.fromOSString(new File(oiParams.get("treeDocPath")).getParent()).append(path);
                    } else {
                        path = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(path).makeAbsolute();
                    }
                }

                // A path outside the workspace has no workspace file, so it is linked in as an
                // external file instead.
                linkedFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
                if (linkedFile == null) {
                    linkedFile = ResourcesManager.getInstance().linkExternalFile(path, null);
                }
            }

            else if (oiParams != null && !Strings.isNullOrEmpty(oiParams.get("treeDocPath"))) {
                File treeDocPath = new File(oiParams.get("treeDocPath"));
                String treeFileName = treeDocPath.getName();
                treeFileName = treeFileName.replace(".trex", "");

                // The name is the tree file name without ".trex", then "_ " and the report's full
                // label; for example "/d/m.trex" with label L gives "/d/m_ L.rptx".
                IPath path = Path.fromOSString(treeDocPath.getParent()).append(treeFileName + "_ " + reportHelper.getFullLabel()).addFileExtension("rptx");
                linkedFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);

                if (linkedFile == null) {
                    linkedFile = ResourcesManager.getInstance().linkExternalFile(path, null);
                }
            } else {
                String reportFileName = reportHelper.getFullLabel();
                linkedFile = ResourcesManager.getInstance().createNewTempFile(reportFileName, ".rptx", null);
            }
            // Makes sure the target's parent folders exist before the helper writes the file.
            processPath(linkedFile);
            reportHelper.save(linkedFile, null, false);
            System.out.println("Saved RPTX to " + linkedFile.getFullPath().toString());
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return Status.ERROR;
        } finally {
            if (reportHelper != null) {
                reportHelper.dispose(true);
            }
        }

        return Status.OK;
    }

    // Creates a workspace folder after first creating any missing parent folders recursively;
    // recursion stops at the first container that is not a folder, such as the project.
    private static void createResource(IContainer container) throws CoreException {
        if (!(container instanceof IFolder)) {
            return;
        }
        if (!container.getParent().exists()) {
            createResource(container.getParent());
        }
        if (!container.exists()) {
            ((IFolder)container).create(true, false, null);
        }
    }

    // Creates the missing parent folders of a workspace file; nothing is done for a linked file, a
    // file without a project, or a file directly under the project, which has an empty relative
    // path.
    private static void processPath(IFile linkedFile) {
        IProject project = linkedFile.getParent().getProject();
        if ((project == null) || linkedFile.isLinked()) {
            return;
        }
        try {
            IPath projectRelativePath = linkedFile.getParent().getProjectRelativePath();
            if (projectRelativePath.isEmpty()) {
                return;
            }

            IFolder folder = project.getFolder(projectRelativePath);
            if (folder == null) {
                return;
            }

            createResource(folder);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    // Looks up the context cached by an earlier analysis or report and saves it through the static
    // overload; any exception is logged and returned as ERROR.
    public Status saveAsRptx(String contextId, Map<String, String> oiParams) {
        try {
            IReportContextInput<?> input = contextCache.get(contextId);
            return saveAsRptx(input, oiParams);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
        return Status.ERROR;
    }

}
