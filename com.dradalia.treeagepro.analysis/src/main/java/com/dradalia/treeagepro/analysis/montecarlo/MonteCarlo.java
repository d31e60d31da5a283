/*
 * Sets up and drives a Monte Carlo simulation over one analysis node. The full constructor freezes
 * the tree document, clears parsers and verifies the tree. It then builds the master, turns report
 * parameters into user parameters, and builds the lists of distributions and of Markov and
 * decision nodes. A second constructor only carries tree parameters and lists for DES reporting.
 * Before trials, preGo seeds the random generators, initialises Markov nodes, pre-samples each
 * calculation requirement, and may evaluate downstream decisions or build Latin Hypercube samples;
 * postAnalysis and cleanUp run afterwards, and prepareGC releases large objects.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAnalysisParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MontePreSamplingUtil;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.DESAnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.AnalysisUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SeedingUtil;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPrefsReader;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.RandomNumberGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
* Base class for Monte Carlo analyses (including DESs).
*/
public class MonteCarlo extends AnalysisBase {

    /**
     * Created by initMaster; its calcReqArray holds the per-thread calculation requirements
     * followed by the base one, so it has at least numThreads + 1 entries.
     */
    private MonteMaster monteMaster;
    /**
     * Set only through setMonteCarloOutput and null until then; cleanUp calls clean on it, so it
     * must be set before cleanUp runs.
     */
    private MonteCarloOutput monteCarloOutput;
    private MonteCarloLists monteLists;
    private MonteCarloAnalysisParams userParams;
    private final TreeParams treeParams;
    /**
     * Guards cleanUp so the Markov teardown and list clearing happen once even if cleanUp is
     * called again.
     */
    private boolean hasBeenCleanedUp;
    /**
    * Node that has been modified with {@code ParserBagFactory}.
    * For DES report purposes.
    */
    private AnalysisNode monteNode;
    /**
     * Null for the reporting constructor or when the node is null; most methods here dereference
     * it directly and assume the full constructor ran with a non-null node.
     */
    private final TreeDocumentProxy td;
    /**
     * Taken from the report parameters; setMonteCarloOutput adds the output to the data-provider
     * map, and getSerializableReportParameters filters both maps.
     */
    private Map<String, Object> reportDesignParameters;
    private Map<String, Object> dataProviderParameters;
    /**
     * Stored as passed and only handed back by getBatchParams.
     */
    private MonteBatchParams batchParams;

    /**
     * Optional callback run in preGo; empty by default, so nothing runs unless setVariablesSetup
     * supplies one.
     */
    private Optional<Runnable> variablesSetup = Optional.empty();

    /**
    * Latin Hypercube samples,
    * indexed [i][k] and defined for
    * paramater/stage i and sample k.
    */
    private double[][] latinHypercubeSamples;

    /**
    * For creating a MonteCarlo that is only used for (DES) reporting purposes.
    */
    public MonteCarlo(TreeParams treeParams, MonteCarloLists monteLists) {
        // Leaves the document, user params, master, node and parameter maps null, so it supports
        // getters over treeParams and monteLists, not the simulation methods.
        this.treeParams = treeParams;
        this.monteLists = monteLists;
        td = null;
        userParams = null;
    }

    /**
    * Construct the MonteCarlo, freezing the document until the caller unfreezes it.
    */
    public MonteCarlo(AnalysisNode monteNode, ReportParameters parameters, MonteBatchParams batchParams) {
        this(monteNode, parameters, batchParams, true);
    }

