/*
 * Rebuilds the options of a saved Monte Carlo analysis so it can drive a report, and writes them
 * back in key/value form. The constructor finds the analysis node from a stored path. It then
 * fills the options map either from a key/value map or, when the stored analysis has no map, from
 * a positional list of strings read token by token. storeNewAnalysisInternal turns the same
 * options back into map entries. It writes optional keys only under the same conditions under
 * which collectOptions creates them. runInternal does no work and returns null;
 * getReportParameters hands the options map to report data providers.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MonteCarloStoredAnalysisParams extends BaseAnalysisParams {

    /**
     * Shared cursor over the stored positional data. The constructor may take the first token (the
     * node path) before collectOptionsFromOldFormat reads the rest in a fixed order, so any extra
     * read shifts every later field.
     */
    private final Iterator<String> sli;
    private final FileVersion storedVersion;
    private AnalysisNode root;
    /**
     * True for stored versions at or above v50. In the old format this adds a leading VOI sample
     * count and the trailing parallel fields.
     */
    private final boolean isNewStyle;
    private final TreeNode selected;

    /**
     * The constructor
     * @param stored The stored analysis params
     * @param document the current document
     */
    public MonteCarloStoredAnalysisParams(final StoredAnalysisPrefs.StoredAnalysis stored,
                                          final TreeDocumentProxy document) {
        super(stored, document);
        sli = stored.getData().iterator();
        final TreeNode root = document.getRootAnalysisNode().getTreeNodeMaster();
        final ImmutableMap<String, String> map = stored.getMap();
        // Without a map the node path is the first positional token; with a map it comes from the
        // required "node" entry.
        selected = StructuralUtil.readPathToNode(root, map == null ? sli.next() : StoredAnalysisPrefs.getRequiredProperty(map, "node"));
        this.root = TreeNodeProxyUtilities.getAnalysisNode(selected);
        selection.add(this.root);
        this.tree = document;
        storedVersion = stored.getStoredVers();
        isNewStyle = storedVersion.gte(FileRevision.v50);
        // The init result is ignored, so a missing analysis node leaves the options uncollected
        // without any error.
        init(map);
    }

    private boolean init(final ImmutableMap<String, String> map) {
        if (this.root == null) {
            return false;
        }
        collectOptions(map);
        return true;
    }

    @Override
    protected AnalysisBase runInternal() {
        return null;
    }

    public ReportParameters getReportParameters() {
        ReportParameters rp = new ReportParameters();
        rp.setDataProviderParameters(getOptions());
        return rp;
    }

    @Override
    public void storeNewAnalysisInternal() {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        builder.put("node", TreeNodeProxyUtilities.writePathToNode(root, null, true));
        // The casts rely on collectOptions having stored Integers under all three count keys,
        // which both formats do; a zero count is left out and reads back as 0.
        if ((int) options.get("numSamples") > 0) {
            builder.put("voiSamples", options.get("numSamples").toString());
        }
        if ((int) options.get("numInnerSamples") > 0) {
            builder.put("samples", options.get("numInnerSamples").toString());
        }
        if ((int) options.get("numTrials") > 0) {
            builder.put("trials", options.get("numTrials").toString());
        }
        builder.put("sampleType", ((AnalysisMemoryPrefs.MonteSampleType) options.get("monteSampleFlag")).getId());
        final List<String> distList = (List<String>) options.get("monteSampleDistributions");
        if (!distList.isEmpty()) {
            builder.put("sampleDistributions", String.join(",", distList));
        }
        // inelegant, but this is an easy way to convert a List<String> with brackets to a comma-delimited list of strings
        final String idList = (String) options.get("monteIdentifyingVrs");
        // monteIdentifyingVrs holds a List's toString, so "[a, b]" is stored as "a, b" and an
        // empty list "[]" is omitted.
        if (!idList.equals("[]")) {
            builder.put("identifiers", idList.substring(1, idList.length() - 1));
        }
        final boolean seedRandomNumberGenerator = (boolean) options.get("seedRandomNumberGenerator");
        builder.put("seeding", Boolean.toString(seedRandomNumberGenerator));
        // The seed is written only when seeding is on, which matches the reader that requires
        // "seed" only in that case.
        if (seedRandomNumberGenerator) {
            builder.put("seed", options.get("generatorSeed").toString());
        }
        // These keys exist only when trials were positive (and, for sets and dynamic trials, when
        // parallel trials were on), so their presence is checked rather than assumed.
        if (options.containsKey("doParallelTrials")) {
            builder.put("parallelTrials", options.get("doParallelTrials").toString());
        }
        if (options.containsKey("numParallelSets")) {
            builder.put("parallelTrialSets", options.get("numParallelSets").toString());
        }
        if (options.containsKey("sumTrialSets")) {
            builder.put("sumTrialSets", options.get("sumTrialSets").toString());
        }
        if (options.containsKey("doDynamicTrials")) {
            builder.put("dynamicTrials", options.get("doDynamicTrials").toString());
        }
        // A thread count is saved only when explicitly enabled and positive; 0 means no override.
        if (options.containsKey("setNumberOfThreads") &&
                (boolean) options.get("setNumberOfThreads")) {
            int threads = (int)options.getOrDefault("numberOfThreads", 0);
            if (threads > 0) {
                builder.put("threads", Integer.toString(threads));
            }
        }
        toStoredAnalysis.setMap(builder.build());

    }

    private void collectOptions(ImmutableMap<String, String> map) {
        getOptions();
        // A null map marks the legacy positional format.
        if (map == null) {
            collectOptionsFromOldFormat();
            return;
        }
        this.options.put("numSamples", StoredAnalysisPrefs.getIntProperty(map, "voiSamples").orElse(0));
        final int numSamples = StoredAnalysisPrefs.getIntProperty(map, "samples").orElse(0);
        this.options.put("numInnerSamples", numSamples);
        final int numTrials = StoredAnalysisPrefs.getIntProperty(map, "trials").orElse(0);
        this.options.put("numTrials", numTrials);
        final String sampleTypeStr = map.get("sampleType");
        // A missing or empty sampleType defaults to vSampleAll, while an unknown id throws a
        // RuntimeException naming the bad value.
        final AnalysisMemoryPrefs.MonteSampleType monteSampleType = StringUtil.isEmpty(sampleTypeStr)
                ? AnalysisMemoryPrefs.MonteSampleType.vSampleAll
                : AnalysisMemoryPrefs.MonteSampleType.findById(sampleTypeStr).orElseThrow(() -> new RuntimeException("Invalid property sampleType: " + sampleTypeStr));
        this.options.put("monteSampleFlag", monteSampleType);
        this.options.put("monteSampleDistributions", StoredAnalysisPrefs.getListProperty(map, "sampleDistributions").orElse(List.of()));
        // Stored as a List's string form so storeNewAnalysisInternal can strip the brackets; an
        // absent entry becomes "[]".
        this.options.put("monteIdentifyingVrs", StoredAnalysisPrefs.getListProperty(map, "identifiers").orElse(List.of()).toString());
        final boolean seedRandomNumberGenerator = StoredAnalysisPrefs.getBooleanProperty(map, "seeding").orElse(false);
        this.options.put("seedRandomNumberGenerator", seedRandomNumberGenerator);
        if (seedRandomNumberGenerator) {
            final int seed = StoredAnalysisPrefs.getRequiredIntProperty(map, "seed");
            this.options.put("generatorSeed", seed);
        }
        final TreePreferencesCache prefsCache = TreePreferencesRegistry.getTreePreferences(selected.getDocument()).getPrefsCache();
        // Each stabilize flag prefers the stored value and otherwise falls back to the tree
        // preference of the same purpose.
        final boolean stabilizeTrials =
                StoredAnalysisPrefs.getBooleanProperty(map, "stabilizeTrials").orElseGet(() -> TreePreferencesUtils.getBoolean(prefsCache, "seedStabilize1stOrder"));
        final boolean stabilizeSamples =
                StoredAnalysisPrefs.getBooleanProperty(map, "stabilizeSamples").orElseGet(() -> TreePreferencesUtils.getBoolean(prefsCache, "seedStabilize2ndOrder"));
        final boolean stabilizeSensitivity =
                StoredAnalysisPrefs.getBooleanProperty(map, "stabilizeSensitivity").orElseGet(() -> TreePreferencesUtils.getBoolean(prefsCache, "seedStabilizeSensitivity"));
        this.options.put("seedStabilize1stOrder", stabilizeTrials);
        this.options.put("seedStabilize2ndOrder", stabilizeSamples);
        this.options.put("seedStabilizeSensitivity", stabilizeSensitivity);
        // Parallel trial options only apply to trial runs; with numTrials 0 these keys are never
        // put, and store skips them.
        if (numTrials > 0) {
            final boolean doParallelTrials = StoredAnalysisPrefs.getBooleanProperty(map, "parallelTrials").orElse(false);
            this.options.put("doParallelTrials", doParallelTrials);
            this.options.put("sumTrialSets", StoredAnalysisPrefs.getBooleanProperty(map, "sumTrialSets").orElse(false));
            if (doParallelTrials) {
                this.options.put("numParallelSets", StoredAnalysisPrefs.getIntProperty(map, "parallelTrialSets").orElse(0));
                this.options.put("doDynamicTrials", StoredAnalysisPrefs.getBooleanProperty(map, "dynamicTrials").orElse(false));
            }
        }
        final int numberOfThreads = StoredAnalysisPrefs.getIntProperty(map, "threads").orElse(0);
        // An absent or zero thread count turns the override off.
        this.options.put("setNumberOfThreads", numberOfThreads > 0);
        this.options.put("numberOfThreads", numberOfThreads);
        this.options.put("strategiesMap", MonteParams.getStrategiesMap(selected));
        this.options.put("willingnessToPay",
                TreePreferencesUtils.getWTP(selected, prefsCache));
    }

    private void collectOptionsFromOldFormat() {

        // Defaults hold for fields that older versions do not store; a thread count of 1 means
        // legacy data without thread fields still enables the override with one thread.
        int voiSamples = 0, samples = 0, trials = 0, threads = 1, parallelSets = 0;
        boolean doParallelTrials = false, sumTrialSets = false, doDynamicTrials = false;

        // Token order is [VOI samples if v50+], samples, trials, max distribution size, downstream
        // method ordinal, sample type ordinal, distribution count and names, identifier count and
        // names, seed, then the newer fields.
        if (isNewStyle) {
            voiSamples = Integer.parseInt(sli.next());
        }
        samples = (Integer.parseInt(sli.next()));
        trials = (Integer.parseInt(sli.next()));
        options.put("numTrials", trials);
        options.put("numSamples", voiSamples);
        options.put("numInnerSamples", samples);
        Integer.parseInt(sli.next()); // max distribution size, not used here
        int ordinal = Integer.parseInt(sli.next());
        final AnalysisMemoryPrefs.MonteDownstreamDecisionTypes monteDownstreamMethod =
                AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.values()[ordinal];
        options.put("monteDownstreamMethod", monteDownstreamMethod);
        int sampleFlagInt = Integer.parseInt(sli.next());
        AnalysisMemoryPrefs.MonteSampleType sampleFlag = AnalysisMemoryPrefs.MonteSampleType.values()[sampleFlagInt];
        options.put("monteSampleFlag", sampleFlag);
        int nSamp = Integer.parseInt(sli.next());
        List<String> sampleDistributions = new ArrayList<>(nSamp);
        for (int k = 0; k < nSamp; k++) {
            sampleDistributions.add(sli.next());
        }
        options.put("monteSampleDistributions", sampleDistributions);
        int nIds = Integer.parseInt(sli.next());
        List<String> identifiers = new ArrayList<>(nIds);
        for (int k = 0; k < nIds; k++) {
            identifiers.add(sli.next());
        }

        options.put("monteIdentifyingVrs", identifiers.toString());
        int generatorSeed = Integer.parseInt(sli.next());
        // Seeding is implied by a positive seed; 0 or a negative value turns it off but is still
        // kept as generatorSeed.
        options.put("seedRandomNumberGenerator", generatorSeed > 0);
        options.put("generatorSeed", generatorSeed);
        if (isNewStyle) {
            int parallelInt = Integer.parseInt(sli.next());
            doParallelTrials = (parallelInt > 0);

            // Version 5 revision 10 and later adds a concurrent flag, thread count, symbol list,
            // parallel set count and two set flags; for example 5.9 stops after the parallel flag.
            if ((storedVersion.getMajor() > 5) || ((storedVersion.getMajor() == 5) && (storedVersion.getAppRev() >= 10))) {
                Integer.parseInt(sli.next()); // save-as-concurrent flag, not used here
                threads = Integer.parseInt(sli.next());
                int nSyms = Integer.parseInt(sli.next());
                // Symbols are skipped only to keep the cursor aligned with the fields that follow.
                for (int k = 0; k < nSyms; k++) {
                    sli.next();
                }
                // A parse failure here is logged and not rethrown; fields already read keep their
                // values and the rest stay at their defaults of 0 or false.
                try {
                    parallelSets = Integer.parseInt(sli.next());
                    int sumSetInt = Integer.parseInt(sli.next());
                    sumTrialSets = ((sumSetInt > 0));
                    int dynTrialInt = Integer.parseInt(sli.next());
                    doDynamicTrials = ((dynTrialInt > 0));

                } catch (Exception exc) {
                    LoggingUtil.getLog().error("", exc);
                }
            }
        }
        // Same gating as the map format, so both formats yield the same option keys for the same
        // settings.
        if (trials > 0) {
            options.put("doParallelTrials", doParallelTrials);
            options.put("sumTrialSets", sumTrialSets);
            if (doParallelTrials) {
                options.put("numParallelSets", parallelSets);
                options.put("doDynamicTrials", doDynamicTrials);
            }
        }
        options.put("strategiesMap", MonteParams.getStrategiesMap(selected));
        options.put("setNumberOfThreads", threads > 0);
        options.put("numberOfThreads", threads);
        final TreePreferencesCache prefsCache = TreePreferencesRegistry.getTreePreferences(selected.getDocument()).getPrefsCache();
        options.put("willingnessToPay", TreePreferencesUtils.getWTP(selected, prefsCache));
    }

    @Override
    public void clear() {
        super.clear();
        // Also drops the analysis node so the cleared params no longer point at a tree node.
        setAnalysisNode(null);
    }

    @Override
    public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
        return StoredAnalysisPrefs.AnalysisType.AMONTENEW;
    }

    public void setAnalysisNode(AnalysisNode analysisNode) {
        root = analysisNode;
    }

    public AnalysisNode getRoot() {
        return root;
    }

}
