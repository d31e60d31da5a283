/*
 * Declares the preference key names for sensitivity analysis, Monte Carlo simulation, random
 * seeding, threading and analysis parameters, plus two enums whose constant names double as stored
 * string values. setDefaults registers a starting value for a subset of the keys through
 * PrefConst.putDefault; the PARAM_ keys and the Latin hypercube keys get none here. The V_ string
 * constants come from enum constant names, so a stored sample flag or downstream method can be
 * turned back into its enum with getByName. Unknown names fall back to a fixed constant instead of
 * failing.
 */
package com.dradalia.treeagepro.preferences;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * AnalysisMemoryPrefs provides wrapper for "Analysis" memory for preference.
 */
public final class AnalysisMemoryPrefs {
    public static final String SENS_1WAY_VARIABLE = "sens1WayVariable";

    public static final String SENS_2WAY_VARIABLE_1 = "sens2WayVariable1";

    public static final String SENS_2WAY_VARIABLE_2 = "sens2WayVariable2";

    public static final String SENS_3WAY_VARIABLE_1 = "sens3WayVariable1";

    public static final String SENS_3WAY_VARIABLE_2 = "sens3WayVariable2";

    public static final String SENS_3WAY_VARIABLE_3 = "sens3WayVariable3";

    public static final String TORNADO_VARIABLES = "sens3WayVariable3";

    public static final String MONTE_NUM_SAMPLES = "monteNumSamples";

    public static final String MONTE_NUM_VOI_SAMPLES = "monteNumVOISamples";

    public static final String MONTE_NUM_TRIALS = "monteNumTrials";

    public static final String MONTE_RUN_TRIALS = "monteRunTrials";

    public static final String MONTE_RUN_PARALLEL_TRIALS = "monteRunParallelTrials";

    public static final String MONTE_RUN_TRIAL_SETS = "monteRunTrialSets";

    public static final String MONTE_NUM_SETS_PARALLEL_TRIALS = "monteNumSetsParallelTrials";

    public static final String MONTE_SUM_TRIAL_SETS = "monteSumTrialSets";

    public static final String MONTE_SAMPLE_FLAG = "monteSampleFlag";

    public static final String MONTE_IDENTIFYING_VARS = "monteIdentifyingVrs";

    public static final String MONTE_IDENTIFYING_VARS_VALUES = "monteIdentifyingVariablesValues";
    
    public static final String MONTE_SAMPLE_DISTRIBUTIONS = "monteSampleDistributions";

    public static final String MONTE_SAMPLE_DISTRIBUTIONS_V09 = "monteSampleDistributionsV09";

    public static final String MONTE_SAMPLE_OUTER_LOOP_EVPPI = "monteSampleOuterLoopEVPPI";

    public static final String MONTE_ADVOPTSPREOPTIMIZE = "monte_AdvOptsPreOptimize";

    public static final String MONTE_DOWNSTREAM_METHOD = "monteDownstreamMethod";

    public static final String SEED_RANDOM_NUMBER_GENERATOR = "seedRandomNumberGenerator";

    public static final String SEED = "generatorSeed";

    public static final String SEED_STABILIZE_STRATEGIES = "seedStabilizeStrategies";

    public static final String SEED_STABILIZE_1ST_ORDER = "seedStabilize1stOrder";

    public static final String SEED_STABILIZE_2ND_ORDER = "seedStabilize2ndOrder";

    public static final String SEED_STABILIZE_SENSITIVITY = "seedStabilizeSensitivity";

    public static final String SET_NUMBER_OF_THREADS = "setNumberOfThreads";

    public static final String NUMBER_OF_THREADS = "numberOfThreads";

    public static final String ANALYSIS_USER_COMMENT = "analysisComment";

    public static final String SIMULATION_BATCH_SIZE = "simulatoinBatchSize";
    
    public static final String ENABLE_LATIN_HYPERCUBE_SAMPLING = "enableLatinHypercubeSampling";

    /**
     * Neither this key nor ENABLE_LATIN_HYPERCUBE_SAMPLING is given a default in setDefaults, and
     * the two shape strings below are plain literals not tied to this key by any code here.
     */
    public static final String LATIN_HYPERCUBE_SHAPE = "latinHypercubeShape";

    public static final String LATIN_HYPERCUBE_SHAPE_DISTRIBUTION = "distribution";

    public static final String LATIN_HYPERCUBE_SHAPE_UNIFORM = "uniform";
    