    /**
    * Construct the MonteCarlo. Note the node passed in is parsed.
    *
    * @param monteNode node to do monte carlo on
    * @param batchParams batch specific params
    * @param freeze document freeze controls
    */
    public MonteCarlo(AnalysisNode monteNode, ReportParameters parameters,
        MonteBatchParams batchParams, boolean freeze) {
        this.monteNode = monteNode;
        this.batchParams = batchParams;
        td = this.monteNode != null ? this.monteNode.getTreeDocumentProxy() : null;
        try {
            // Freezing uses this instance as owner; the finally block releases it only when setup
            // stops before monteLists is assigned, otherwise the caller must unfreeze.
            if (freeze && td != null) {
                td.freeze(this);
            }
            // A WrappedException passes through unchanged, while any other runtime error from
            // parser clearing or the structure check is wrapped with a pre-simulation message, so
            // the caller sees one exception type.
            try {
                ParserBagFactory.clearParsers(monteNode);
                checkTree();
            } catch (WrappedException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new WrappedException("Error in tree during pre-simulation steps: " + e.getMessage(), e);
            }
            // The master must exist before setErrorData below, which reads its base calculation
            // requirement.
            initMaster();

            // initUserAnalysisParams and interpretParams write strategy and decision settings into
            // treeParams, so it must be created before them.
            treeParams = new TreeParams();

            // userParams and both parameter maps must be in place before initUserAnalysisParams,
            // which fills the first and reads the others.
            userParams = new MonteCarloAnalysisParams(monteNode);
            dataProviderParameters = parameters.getDataProviderParameters();
            reportDesignParameters = parameters.getReportDesignParameters();

            // A false result, from a failed preference check or zero final outputs, aborts
            // construction.
            if (!initUserAnalysisParams(parameters)) {
                throw new RuntimeException("Error in tree during pre-simulation setup.");
            }

            // Built from the now filled parameters; once it is assigned, the finally block no
            // longer unfreezes the document.
            monteLists = new MonteCarloLists(this, this.monteNode);
            setErrorData(monteMaster.getBaseCalcReq().getErrorData());

            initTreeParams();
            if (userParams.getBasic().isDo1stOrder()) {
                // Example: with first-order trials and a per-patient sample index list of 3
                // entries, distCtPerPatient becomes 3; without such a list it is 0.
                boolean foundIniPop = monteLists.getSampleEachPatientDistIndexes() != null;
                userParams.setDistCtPerPatient(foundIniPop ? monteLists.getSampleEachPatientDistIndexes().length : 0);
            }

            userParams.setDistCt(monteLists.getDistCount());
        } finally {
            // Only reached with a null monteLists when an exception left setup unfinished; on
            // success the document stays frozen.
            if (freeze && monteLists == null) {
                td.forceUnfreeze(this);
            }
        }

        setDESUsage(monteNode);
    }

    @Override
    public AnalysisNode getAnalysisNode() {
        return monteNode;
    }

    /**
     * Verifies the structure from the document root, not only from monteNode.
     */
    private void checkTree() {
        CheckSums.verifyTreeStructure(this, td.getRootAnalysisNode(), false, false);
    }

    /**
     * Overridable; the constructor calls it before userParams exist, so an override must not rely
     * on them.
     */
    protected void initMaster() {
        setAnalysisMaster(new MonteMaster(this, td, false, true));
    }

    private void initTreeParams() {
        // Without a document the extra payoff count is 0 and incremental effectiveness is not
        // inverted.
        if (td != null) {
            treeParams.setExtraPayoffCols(td.getPreferences().getReportExtraAttributes());
        } else {
            treeParams.setExtraPayoffCols(0);
        }
        treeParams.setInvertIncrEff(td != null && td.getPreferences().isInvertIncrementalEff());
    }

