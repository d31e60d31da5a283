/*
 * Holds the shared state one analysis run needs while it evaluates a tree. That state is
 * preference-derived calculation data, checksum and simulation info, Markov info, error data, the
 * tree-globals cache, per-thread data and two scratch EV stores. Every constructor ends in the
 * four-argument one, which links the thread data back to this object, builds the helper data
 * objects, resets the EV type and sets the debugging state. The three-argument constructor, when
 * calc threading is prepared, and the two-argument one, when the node is non-null, then register
 * the thread data for the UI thread and clear the node's parsers. Both always run the tree-globals
 * pre-calculation. EVToUtility and UtilityToCE map values through an exponential or
 * piecewise-linear risk function, and prepareGC detaches the thread storage so the instance can be
 * collected.
 */
package com.dradalia.treeagepro.analysis.requirements;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovCohort;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.DebugPaneParserInfo;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalStorage;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsUtilities;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.IThreadAnalysisData;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.identifiers.TreeDistributionSamplerTable;
import com.dradalia.treeagepro.identifiers.TreeDynamicLink;
import com.dradalia.treeagepro.preferences.DebuggingState;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreeUtilPrefsReader;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.Collections;
import java.util.List;

/**
 * Not immutable: the tree-globals cache, probSum, currMarkov, unterminatedPaths and markovInfoData
 * can all be replaced after construction.
 */
public final class AnalysisRequirementsImpl implements AnalysisBase.CalcRequirements {

    private final AnalysisBase analysisBase;
    /**
     * Source of prefs and calcReqData, which most of the getters below read from.
     */
    private final CalcRequirementsData.TreePreferenceCalcReqs treePrefsData; //to be used instead of preferences
    private final CalcRequirementsData.CheckSumsCalcReqs checkSumsData;
    private final CalcRequirementsData.SimulationInfoCalcReqs simInfoData;

    private final TreeDocumentProxy treeDoc;
    private final ThreadLocalData threadLocalData; //per thread data for some calcs (trial #, etc)
    /**
     * Set to null by prepareGC and swapped by setTreeGlobalsCache; getTreeGlobalsCacheCurrent and
     * setLinkCaches check for null, but getThreadIndex and getTreeDistributions dereference it
     * directly.
     */
    private TreeGlobalsCache treeGlobalsCache;
    /**
     * Null when the analysis is a DummyAnalysis, so getDebugPaneParserInfo then returns null.
     */
    private final DebugPaneParserInfo debugInfo;
    private final CalculationErrorData errorData;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private double probSum;
    /**
     * Both slots stay null until createEVStore runs, so the getTempEVStore getters return null
     * before that.
     */
    private final EVStore[] tempVals = new EVStore[2]; //temporary values
    private MarkovCohort currMarkov; //current markov node being analyzed
    private CalcRequirementsData.UnterminatedPathsBehavior unterminatedPaths;
    /**
     * Rebuilt on each resetEVType call, so a reference held from getMarkovInfoData goes stale
     * after an EV type reset.
     */
    private CalcRequirementsData.MarkovInfoCalcReqs markovInfoData;



    /**
     * Constructor using thread index 0.
     * @param analaysis
     * @param tree
     * @param node
     */
    public AnalysisRequirementsImpl(final AnalysisBase analaysis,
                                    final TreeDocumentProxy tree,
                                    final AnalysisNode node)
    {
        // Thread index 0 is the default slot for single-threaded use.
        this(analaysis,tree,node, 0);

    }

    /**
     * EV constructor used for more advanced analysis.
     * @param analysisBase
     * @param tree
     * @param node
     * @param inThreadIndex
     */
    public AnalysisRequirementsImpl(final AnalysisBase analysisBase,
                            final TreeDocumentProxy tree,
                            final AnalysisNode node,
                            final int inThreadIndex)
    {
        // analysisBase must be non-null here because getPrepareCalcThreading is called on it, and
        // the same flag is passed to getData as the UI-thread marker.
        this(analysisBase, TreePreferencesCalcReqData.ExpValType.ev_normal,
                getData(node, tree, analysisBase.getPrepareCalcThreading(), inThreadIndex), null);

        // Thread registration and parser clearing happen only when threading is being prepared and
        // a node was given; otherwise only preCalc runs.
        if (analysisBase.getPrepareCalcThreading() && node!=null) {
            //set the thread data for the currently active Thread
            ThreadLocalStorage.setDataUIThread(this.threadLocalData, tree);
            ParserBagFactory.clearParsers(node);
        }

        //ensure that TreeGlobals are present and set for evaluation!
        TreeGlobalsUtilities.preCalc(node, this.treeGlobalsCache, this);

    }