    public static final String V_AVERAGE_TRIAL_SETS = "average";

    public static final String V_SUM_TRIAL_SETS = "sum";

    /**
     * Each constant carries two codes besides its name: an id such as "SampleAll" and an int value
     * (1, 0 or -2). Each lookup matches on a different one of these, so the lookup must match the
     * form that was stored. The V_SAMPLE_ strings hold name(), for example "vSampleAll", and only
     * getByName accepts that form.
     */
    public enum MonteSampleType {
        vSampleAll("SampleAll", 1),
        vSampleNone("SampleNone", 0),
        vSampleOnly("SampleOnly", -2);

        private MonteSampleType(final String id, final int value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public int getValue() {
            return value;
        }

        private final String id;
        private final int value;

        /**
         * Matches the id exactly and case-sensitively, so "SampleAll" finds vSampleAll but
         * "vSampleAll" or "sampleall" yields an empty Optional. A null id throws
         * NullPointerException from requireNonNull instead of returning empty.
         */
        public static Optional<MonteSampleType> findById(final String id) {
            Objects.requireNonNull(id);
            return find(e -> e.id.equals(id));
        }

        /**
         * Compares against the constant name ignoring case, so "VSAMPLEONLY" gives vSampleOnly.
         * Any unmatched string falls back to vSampleAll rather than failing, and so does null,
         * because equalsIgnoreCase(null) is false.
         */
        public static MonteSampleType getByName(String name) {
            return find(e -> e.name().equalsIgnoreCase(name)).orElse(vSampleAll);
        }

        /**
         * Maps the int code back to a constant, so -2 gives vSampleOnly and 0 gives vSampleNone.
         * Any other number, such as 5, falls back to vSampleAll.
         */
        public static MonteSampleType getByValue(int value) {
            return find(e -> e.value == value).orElse(vSampleAll);
        }

        /**
         * Scans the constants in declaration order and returns the first match. Ids, names and
         * values are all distinct, so at most one constant can match any of the three lookups.
         */
        private static Optional<MonteSampleType> find(final Predicate<MonteSampleType> predicate) {
            return Arrays.stream(values())
                    .filter(predicate)
                    .findFirst();
        }
    }

    /**
     * Stored by constant name. Only vSameDecis, vTopDecis and vReevalDecis have V_DOWNSTREAM_
     * string constants below.
     */
    public enum MonteDownstreamDecisionTypes {
        vIgnoreDecis,
        vSameDecis,
        vTopDecis,
        vReevalDecis;

        /**
         * Case-insensitive match on the constant name that returns vReevalDecis when nothing
         * matches, null included. This fallback is not the registered default V_DOWNSTREAM_SAME,
         * so an unrecognized stored string yields vReevalDecis rather than vSameDecis.
         */
        public static MonteDownstreamDecisionTypes getByName(String name) {
            for (MonteDownstreamDecisionTypes value : values()) {
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return vReevalDecis;
        }
    }

    /**
     * These strings equal the enum constant names, such as "vSampleNone", not the ids such as
     * "SampleNone", so they round-trip through getByName but not findById.
     */
    public static final String V_SAMPLE_NONE = MonteSampleType.vSampleNone.name();

    public static final String V_SAMPLE_ALL = MonteSampleType.vSampleAll.name();

    public static final String V_SAMPLE_ONLY = MonteSampleType.vSampleOnly.name();

    public static final String V_DOWNSTREAM_SAME = MonteDownstreamDecisionTypes.vSameDecis.name();

    public static final String V_DOWNSTREAM_TOP = MonteDownstreamDecisionTypes.vTopDecis.name();

    public static final String V_DOWNSTREAM_REEVAL = MonteDownstreamDecisionTypes.vReevalDecis.name();

    public static final String PARAM_START_ITERATION = "startIteration";

    public static final String PARAM_ICE_ISO_PERCENTILE = "percentile";

    public static final String PARAM_LIMIT_POINTS = "limitPoints";

    public static final String PARAM_END_ITERATION = "endIteration";

    public static final String PARAM_NET_BENEFIT_CALC = "netBenCalcType";

    public static final String PARAM_STRATEGY_INDEX = "strategyIndex";

    public static final String PARAM_STRATEGY = "strategy";

    public static final String PARAM_COMPARATOR = "comparator";

    public static final String PARAM_BASELINE = "baseline";

    public static final String PARAM_COMPARATOR_INDEX = "comparatorIndex";