    /*Qt: Note:  All params in MonteBasicUserParams must be set in this method for all analyses,
    * so that EVERY parameter is either set from the report parameters or with a default value.
    */
    private boolean initUserAnalysisParams(ReportParameters parameters) {
        // Defaults are written first so every basic parameter has a value even when the branches
        // below skip it.
        final MonteBasicUserParams params = userParams.getBasic();
        params.setDoVOI(false);
        userParams.setTempFileLoc("");
        params.setOrigSeed(0);

        userParams.setIdentifiers(new ArrayList<>());

        params.setNumSamples(0);
        params.setNumTrials(0);

        userParams.setDistCtPerPatient(0);
        userParams.setSampleType(AnalysisMemoryPrefs.MonteSampleType.vSampleAll);
        params.setDisableTimeReportingOverride(parameters.getBooleanParam("timeReportingDisabled"));

        // Example: numTrials 1000, numSamples 0 and numInnerSamples 50 give do1stOrder true,
        // do2ndOrder true, doVOI false, numSamples 50, numInnerSamples 0 and numIterations 50.
        int numBarrels1st = parameters.getIntParam("numTrials");
        int numBarrels2nd = parameters.getIntParam("numSamples");
        int numParallelTrials = parameters.getIntParam("numInnerSamples");
        boolean doParallelTrials = parameters.getBooleanParam("doParallelTrials");
        boolean doDynamicTrials =  parameters.getBooleanParam("doDynamicTrials");
        int numParallelSets =  parameters.getIntParam("numParallelSets");
        boolean sumTrialSets =  parameters.getBooleanParam("sumTrialSets");

        params.setDo1stOrder(numBarrels1st > 0);
        // Second order is on only when numSamples is 0 and numInnerSamples is positive; a positive
        // numSamples selects VOI instead.
        params.setDo2ndOrder((numBarrels2nd > 0 ? false : numParallelTrials > 0));
        params.setDoVOI(numBarrels2nd > 0);
        params.setNumTrials(numBarrels1st);
        params.setDownstrDecisionPolicy(AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vSameDecis);

        // With VOI, numSamples counts outer samples and numInnerSamples the inner ones.
        if (numBarrels2nd > 0) {
            params.setNumSamples(numBarrels2nd);
            params.setNumInnerSamples(numParallelTrials);
        } else {
            // Recycled parameters for simulations of 2-nd order
            params.setNumSamples(numParallelTrials);
            params.setNumInnerSamples(0);
        }
        // Dynamic-trial and parallel-set settings are applied only when parallel trials are
        // requested; otherwise they keep the params object's prior values.
        if (doParallelTrials) {
            params.setDoParallelTrials(true);
            params.setDoDynamicTrials(doDynamicTrials);
            params.setNumParallelSets(numParallelSets);
        }
        params.setSumTrialSets(sumTrialSets);
        // The iteration count takes the first positive of numSamples, numInnerSamples and
        // numParallelSets, else numTrials; numParallelSets counts here even when parallel trials
        // are off.
        if (numBarrels2nd > 0) {
            params.setNumIterations(numBarrels2nd);
        } else {
            if (numParallelTrials > 0) {
                params.setNumIterations(numParallelTrials);
            } else {
                if (numParallelSets > 0) {
                    params.setNumIterations(numParallelSets);
                } else {
                    params.setNumIterations(numBarrels1st);
                }
            }
        }

        // A downstream method in the data-provider map overrides the same-decision default set
        // above; the cast throws if the stored value has another type.
        AnalysisMemoryPrefs.MonteDownstreamDecisionTypes downstreamMethod =
            (AnalysisMemoryPrefs.MonteDownstreamDecisionTypes) dataProviderParameters.get("monteDownstreamMethod");
        if (downstreamMethod != null) {
            params.setDownstrDecisionPolicy(downstreamMethod);
        }

        boolean seedEnabled = parameters.getBooleanParam("seedRandomNumberGenerator");
        // With seeding disabled a fresh random seed becomes the batch seed, so repeated runs
        // differ.
        int seed = seedEnabled ? parameters.getIntParam("generatorSeed") : SeedingUtil.randomSeed();
        params.setSeedEnabled(seedEnabled);
        params.setBatchSeed(seed);
        params.setStabilize1stOrder(parameters.getBooleanParam("seedStabilize1stOrder"));
        params.setStabilize2ndOrder(parameters.getBooleanParam("seedStabilize2ndOrder"));
        params.setStabilizeSensitivity(parameters.getBooleanParam("seedStabilizeSensitivity"));
        params.setStabilizeStrategies(parameters.getBooleanParam("seedStabilizeStrategies"));

        params.setEnableLatinHypercubeSampling(parameters.getBooleanParam("enableLatinHypercubeSampling"));

        // Use the "shape" parameter for Latin Hypercube Sampling:
        final String uniformShapeIdentifier = "uniform";
        // The uniform shape is chosen only when the string equals "uniform" exactly; any other
        // value, including null, selects the other shape.
        boolean useUniforms = uniformShapeIdentifier.equals(parameters.getStringParam("latinHypercubeShape"));
        params.setLatinHypercubeUseUniformShape(useUniforms);

        // The thread count is overridden only on request; interpretParams later caps it at the
        // number of final outputs.
        if (parameters.getBooleanParam("setNumberOfThreads")) {
            userParams.setNumThreads(parameters.getIntParam("numberOfThreads"));
        }

        AnalysisUtil.SampleWhichDistributions sampleWhichDistributions =
                new AnalysisUtil.SampleWhichDistributions(td.getPreferences().getPrefsSet(), td.getTreeDocument().getDistributions());
        userParams.getDistributionSamplerIndexes().addAll(sampleWhichDistributions.getDists());

        // EVPPI outer-loop indexes start from all tree distributions when everything is sampled,
        // else from the sampled ones, and are then intersected with those marked for the EVPPI
        // outer loop.
        if (sampleWhichDistributions.isSampleAll()) {
            userParams.getEVPPIOuterLoopIndexes()
                    .addAll(sampleWhichDistributions.getAllTreeDistsMap().keySet());
        } else {
            userParams.getEVPPIOuterLoopIndexes().addAll(sampleWhichDistributions.getDists());
        }
        userParams.getEVPPIOuterLoopIndexes()
                .retainAll(sampleWhichDistributions.getDistsOuterLoopEVPPI());

        userParams.setSampleType(sampleWhichDistributions.getSampleType());
        // Identifiers from the report parameters replace the document's own identifiers rather
        // than adding to them.
        List identifiers = (List) dataProviderParameters.get("identifiers");
        if (identifiers != null) {
            userParams.getIdentifiers().addAll(identifiers);
        } else {
            userParams.getIdentifiers().addAll(td.getMemory().getIdents());
        }

        // Records whether the analysis was run from a stored analysis.
        userParams.setFromStoredAnalysis(parameters.getStringParam("fromStoredAnalysis"));

        return interpretParams(parameters.getBooleanParam("runMicrosimulation"));
    }