    /**
     * Constructor for Simulation and possibly other models.
     * @param tree
     * @param node
     */
    public AnalysisRequirementsImpl( final TreeDocumentProxy tree,
                                    final AnalysisNode node) {
        // No AnalysisBase is kept, so getAnalysis returns null for instances built here and the
        // thread data is always flagged as UI thread at index 0.
        this(null, TreePreferencesCalcReqData.ExpValType.ev_normal, getData(node, tree, true, 0), null);
        // A null node skips registration and parser clearing but preCalc below still runs.
        if(node!=null) {
            //set the thread data for the currently active Thread
            ThreadLocalStorage.setDataUIThread(this.threadLocalData, tree);
            ParserBagFactory.clearParsers(node);
        }

        //ensure that TreeGlobals are present and set for evaluation!
        TreeGlobalsUtilities.preCalc(node, this.treeGlobalsCache, this);
    }

    /**
     * get the current thread local data used by the currently active thread.
     * @param node
     * @param doc
     * @param isUIThread
     * @param inThreadIndex
     * @return
     */
    private static ThreadLocalData getData(final AnalysisNode node,
                                           final TreeDocumentProxy doc,
                                           final boolean isUIThread,
                                           final int inThreadIndex)
    {
        ThreadLocalData result;
        // Existing thread data stored for the document wins; node, inThreadIndex and isUIThread
        // are used only when nothing is stored yet.
        final IThreadAnalysisData data = ThreadLocalStorage.getData(doc);
        if(data==null) {
            result = new ThreadLocalData(node, doc, inThreadIndex, isUIThread, null);
        } else {
            // The cast throws ClassCastException if storage holds a different IThreadAnalysisData
            // implementation.
            result = (ThreadLocalData)data; //only ones we use are this type
        }
        return result;
    }



    @Override
    public boolean isMultiThreaded() {
        // Requires a non-null analysisBase, which the two-argument constructor does not supply.
        return this.analysisBase.isMultiThreaded();
    }

    /**
     * allow class instance to be gc'd by making sure objects that reference
     * nodes, etc. are nulled out!
     */
    @Override
    public void prepareGC(){
        // Both the calc-thread and UI-thread slots for this document are cleared, so a later
        // getData for the same document creates fresh thread data.
        ThreadLocalStorage.setDataCalcThread(null, this.getTreeDoc());
        ThreadLocalStorage.setDataUIThread(null, this.getTreeDoc());
        if(this.threadLocalData!=null) {
            // The instance's own thread data is released after the storage slots no longer point
            // to it.
            this.threadLocalData.prepareGC();
        }

        //remove any empty ParserBags
        ParserBag.releaseEmptyParserBag();

        // After this, getThreadIndex and getTreeDistributions cannot be used because they read the
        // cache without a null check.
        this.treeGlobalsCache = null;
    }