    public static final String PARAM_BASELINE_INDEX = "baselineIndex";

    public static final String PARAM_USE_ESTIMATED_DIFF = "useEstimatedDifferences";

    public static final String PARAM_START_TRIAL = "startTrial";

    public static final String PARAM_START_SAMPLE = "startSample";

    public static final String PARAM_START_VOI_SAMPLE = "startVoiSample";

    public static final String PARAM_END_TRIAL = "endTrial";

    public static final String PARAM_END_SAMPLE = "endSample";

    public static final String PARAM_END_VOI_SAMPLE = "endVoiSample";

    public static final String PARAM_ENABLED_STRATEGIES = "enabledStrategies";

    public static final String PARAM_TIME_INTERVAL = "timeInterval";

    public static final String PARAM_TIME_DATAITEM = "timeDataItem";

    public static final String PARAM_NODE_TYPE_COLUMN = "nodeTypeColumn";

    public static final String PARAM_NODE_LABEL_COLUMN = "nodeLabelColumn";

    public static final String PARAM_NODE_ID_COLUMN = "nodeIDColumn";

    public static final String PARAM_COST_THRESHOLD = "costThreshold";

    public static final String PARAM_EFF_THRESHOLD = "effThreshold";

    public static final String COLOR_FAVORABLE_STRATEGY = "colorFavorableStrategy";

    public static final String PARAM_HIDE_BASELINE_STRATEGY = "hideBaselineStrategy";

    /**
     * Package-private, so only code in this package can trigger the registration. It sets empty
     * strings for the sensitivity variables and sampled distributions, 10000 trials, 100 samples,
     * 50 VOI samples and 10 parallel trial sets. It also sets seed 1 with seeding off, 2 threads
     * with the thread override off, and a batch size of 10.
     */
    static void setDefaults() {
        PrefConst.putDefault(SENS_1WAY_VARIABLE, "");
        PrefConst.putDefault(SENS_2WAY_VARIABLE_1, "");
        PrefConst.putDefault(SENS_2WAY_VARIABLE_2, "");
        PrefConst.putDefault(SENS_3WAY_VARIABLE_1, "");
        PrefConst.putDefault(SENS_3WAY_VARIABLE_2, "");
        PrefConst.putDefault(SENS_3WAY_VARIABLE_3, "");
        PrefConst.putDefault(MONTE_NUM_TRIALS, 10000);
        PrefConst.putDefault(MONTE_NUM_SAMPLES, 100);
        PrefConst.putDefault(MONTE_RUN_TRIALS, true);
        PrefConst.putDefault(MONTE_NUM_VOI_SAMPLES, 50);
        PrefConst.putDefault(MONTE_RUN_PARALLEL_TRIALS, false);
        PrefConst.putDefault(MONTE_NUM_SETS_PARALLEL_TRIALS, 10);
        PrefConst.putDefault(SEED_RANDOM_NUMBER_GENERATOR, false);
        PrefConst.putDefault(SEED, 1);
        PrefConst.putDefault(SEED_STABILIZE_STRATEGIES, true);
        PrefConst.putDefault(SEED_STABILIZE_1ST_ORDER, false);
        PrefConst.putDefault(SEED_STABILIZE_2ND_ORDER, false);
        PrefConst.putDefault(SEED_STABILIZE_SENSITIVITY, true);
        PrefConst.putDefault(SET_NUMBER_OF_THREADS, false);
        PrefConst.putDefault(NUMBER_OF_THREADS, 2);
        // The default is the name string "vSampleAll", which MonteSampleType.getByName reads back
        // as vSampleAll.
        PrefConst.putDefault(MONTE_SAMPLE_FLAG, V_SAMPLE_ALL);
        PrefConst.putDefault(MONTE_SAMPLE_DISTRIBUTIONS, "");
        PrefConst.putDefault(MONTE_SAMPLE_DISTRIBUTIONS_V09, "");
        // The default is the name "vSameDecis", which is not the vReevalDecis fallback that
        // getByName returns for unknown names.
        PrefConst.putDefault(MONTE_DOWNSTREAM_METHOD, V_DOWNSTREAM_SAME);
        PrefConst.putDefault(ANALYSIS_USER_COMMENT, "None");
        PrefConst.putDefault(COLOR_FAVORABLE_STRATEGY, true);
        PrefConst.putDefault(SIMULATION_BATCH_SIZE, 10);
    }
}