    /*Qt:  Set the final params used by the engine for calculations.
    * <p>
    * Returns true upon successfully setting all params.  False otherwise.  Also returns false if there
    * are no final outputs to calculate.
    */
    protected boolean interpretParams(boolean runOnly) {
        // A failed preference check ends setup with false before anything else is set.
        if (!td.getPreferences().CheckUtil()) {
            return false;
        }

        TreeCalcPrefsReader prefs = td.getPreferences().calcPrefs;
        // Saved advanced options override the memory break size and pre-optimisation, stored as 1
        // or 0.
        if (prefs.monteAdvOptsSave) {
            userParams.setSizeMemBreak(prefs.monteAdvOptsSizeMemBreak);
            userParams.setOptimize(prefs.monteAdvOptsPreOptimize ? 1 : 0);
        }

        treeParams.setDecis(monteNode.getType() == NodeType.DECISION_NODE);

        // Example: a decision node with three kids, one excluded as a strategy, gives a strategy
        // count of 2; any non-decision node counts as 1.
        int strategies = 0;
        List<IAnalysisNodeProxy> kids = monteNode.getKids();
        for (IAnalysisNodeProxy kid : kids) {
            if (!kid.getTreeNodeMaster().isStrategyExcluded()) {
                ++strategies;
            }
        }
        treeParams.setStrategiesCount(treeParams.isDecis() ? strategies : 1);
        treeParams.setOptPathHigh(td.getPreferences().optPathHigh());
        treeParams.setCE(td.getPreferences().isCE());

        // No final outputs means nothing to compute, so setup fails; otherwise threads are capped,
        // e.g. 8 threads with 5 outputs become 5.
        int totalNoKids = userParams.getNumFinalOutputs();
        if (totalNoKids <= 0) {
            return false;
        }
        if (totalNoKids < userParams.getNumThreads()) {
            userParams.setNumThreads(totalNoKids);
        }
        // Records the batch seed chosen in initUserAnalysisParams, which is the random one when
        // seeding is off.
        userParams.getBasic().setOrigSeed(userParams.getBasic().getBatchSeed());

        // A failure to store the analysis is only logged and does not fail setup.
        if (!userParams.isFromAbstract()) {
            try {
                userParams.storeNewAnalysis(runOnly);
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        }

        return true;
    }

    public int getNumFinalOutputs() {
        MonteBasicUserParams basicParams = userParams.getBasic();
        // Example: numSamples 0 with parallel trials on, 10 sets and 1000 trials gives 10; with
        // VOI or any positive numSamples, numSamples wins.
        if (basicParams.isDoVOI() || (basicParams.getNumSamples() > 0)) {
            return basicParams.getNumSamples();
        } else if (basicParams.isDoParallelTrials() && basicParams.getNumParallelSets() > 0) {
            return basicParams.getNumParallelSets();
        } else {
            return basicParams.getNumTrials();
        }
    }

    /**
    * Any cleanup to do after analyses.
    */
    @Override
    public void cleanUp() {
        // super.cleanUp runs on every call; only the rest is guarded by the flag.
        super.cleanUp();
        if (hasBeenCleanedUp) {
            return;
        }

        // Markov teardown reads the lists, so it must come before they are cleared.
        MarkovStructuralChecks.doneWithMarkovs(monteLists.getAllMarkovNodes(), monteLists.getDownstreamMarkovNodes());
        td.getGlobals().downstrDecisUseFirstBranch = false;
        hasBeenCleanedUp = true;
        monteLists.getAllMarkovNodes().clear();
        monteLists.getDownstreamMarkovNodes().clear();
        monteLists.getDownstreamDecisionNodes().clear();
        monteCarloOutput.clean();
        TreeNodeProxyUtilities.clearKids(getAnalysisNode());
    }

    private CalcRequirements getBaseCalcRequirements() {
        // The base CalcRequirements is stored after the per-thread entries.
        return monteMaster.calcReqArray[monteMaster.getNumThreads()];
    }

    /**
    * Set up for pre goOnePatient run.
    * This resets the random seed to the batch seed and preps the various objects which will be
    * needed to go in a multithreaded simulation.
    */
    public void preGo() {
        monteMaster.getBaseCalcReq().getTreeGlobalsCachePreCalc().initTrackers();
        boolean bReevaluate = false;

        // *** preGo initializing the state of markov transition nodes ***
        int seed = userParams.getBasic().getBatchSeed();
        // A non-positive batch seed means unseeded, so a random seed is drawn for the global
        // generator.
        if (seed <= 0) {
            seed = SeedingUtil.randomSeed();
        }

        // Seeded before Markov initialisation and before it feeds the per-requirement seeds below,
        // so both draw from a sequence fixed by this seed.
        RandomNumberGenerator.getGlobalRandGen().seed(seed);
        MarkovStructuralChecks.initMarkovs(monteMaster.getBaseCalcReq(), this.getAnalysisNode(),
            monteLists.getAllMarkovNodes(), monteLists.getDownstreamMarkovNodes());
        // *** end of preGo setup of markov transition nodes ***

        if (!monteLists.getDownstreamDecisionNodes().isEmpty()
                && !userParams.getBasic().reevaluateDownstream()
                && !userParams.getBasic().downstreamDecisionForceFirst()) {
            // Downstream decisions are pre-evaluated here only when such nodes exist and the
            // policy neither re-evaluates them nor forces the first branch.
            bReevaluate = true;
        }
        td.getGlobals().downstrDecisUseFirstBranch = userParams.getBasic().downstreamDecisionForceFirst();
        // Trackers are initialised again and the result is stored as the document's tracker flag.
        td.getGlobals().gDocHasTrackers = monteMaster.getBaseCalcReq().getTreeGlobalsCachePreCalc().initTrackers();
        monteMaster.preGo();
        // Runs after the master's preGo and before any pre-sampling.
        variablesSetup.ifPresent(Runnable::run);

        // Every entry, the base requirement included, has its trackers reset and is pre-sampled;
        // with a non-positive batch seed each also gets its own seed from the global generator,
        // while a positive one leaves their generators untouched here.
        for (CalcRequirements calcReq : monteMaster.calcReqArray) {
            if (userParams.getBasic().getBatchSeed() <= 0) {
                // The global generator's rand() value is scaled by the constant and truncated to
                // int.
                int seedi = (int) (1.073741823E09 * (0 + RandomNumberGenerator.getGlobalRandGen().rand()));
                calcReq.getSimInfoData().getRandGen().seed(seedi);
            }

            // Reset trackers before pre-sampling.
            calcReq.getTreeGlobalsCachePreCalc().initTrackers();
            preSample(calcReq);
        }

        CalcRequirements calcReq = getBaseCalcRequirements();

        // Tree globals are pre-calculated on the base requirement first, and the optimals found
        // become the global optimals.
        if (bReevaluate) {
            TreeGlobalsUtilities.preCalc(getAnalysisNode(),
                calcReq.getTreeGlobalsCacheCurrent(), calcReq);
            reevaluateDecision(calcReq, true);
        }

        if (!isError()) {
            preAnalysis();
        }

        MonteBasicUserParams basicParams = getUserParams().getBasic();
        // Example: trials only gives a first-order run whose special properties are pre-evaluated;
        // numInnerSamples 50 with Latin Hypercube enabled generates samples for 50 draws over the
        // sampled distributions; VOI skips both.
        if (!isError() && !basicParams.isDoVOI()) {
            if (basicParams.isDo1stOrder() && !basicParams.isDo2ndOrder()) {
                new MonteSpecialProperties(calcReq).preSampleEval();
            } else if (basicParams.isDo2ndOrder() && basicParams.enableLatinHypercubeSampling()) {
                latinHypercubeSamples = new MontePreSamplingUtil(calcReq)
                    .generateLatinHypercubeSamples(basicParams.getNumSamples(),
                        monteLists.getSampleTheseDistIndexes(),
                        RandomNumberGenerator.getGlobalRandGen());
            }
        }
    }

    /**
    * Save the initial sample cakes and sampled values to the shared data.
    * @param calcReq {@code CalcRequirements}
    */
    public void preSample(CalcRequirements calcReq) {
        // Passes whether VOI is on and the indexes of the distributions to sample.
        new MontePreSamplingUtil(calcReq).preSample(
            userParams.getBasic().isDoVOI(),
            monteLists.getSampleTheseDistIndexes());
    }

    /**
    * Recalculate the downstream value, after a sample has changed the state of a properties.
    */
    public void reevaluateDecision(CalcRequirements calcReq, boolean initializeGlobalOptimals) {
        // Each entry must be a TreeNodeFacade wrapping a DecisionAnalysisNode, or the casts throw.
        for (ITreeNodeProxy decisProxy : monteLists.getDownstreamDecisionNodes()) {
            DecisionAnalysisNode decisMaster = (DecisionAnalysisNode) ((TreeNodeFacade) decisProxy).getTreeNodeProxy();

            decisMaster.calcSubtreeEVs(calcReq);

            AnalysisNodeCache cache = decisMaster.getAnalysisData().getNodeCache();
            // With true the optimals just computed become the global ones; with false only subtree
            // values are recalculated.
            if (initializeGlobalOptimals) {
                decisMaster.setGlobalOptimals(cache.getOptimals());
            }
        }
    }

    public void setMonteCarloOutput(MonteCarloBaseOutput output) {
        // The cast throws for another output subtype, and the put needs the parameter maps set by
        // the full constructor.
        monteCarloOutput = (MonteCarloOutput) output;
        dataProviderParameters.put(MonteCarloBaseOutput.PACKAGED_REPORT_KEY, monteCarloOutput);
    }

    public MonteCarloOutput getMonteCarloOutput() {
        return monteCarloOutput;
    }

    public int getExtraPayoffCount() {
        return treeParams.getExtraPayoffsCount();
    }

    public TreeDocumentProxy getDoc() {
        return td;
    }

    protected void setAnalysisMaster(MonteMaster monteMaster) {
        this.monteMaster = monteMaster;
    }

    public MonteMaster getAnalysisMaster() {
        return monteMaster;
    }

    public MonteCarloLists getMonteLists() {
        return monteLists;
    }

    public MonteCarloAnalysisParams getUserParams() {
        return userParams;
    }

    public MonteBasicUserParams getBasicParams() {
        return userParams.getBasic();
    }

    public TreeParams getTreeParams() {
        return treeParams;
    }

    public String getStrategyName(int option) {
        // An index past the end yields an empty name instead of throwing.
        if (getMonteLists().getOptionNames().size() > option) {
            return getMonteLists().getOptionNames().get(option);
        } else {
            return "";
        }
    }

    public void prepareGC(boolean finalPackedOutput) {
        // True releases only base-class and master data; false also releases output, base
        // requirement, params and lists, then drops references so most getters return null
        // afterwards.
        if (finalPackedOutput) {
            super.prepareGC();
            getAnalysisMaster().prepareGC();
        } else {
            // These calls read the fields before they are nulled below, so the order matters.
            getMonteCarloOutput().prepareGC();
            getAnalysisMaster().getBaseCalcReq().prepareGC();
            treeParams.prepareGC();
            userParams.prepareGC();
            monteLists.prepareGC();

            monteCarloOutput = null;
            monteNode = null;
            userParams = null;
            monteMaster = null;
            dataProviderParameters = null;
            reportDesignParameters = null;
            latinHypercubeSamples = null;
            // Any additional large objects whose garbage collection would be beneficial
            // should be given prepareGC() capability and added to the mix here.
        }
    }

    /**
    * @return subset of reportParameters which are serializable
    */
    public ReportParameters getSerializableReportParameters() {
        ReportParameters newParameters = new ReportParameters();
        for (Map.Entry<String, Object> prop : dataProviderParameters.entrySet()) {
            // Only Serializable values are copied; null values fail the instanceof test and are
            // dropped too.
            if (prop.getValue() instanceof Serializable) {
                newParameters.getDataProviderParameters().put(prop.getKey(), prop.getValue());
            }
        }
        for (Map.Entry<String, Object> prop : reportDesignParameters.entrySet()) {
            if (prop.getValue() instanceof Serializable) {
                newParameters.getReportDesignParameters().put(prop.getKey(), prop.getValue());
            }
        }
        return newParameters;
    }

    public MonteBatchParams getBatchParams() {
        return batchParams;
    }

    /**
    * @return always true for MonteCarlo
    */
    @Override
    public boolean isMultiThreaded() {
        return true;
    }

    public void stopProcessors() {
        getAnalysisMaster().stopProcessors();
    }

    private static void setDESUsage(AnalysisNode tree) {
        // Usage is reported when the node itself or a direct child is a DES node; deeper
        // descendants are not checked.
        if (tree instanceof DESAnalysisNode) {
            UsageHelper.setUsage(0, 2);
        } else {
            List<IAnalysisNodeProxy> kids = tree.getKids();
            if (kids != null && kids.stream().anyMatch(DESAnalysisNode.class::isInstance)) {
                UsageHelper.setUsage(0, 2);
            }
        }
    }

    private void preAnalysis() {
        PostAnalysis.preAnalysis(getBaseCalcRequirements(), this, getUserParams().getBasic());
    }

    /**
    * Do postAnalysis calculations.
    */
    void postAnalysis() {
        MonteBasicUserParams basicParams = getUserParams().getBasic();
        CalcRequirements calcReq = getBaseCalcRequirements();
        // Mirrors preGo: special properties are post-evaluated only for pure first-order runs
        // without VOI, even after an error, while PostAnalysis runs only without one.
        if (basicParams.isDo1stOrder() && !basicParams.isDo2ndOrder() && !basicParams.isDoVOI()) {
            new MonteSpecialProperties(calcReq).postSampleEval();
        }
        if (!isError()) {
            PostAnalysis.postAnalysis(calcReq, this);
        }
    }

    @Override
    public void setupConsole() {
        consoleSetup.ifPresent(Runnable::run);
    }

    /**
    * @param consoleSetup to use when starting calculations
    */
    public void setConsoleSetup(Optional<Runnable> consoleSetup) {
        this.consoleSetup = consoleSetup;
    }

    /**
    * @param variablesSetup to setup up variables (not done always like console)
    */
    public void setVariablesSetup(Optional<Runnable> variablesSetup) {
        this.variablesSetup = variablesSetup;
    }

    /**
    * @return 2-dimensional array for Latin Hypercube samples
    * for each stage and trial.
    */
    public double[][] getLatinHypercubeSamples() {
        return latinHypercubeSamples;
    }

}