    /**
     * Constructor for EVs and other non-simple calc requirements.
     * @param analaysis
     * @param evType
     * @param threadData
     * @param cache
     */
    public AnalysisRequirementsImpl( final AnalysisBase analaysis,
                                     final TreePreferencesCalcReqData.ExpValType evType,
                                     final ThreadLocalData threadData,
                                     final TreeGlobalsCache cache )
    {
        this.analysisBase = analaysis;
        this.threadLocalData = threadData;
        // threadData must be non-null; the back-link is set first so helpers built below can reach
        // this object through it.
        this.threadLocalData.setCalcRequirements(this);
        // The document comes from the thread data, so it is the one the thread data was created or
        // registered for.
        this.treeDoc = this.threadLocalData.getTreeDocumentProxy();
        this.errorData = new CalculationErrorData();
        this.treePrefsData = new CalcRequirementsData.TreePreferenceCalcReqs(this);
        this.checkSumsData = new CalcRequirementsData.CheckSumsCalcReqs(this); // To store Checksum params
        // Only the matrix data of a passed cache is carried over; with a null cache the new one
        // starts without matrix data.
        this.treeGlobalsCache = new TreeGlobalsCache(this,
                null,  //recursive analysis data
                cache == null ? null : cache.getMatrixData());
        this.simInfoData = new CalcRequirementsData.SimulationInfoCalcReqs(this);
        // Default behaviour for unterminated paths until setUnterminatedPaths changes it.
        this.unterminatedPaths = CalcRequirementsData.UnterminatedPathsBehavior.errorDefault;
        // Must follow creation of treePrefsData, since resetEVType calls getTreePrefsData and
        // would otherwise hit a null field.
        resetEVType(evType);

        final TreePreferencesAnalyze prefs = this.treeDoc.getPreferences();

        //debugging only available in analysis
        DebuggingState debugState = new DebuggingState(
                prefs.getDebuggingState());
        // A DummyAnalysis gets global debug set to 0 and no debug pane info, and the console
        // limits are left alone.
        if(this.analysisBase instanceof AnalysisRequirementsBuilder.DummyAnalysis) {
            debugState.setGlobalDebug(0);
            this.debugInfo = null;
        } else {
            // Console output limits are taken from the tree preferences before debug pane info is
            // built.
            ConsoleManager.getInstance().getCalcConsole().setConsoleLimit(
                    prefs.limitConsoleOutput(), prefs.consoleBufferSize());
            this.debugInfo = DebugPaneParserInfo.getDebugPaneParserInfo(null, this);
        }
        // The copied state is stored in calcReqData, where getDebuggingState reads it back.
        this.setDebuggingState(debugState);
    }


    @Override
    public DebugPaneParserInfo getDebugPaneParserInfo(ParserBag inBag) {
        // The same debugInfo object is returned each time, so the bag from the latest call
        // replaces any earlier one.
        if(this.debugInfo!=null) {
            this.debugInfo.setParserBag(inBag);
        }
        return this.debugInfo;
    }

    @Override
    public AnalysisBase getAnalysis() {
        return this.analysisBase;
    }


    /**
     * checks for errors before calculation
     * @param node
     * @return true if no errors detected
     */
    @Override
    public boolean preCalcChecks(final AnalysisNode node){
        // The node argument is not used; the result is simply the negation of isError.
        boolean noErrors = true;
        if(isError()) {
            noErrors = false;
        }
        return noErrors;
    }

    @Override
    public void resetEVType(final TreePreferencesCalcReqData.ExpValType evtype)
    {
        //reset settings first, prefs do some checking of the nodes, etc.
        // before setting some calculation data
        markovInfoData = new CalcRequirementsData.MarkovInfoCalcReqs(this);
        // The EV type reset is always applied against the document's root analysis node, after the
        // Markov info has been rebuilt.
        getTreePrefsData().resetEVType(evtype, this.treeDoc.getRootAnalysisNode());
    }

    @Override
    public EVStore createEVStore(){
        final TreePreferencesAnalyze prefs = this.getTreePrefsData().prefs;

        final int num;
        // Since && binds tighter than ||, the size is MaxAttrToCalc when CE is on with weighted
        // cost, or when multi-attribute is on; for example CE without weighted cost falls to the
        // extra-attributes count.
        if(prefs.isCE() && prefs.UseWeightCost() || prefs.isMultiAttr()) {
            num = (int)prefs.MaxAttrToCalc();
        } else {
            //don't send CE
            num = prefs.getReportExtraAttributes();
        }
        // Both stores are replaced on every call with the same size, so stores fetched earlier
        // from the temp getters no longer match the current ones.
        this.tempVals[0] = new SimpleEVStore(num);
        this.tempVals[1] = new SimpleEVStore(num);
        return this.tempVals[0];
    }

    @Override
    public EVStore getTempEVStore(){
        return this.tempVals[0];
    }

    @Override
    public EVStore getTempEVStore2(){
        return this.tempVals[1];
    }


    @Override
    public double getWeight(final int index) {
        // An index up to and including the max attribute count reads the weights array, larger
        // indices return 0; a negative index passes the test and throws
        // ArrayIndexOutOfBoundsException.
        return index<=this.getTreePrefsData().calcReqData.getMaxAttrToCalc()?
            this.getTreePrefsData().calcReqData.getWeights()[index] : 0 ;
    }

    @Override
    public int simplePayoff() {
        return this.getTreePrefsData().calcReqData.getEffPayoff();
    }

    @Override
    public double EVToUtility(double utility, final AnalysisNode node) {
        // With an error already recorded, or utility turned off, the value is returned unchanged.
        if (!isError() && this.getTreeDoc().getPreferences().UseUtility()) {
            TreeUtilPrefsReader utilPrefs = this.getTreeDoc()
                    .getPreferences().getUtilPrefs();
            if (utilPrefs.getUtilMethod() == TreeUtilPrefsReader.UType.util_const) {
                // Exponential form 1 - exp(-x/c); for x equal to the coefficient c this gives
                // about 0.632.
                utility = 1.0 - Math.exp(-utility / utilPrefs.getUtilCoeff());
            } else if (utilPrefs.getUtilMethod() == TreeUtilPrefsReader.UType.util_linear) {
                TreeUtilPrefsReader.UPoint last = null;
                // Linear method: points are read in list order, which is expected to run by
                // ascending x. Points below the value whose utility is under 1.0 are skipped. At
                // the first other point, an exact match returns its utility; otherwise the value
                // is interpolated between the previous point and this one. With no previous point
                // an error is recorded on the node. If no point is reached, the value is returned
                // unchanged.
                for (TreeUtilPrefsReader.UPoint U : utilPrefs.getUtilList()) {
                    if (U.x < utility && U.u < 1.0) {
                        last = U;
                        continue;
                    }

                    if (MathUtils.veryClose(U.x, utility)) {
                        utility = U.u;
                        break;
                    }


                    // Reached when the first point scanned already is at or above the value, so
                    // there is no left neighbour to interpolate from.
                    if (last == null) {
                        setError("Unable to evaluate non-constant risk preference function", node);
                        break;
                    }
                    double x1 = last.x;
                    double x2 = U.x;
                    double y1 = last.u;
                    double y2 = U.u;


                    // With points (0, 0) and (100, 1) and a value of 25, Z is 0.25 and the utility
                    // becomes 0.25.
                    double Z = (utility - x1) / (x2 - x1);
                    // Z can exceed 1 when a point with utility 1.0 or more stops the scan below
                    // the value: with (0, 0) and (100, 1.0) and value 150, Z is 1.5, so the error
                    // goes on the node's own error data and the value stays 150.
                    if (Z < 0 || Z > 1) {
                        node.getAnalysisData().getNodeCalcErrorData().setErrorMessage("Unable to evaluate non-constant risk preference function");
                    } else {
                        utility = y1 + Z * (y2 - y1);
                    }
                    break;


                }
            }
        }
        return utility;
    }

    @Override
    public double UtilityToCE(double utility, final AnalysisNode node) {
        // Inverse of EVToUtility, turning a utility back into a certainty-equivalent value under
        // the same preference settings.
        if (!isError() && this.getTreeDoc().getPreferences().UseUtility()) {
            TreeUtilPrefsReader utilPrefs = this.getTreeDoc().getPreferences().getUtilPrefs();
            if (utilPrefs.getUtilMethod() == TreeUtilPrefsReader.UType.util_const) {
                // A utility of 1 or more has no inverse under the exponential form because log(1 -
                // u) would not be finite.
                if (utility >= 1.0) {
                    setError("Utility function error.", node);
                } else {
                    utility = -utilPrefs.getUtilCoeff() * Math.log(1 - utility);
                }

            } else if (utilPrefs.getUtilMethod() == TreeUtilPrefsReader.UType.util_linear) {

                TreeUtilPrefsReader.UPoint last = null;
                for (TreeUtilPrefsReader.UPoint U : utilPrefs.getUtilList()) {
                    // Points are scanned by utility here: those whose utility is below the input
                    // and at most 1.0 are skipped, remembering the last one.
                    if (U.u < utility && U.u <= 1.0) {
                        last = U;
                        continue;
                    }

                    if (MathUtils.veryClose(U.u, utility)) {
                        utility = U.x;
                        break;
                    }

                    // Interpolation runs along the utility axis: with points (0, 0) and (100, 1)
                    // and utility 0.25, Z is 0.25 and the value becomes 25.
                    double x1 = last.x;
                    double x2 = U.x;
                    double y1 = last.u;


                    double Z = (utility - y1) / (U.u - y1);
                    // As in EVToUtility, an out-of-range Z marks the node's error data and leaves
                    // the utility unchanged.
                    if (Z < 0 || Z > 1) {
                        node.getAnalysisData().getNodeCalcErrorData().setErrorMessage("Unable to evaluate non-constant risk preference function");
                    } else {
                        utility = x1 + Z * (x2 - x1);
                    }

                    break;


                }

            }

        }

        return utility;
    }




    @Override
    public void setDebuggingState(final DebuggingState state){
        // Debugging state is kept in calcReqData, not in this object.
        this.getTreePrefsData().calcReqData.setDebuggingState(state);
    }

    @Override
    public DebuggingState getDebuggingState(){
        return this.getTreePrefsData().calcReqData.getDebuggingState();
    }

    @Override
    public CalcRequirementsData.UnterminatedPathsBehavior getUnterminatedPaths() {
        return this.unterminatedPaths;
    }

    @Override
    public void setUnterminatedPaths(final CalcRequirementsData.UnterminatedPathsBehavior approach) {
        // Replaces the default set in the constructor.
        this.unterminatedPaths = approach;
    }

    @Override
    public CalcRequirementsData.MarkovInfoCalcReqs getMarkovInfoData(){
        // Returns the object built by the most recent resetEVType.
        return this.markovInfoData;
    }

    @Override
    public boolean isError() { return this.getErrorData().isError(); }


    @Override
    public void resetTreeGlobalsCache(){
        // Resets the cache that getTreeGlobalsCacheCurrent chooses, which may be a nested one
        // rather than the top-level cache.
        this.getTreeGlobalsCacheCurrent().reset();
    }

    @Override
    public TreeGlobalsCache getTreeGlobalsCacheCurrent() {
        // Returns the top-level cache, or, when it has a nested cache, the one getNestedDeep
        // reaches from the top; null when the cache was cleared.
        TreeGlobalsCache result = this.treeGlobalsCache;
        if(result!=null) {
            TreeGlobalsCache nested = result.getNestedCacheData().getNestedTGC();
            if(nested!=null) {
                result = getNestedDeep(this.treeGlobalsCache);
            }
        }
        return result;
    }

    @Override
    public TreeGlobalsCache getTreeGlobalsCachePreCalc(){
        return this.treeGlobalsCache;
    }

    /**
     * get nested TreeGlobalsCache
     * @param tgcPreCalc
     * @return nested treeglobalscache
     */
    private static TreeGlobalsCache getNestedDeep(final TreeGlobalsCache tgcPreCalc){
        // Follows the nested link as many times as the top cache's nested count, so a count of 2
        // goes top, then nested, then its nested; a count of 0 returns the top cache.
        TreeGlobalsCache result = tgcPreCalc;
        final int count = tgcPreCalc.getNestedTGCCount();
        if(count!=0) {
            for(int i=0; i<count; i++) {
                result = result.getNestedCacheData().getNestedTGC();
            }
        }
        return result;
    }

    @Override
    public int getThreadIndex(){
        // Read from the top-level cache, not from the thread data.
        return this.treeGlobalsCache.getThreadIndex();
    }

    @Override
    public boolean isCE(){
        return this.getTreePrefsData().calcReqData.isCE();
    }

    @Override
    public boolean isWCC() {
        return this.getTreePrefsData().calcReqData.isWCC();
    }

    @Override
    public boolean evalProbReturnCache(){
        return this.getTreePrefsData().calcReqData.isEvalProbReturnCache();
    }

    @Override
    public PrefConst.CalcType getCalcType(){
        return this.getTreePrefsData().calcReqData.getCalcType();
    }

    @Override
    public void setError(final String errorMessage) {
        // A null list means no error nodes are added, only the message.
        List<TreeNode> nodes = null; //unknown
        this.setError(errorMessage,nodes);
    }

    @Override
    public void setError(final String errorMessage, final TreeNode node) {
        List<TreeNode> nodes = Collections.singletonList(node);
        this.setError(errorMessage,nodes);
    }

    @Override
    public void setError(final String errorMessage, final IAnalysisNodeProxy node) {
        // The error is recorded against the proxy's master tree node, then the first-node tree
        // path is set from the proxy itself.
        this.setError(errorMessage, node.getTreeNodeMaster());
        this.getErrorData().setFirstNodeTreePath(TreeNodeProxyUtilities.getTreePath(node));
    }

    @Override
    public void setError(final CalculationErrorData errorData){
        // Copies the details and nodes of another error record and then its first-node tree path.
        this.setError(errorData.getErrorDetails(), errorData.getErrorNodes());
        this.getErrorData().setFirstNodeTreePath(errorData.getFirstNodeTreePath());
    }

    @Override
    public void setError(final String errorMessage, final List<TreeNode> nodes) {
        // Doubled CRLF pairs become doubled LF; error nodes are appended, so they build up across
        // repeated setError calls.
        this.getErrorData().setErrorMessage(errorMessage.replace("\r\n\r\n","\n\n"));
        // add the error nodes if there are any
        if (nodes != null && !nodes.isEmpty()) {
            this.getErrorData().getErrorNodes().addAll(nodes);
        }

    }

    @Override
    public TreePreferencesAnalyze getPrefs(){
        return this.getTreePrefsData().prefs;
    }

    @Override
    public RegionalSettings getRegionalSettings(){
        return this.getTreePrefsData().getRegionalSettings();
    }

    @Override
    public ThreadLocalData getThreadLocalData(){
        return this.threadLocalData;
    }

    @Override
    public CalcRequirementsData.SimulationInfoCalcReqs getSimInfoData(){
        return this.simInfoData;
    }

    @Override
    public CalcRequirementsData.TreePreferenceCalcReqs getTreePrefsData(){
        return this.treePrefsData;
    }

    @Override
    public void setTreeGlobalsCache(final TreeGlobalsCache treeGlobalsCache){
        this.treeGlobalsCache = treeGlobalsCache;
    }

    @Override
    public TreeGlobalsCache getTreeGlobalsCache(){
        return this.treeGlobalsCache;
    }

    @Override
    public CalcRequirementsData.CheckSumsCalcReqs getCheckSumsData(){
        return this.checkSumsData;
    }

    @Override
    public CalculationErrorData getErrorData(){
        return this.errorData;
    }

    @Override
    public void setProbSum(final double probSum){
        this.probSum = probSum;
    }

    @Override
    public double getProbSum(){
        return this.probSum;
    }

    @Override
    public void setCurrMarkov(final MarkovCohort cohort) {
        this.currMarkov = cohort;
    }

    @Override
    public MarkovCohort getCurrMarkov() {
        return this.currMarkov;
    }

    @Override
    public TreeDocumentProxy getTreeDoc() {
        return this.treeDoc;
    }

    @Override
    public TreeDistributionSamplerTable getTreeDistributions() {
        // Uses the top-level cache, not the nested one from getTreeGlobalsCacheCurrent, and
        // requires it to be non-null.
        return this.getTreeGlobalsCache().getIdentifierTables().getDistributions();
    }



    @Override
    //turn on/off link caches when need be
    public void setLinkCaches(final boolean valid) {
        if(this.treeGlobalsCache!=null) {
            // The raw double cast lets the links list be walked as TreeDynamicLink; every link in
            // the top-level cache gets the same validity flag, and nothing happens when the cache
            // is null.
            for(TreeDynamicLink link : (List<TreeDynamicLink>) (List) this.treeGlobalsCache.getIdentifierTables()
                    .getDynamicLinks().getLinksList()) {
                link.setCacheValid(valid);
            }
        }
    }

    @Override
    public boolean isDebugTrialValid(int index)
    {
        // The debug checks from here down all delegate to the output-parsing-to-debug object held
        // by treePrefsData.
        return treePrefsData.getOutputParsingToDebug().isDebugTrialValid(index);
    }

    @Override
    public boolean isDebugSampleValid(int index)
    {
        return treePrefsData.getOutputParsingToDebug().isDebugSampleValid(index);
    }

    @Override
    public boolean isDebugVoiSampleValid(int index)
    {
        return treePrefsData.getOutputParsingToDebug().isDebugVoiSampleValid(index);
    }

    @Override
    public boolean isDebugStageValid(int index)
    {
        return treePrefsData.getOutputParsingToDebug().isDebugStageValid(index);
    }

    @Override
    @Deprecated
    public boolean isOutputParsingToDebug(){
        //checks to see if either selected debug or globaldebug possible
        return this.isSelectedDebug() || this.isGlobalDebug();
    }

    @Override
    public boolean isSelectedDebug()
    {
        return treePrefsData.getOutputParsingToDebug().isSelectedDebug();
    }

    @Override
    public boolean isGlobalDebug()
    {
        return treePrefsData.getOutputParsingToDebug().isGlobalDebug();
    }

}
