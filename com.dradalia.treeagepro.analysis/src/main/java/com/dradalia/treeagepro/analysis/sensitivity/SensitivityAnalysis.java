package com.dradalia.treeagepro.analysis.sensitivity;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteMaster;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAnalysisParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdFinder1D;
import com.dradalia.treeagepro.analysis.reports.util.SensitivityLists;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityTreeParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Runs a sensitivity analysis from one analysis node, optionally with a microsimulation attached.
 * Creating it freezes the tree document, and a failed construction unfreezes it again.
 */
public class SensitivityAnalysis extends AnalysisBase {
	private SensitivityMaster sensitivityMaster;
	private SensitivityOutput sensitivityOutput;
	private final SensitivityLists sensitivityLists;
	private final SensitivityFullUserParams userParams;
	private final SensitivityTreeParams treeParams;
	boolean anyDownstreamDecis;

	boolean hasBeenCleanedUp;
	private AnalysisNode analysisNode;// can be null
	private final TreeDocumentProxy td;
	private final Map<String, Object> dataProviderParameters;

	protected final ReportParameters reportParams;
	protected final boolean threaded;

	// required by ce inc
	private Double twtp; // can be null

	/**
	 * CE results are split into cost, effectiveness and net benefit. Non-CE trees use the single
	 * NOT_CETYPE.
	 */
	public static final PrefConst.CEType[] TYPES_CE = new PrefConst.CEType[] { PrefConst.CEType.CETYPE_COST, PrefConst.CEType.CETYPE_EFF, PrefConst.CEType.CETYPE_NETBENEFIT };
	public static final PrefConst.CEType[] TYPES_EV = new PrefConst.CEType[] { PrefConst.CEType.NOT_CETYPE };

	public final MonteCarlo monteCarlo;// null when no microsimulation is attached

	/**
	 * The setup order matters. sensitivityLists and the master must exist before interpretParams
	 * reads them. init sets twtp, and it must run before updateReportParameters publishes that
	 * value.
	 */
	/**
	 * A sensitivity analysis without microsimulation.
	 */
	public SensitivityAnalysis(AnalysisNode analysisNode, ReportParameters reportParams, boolean threaded) {
		this(analysisNode, reportParams, threaded, null);
	}

	public SensitivityAnalysis(AnalysisNode analysisNode, ReportParameters reportParams, boolean threaded, MonteCarlo monteCarloAnalysis) {
		this.reportParams = reportParams;
		this.analysisNode = analysisNode;
		this.threaded = threaded;
		this.monteCarlo = monteCarloAnalysis;
		this.td = this.analysisNode != null ? this.analysisNode.getTreeDocumentProxy() : null;

		if (td != null)
			td.freeze(this);// must unfreeze me if we do not complete our analysis creation

		try {
			CheckSums.verifyTreeStructure(this, analysisNode, false, false);
			userParams = initUserAnalysisParams();
			this.treeParams = getUserParams().getTreeParams();
			this.dataProviderParameters = reportParams.getDataProviderParameters();
			sensitivityLists = new SensitivityLists(analysisNode.getTreeNodeMaster());
			sensitivityMaster = createAnalysisMaster();
			if (!interpretParams(userParams))
				throw new RuntimeException("Problem with analysis setup parameters.");
			init();
			updateReportParameters(reportParams);
			setErrorData(sensitivityMaster.getBaseCalcReq().getErrorData());
		} catch (Exception e) {
			// Every setup failure unfreezes the tree. The error is rethrown as a WrappedException,
			// and one that is already wrapped is passed through unchanged.
			td.forceUnfreeze(this);
			if (e instanceof WrappedException)
				throw (WrappedException) e;
			else
				throw new WrappedException("Error in tree during pre-analysis steps. ", e);
		}
	}

	/**
	 * cleanup more than just the regular cleanup steps, as this analysis uses so
	 * much memory
	 * 
	 * @param full
	 *            indicates whether or not to delete everything including cleaning
	 *            the tree nodes
	 */

	public void prepareGC(boolean full) {
		// A full cleanup releases base state and the master. A partial cleanup drops the output,
		// the parameters and the node and master references. The microsimulation is cleaned either
		// way, with the same flag.
		if (full) {
			super.prepareGC();
			if (sensitivityMaster != null)
				sensitivityMaster.prepareGC();
		} else {
			if (sensitivityOutput != null)
				sensitivityOutput.prepareGC();
			if (userParams != null)
				userParams.prepareGC();
			analysisNode = null;
			sensitivityMaster = null;
		}

		if (monteCarlo != null)
			monteCarlo.prepareGC(full);
	}

	public boolean isUsingMicrosimulation() {
		Object event = dataProviderParameters.get("runMicrosimulation");
		return (event != null && (Boolean) event) ? true : false;
	}

	@Override
	protected void updateReportParameters(ReportParameters reportParams) {
		// store the found threshold for this analysis in the report parameters, so we
		// can get a value out of the data provider
		reportParams.putDataProviderParameter("willingnessToPay", twtp);
		reportParams.getDataProviderParameters().put("wtp", twtp);// put in by our gui normally
		reportParams.getReportDesignParameters().put("wtp", twtp);// put in by our gui normally
	}

	/** @return parameter object given to the analysis to be run */
	protected SensitivityFullUserParams initUserAnalysisParams() {
		final Map dataProviderParameters = reportParams.getDataProviderParameters();

		final SensVariableUtil sensUtil = new SensVariableUtil(analysisNode, dataProviderParameters);

		final Object simParams = reportParams.getDataProviderParameters().get("StoredAnalysis");
		final boolean runMicrosim = reportParams.getBooleanParam("runMicrosimulation");
		final int numTrials = reportParams.getIntParam("numTrials");
		SensitivityFullUserParams retval = null;

		// Without a stored analysis, parameters are built fresh from the node. Otherwise they are
		// restored from the stored preferences.
		if (simParams == null) {
			final SensitivityBasicUserParams base = new SensitivityBasicUserParams(analysisNode, sensUtil, numTrials);
			retval = new SensitivityFullUserParams(base, runMicrosim);
		} else {
			retval = new SensitivityFullUserParams((StoredAnalysisPrefs.StoredAnalysis) simParams, analysisNode.getTreeDocumentProxy(), sensUtil, numTrials, runMicrosim, null);
		}

		// num threads override, only when requested through the parameters
		if (reportParams.getBooleanParam("setNumberOfThreads"))
			retval.setNumThreads(reportParams.getIntParam("numberOfThreads"));

		// identifier:value pairs come from the tree memory
		retval.getIdentifiers().addAll(td.getMemory().getIdents());

		// cost-effectiveness settings
		final TreeDocumentProxy td = analysisNode.getTreeDocumentProxy();
		if (td.getPreferences().isCE()) {

			final Boolean netBenStringParam = (Boolean) dataProviderParameters.get("isNetBenefits");
			final Boolean monScaleParam = (Boolean) dataProviderParameters.get("monetaryScale");
			final Double wtpParam = (Double) dataProviderParameters.get("willingnessToPay");
			final Boolean invertIncrementalEff = (Boolean) dataProviderParameters.get("invertIncrementalEff");
			// The document preference is only used when the caller did not already supply a value.
			if (invertIncrementalEff == null)// set this if it was not already in the dataprovider parameters as it may
												// have been given.
				dataProviderParameters.put("invertIncrementalEff", td.getPreferences().isInvertIncrementalEff()); // save
																													// doc
																													// specific
																													// example.

			// missing values count as false
			final boolean isOnScale =  monScaleParam == null ? false : (boolean)monScaleParam;
			final boolean isNetBenefits = netBenStringParam == null ? false : (boolean)netBenStringParam;

			retval.setMoneyScale(isOnScale);
			// This may be null when no willingness to pay was supplied; init then looks in the
			// tree preferences.
			retval.setWillingnessToPay(wtpParam);
			retval.setNetBenefitRange(isNetBenefits);
		}
		return retval;
	}

	public SensVariableUtil getSensVariableUtil() {
		return getUserParams().getBasic().getSensVariableUtil();
	}

	public String getStrategyName(final int index) {
		// An index past the option names gives an empty name rather than an exception.
		if (getSensitivityLists().getOptionNames().size() > index)
			return getSensitivityLists().getOptionNames().get(index);
		else
			return "";
	}

	public int getNumBranches() {
		return treeParams.getNumKids();
	}

	public TreeDocumentProxy getTreeDocumentProxy() {
		return this.td;
	}

	private void init() {
		final SensitivityFullUserParams params = getUserParams();
		params.setIdentifiers(new ArrayList<>());

		if (td != null)
			treeParams.extraPayoffCols = td.getPreferences().getReportExtraAttributes();
		else
			treeParams.extraPayoffCols = 0;

		treeParams.setInvertIncrEff(td != null ? td.getPreferences().isInvertIncrementalEff() : false);

		// init wtp
		twtp = 0.;
		if (treeParams.isCE()) {
			if (params.hasWillingnessToPay()) {
				twtp = params.getWillingnessToPay();
			} else {
				// could not find the wtp from the user params, look in the tree prefs
				// instead for a value.
				final CalcRequirements dummy = createDummyCalcRequirements(td, analysisNode);// now a dummy no ident assigned values.
				final ParserBag bag = ParserBagFactory.getParserBag(td.getRootAnalysisNode(), dummy, NodeStrings.whatString(NodeStrings.PWhat.pwhat_ce_wtp));
				twtp = bag.parseDouble(dummy.getTreePrefsData().costEffDecParams.margThresh);

				if (bag.isError())
					twtp = 0.;
			}
		}
	}

	protected SensitivityMaster createAnalysisMaster() {
		return new SensitivityMaster(this, td, threaded, getMonteMaster());
	}

	protected MonteMaster getMonteMaster() {
		return monteCarlo == null ? null : monteCarlo.getAnalysisMaster();
	}

	public boolean interpretParams(final SensitivityFullUserParams params) {
		// A false return here makes the constructor throw.
		if (!td.getPreferences().CheckUtil())// FIXME move this into fullparams and add a property descriptor, make the
												// monte one simply check that.
		{
			return false;
		}
		getUserParams().copyFrom(params);

		treeParams.setDecis(analysisNode.getType() == NodeType.DECISION_NODE);

		final List<IAnalysisNodeProxy> kids = analysisNode.getKids();
		int numKids = 0;
		for (IAnalysisNodeProxy kidNodeProxy : kids) {
			if (!kidNodeProxy.getTreeNodeMaster().isStrategyExcluded())// count all non-excluded kids.
				numKids++;
		}
		// A decision node gives one output per non-excluded strategy, so 4 branches with 1
		// excluded gives 3. Any other node type counts as a single branch.
		treeParams.setNumKids(treeParams.isDecis() ? numKids : 1);

		// ce
		treeParams.setCE(td.getPreferences().isCE());
		anyDownstreamDecis = !sensitivityLists.getDownstreamDecisionNodes().isEmpty();

		final int outputCount = getNumFinalOutputs();
		// Setup fails when there are no outputs. Threads are capped at the output count, so 8
		// requested threads with 5 outputs gives 5.
		if (outputCount <= 0)
			return false;// no outputs
		if (outputCount < getUserParams().getNumThreads())
			getUserParams().setNumThreads(outputCount);// no more threads than outputs

		ParserBag parser = ParserBagFactory.getParserBag(analysisNode, createCalcRequirements(td), NodeStrings.whatString(NodeStrings.PWhat.pwhat_monteIdentifier));

		// in case we are running from a stored/abstract procedure, add the ident lines, if we have them, to the existing list.
		sensitivityLists.getIdentifiersWithValues().addAll(getUserParams().getIdentifiers());

		AnalysisUtilities.setIdents(sensitivityLists.getIdentifiersWithValues(), parser);

		// The analysis is only stored when it was not started from a stored or abstract procedure
		// and no error is set. Storage failures are logged and do not stop setup.
		if (!params.isFromAbstract() && !this.isError()) {
			try {
				if (this.monteCarlo != null) {
					// The microsimulation parameters are stored first, so their map is ready when
					// the two maps are merged.
					this.monteCarlo.getUserParams().storeNewAnalysis(true);
				}
				params.storeNewAnalysis();

				if (monteCarlo != null) {
					// merge the two maps into one parameters map before creating the stored
					// analysis
					mergeStoredAnalysisMaps(params, monteCarlo.getUserParams());
				}
			} catch (final Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
		return true;
	}

	/**
	 * Sensitivity entries take priority over microsimulation entries with the same key.
	 * ImmutableMap.Builder throws on duplicate keys, so the containsKey filter is what keeps
	 * build() from failing.
	 */
	private static void mergeStoredAnalysisMaps(final SensitivityFullUserParams params, final MonteCarloAnalysisParams getUserParams) {
		ImmutableMap<String, String> sensParams = params.getToStoredAnalysis().getMap();
		ImmutableMap<String, String> montParams = getUserParams.getToStoredAnalysis().getMap();

		// sensitivity entries win over microsimulation entries with the same key
		ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		builder.putAll(sensParams);
		montParams.forEach((key, value) -> {
			if (!sensParams.containsKey(key)) {
				builder.put(key, value);
			} 
		});
		params.getToStoredAnalysis().setMap(builder.build());
		
	}

	/**
	 * Three-way takes precedence over two-way, which takes precedence over one-way. The counts
	 * already include the extra baseline point.
	 */
	public int getNumFinalOutputs() {
		SensitivityBasicUserParams basic = getUserParams().getBasic();
		if (basic.isDo3Way())
			return basic.getNumCalcs3Dim();
		else if (basic.isDo2Way())
			return basic.getNumCalcs2Dim();
		else
			return basic.getNumCalcs1Dim();

	}

	public boolean anyValidResults() {
		// FIXME: act base version doesn't work here yet
		return true;
	}

	@Override
	public void cleanUp() {
		super.cleanUp();

		// super.cleanUp runs on every call. The Markov release and the globals reset run only
		// once, because cleanup can be reached from both the thread ending and a button press.
		if (hasBeenCleanedUp)
			return;// thread returned check and then button pressed.
		MarkovStructuralChecks.doneWithMarkovs(sensitivityLists.getAllMarkovNodes(), sensitivityLists.getDownstreamMarkovNodes());
		// Clears the flag that the run set on the shared tree globals.
		td.getGlobals().downstrDecisUseFirstBranch = false;// get rid of the setting from run.
		hasBeenCleanedUp = true;
	}

	void preGoThread(final CalcRequirements calcReq) {
		// Each thread's trackers are reset before the microsimulation, when one is attached,
		// pre-samples into that thread's requirements.
		calcReq.getTreeGlobalsCachePreCalc().initTrackers();

		if (monteCarlo != null)
			monteCarlo.preSample(calcReq);
	}

	public void preGo() {

		// Base trackers are initialised before the Markov setup. The master's preGo runs before
		// each per-thread requirement is prepared.
		sensitivityMaster.getBaseCalcReq().getTreeGlobalsCachePreCalc().initTrackers();
		MarkovStructuralChecks.initMarkovs(sensitivityMaster.getBaseCalcReq(), analysisNode, sensitivityLists.getAllMarkovNodes(),
				sensitivityLists.getDownstreamMarkovNodes());
		// records whether the document uses global trackers
		td.getGlobals().gDocHasTrackers = sensitivityMaster.getBaseCalcReq().getTreeGlobalsCachePreCalc().initTrackers();
		sensitivityMaster.preGo();
		// now pre go all
		for (final CalcRequirements calcReq : sensitivityMaster.calcReqArray)
			preGoThread(calcReq);

	}

	public void setSensitivityOutput(final SensitivityOutput output) {
		this.sensitivityOutput = output;
		dataProviderParameters.put(SensitivityOutput.PACKAGED_REPORT_KEY, sensitivityOutput);
	}

	public SensitivityOutput getOutput() {
		return this.sensitivityOutput;
	}

	public SensitivityLists getSensitivityLists() {
		return sensitivityLists;
	}

	public SensitivityOutput getSensitivityOutput() {
		return sensitivityOutput;
	}

	public SensitivityTreeParams getTreeParams() {
		return treeParams;
	}

	public SensitivityMaster getAnalysisMaster() {
		return sensitivityMaster;
	}

	public SensitivityFullUserParams getUserParams() {
		return userParams;
	}

	@Override
	public AnalysisNode getAnalysisNode() {
		return analysisNode;
	}

	public ThresholdFinder1D createThresholdFinder(final PrefConst.CEType type) {
		return new ThresholdFinder1D(sensitivityOutput, type);
		
	}

	public ReportParameters getReportParams() {
		return reportParams;
	}

	@Override
	public boolean isMultiThreaded() {
		// Always true, whatever the threaded flag says.
		return true;
	}

	private CalcRequirements getBaseCalcRequirements() {
		// The base requirements are the entry at index numThreads. With 4 threads, that is the
		// fifth array entry.
		return sensitivityMaster.calcReqArray[sensitivityMaster.getNumThreads()];
	}

	void preAnalysis() {
		MonteBasicUserParams monteParams = monteCarlo == null ? null : monteCarlo.getBasicParams();
		PostAnalysis.preAnalysis(getBaseCalcRequirements(), this, monteParams);
	}

	void postAnalysis() {
		final CalcRequirements req = getBaseCalcRequirements();// does not have id to node but still global functs etc for
																// cache.
		req.getTreeGlobalsCacheCurrent().getIdentifierTables().initDistributions();// for the dists
		PostAnalysis.postAnalysis(req, this);
	}

	@Override
	public void setupConsole() {
		consoleSetup.ifPresent(Runnable::run);
	}

	public void setConsoleSetup(Optional<Runnable> consoleSetup) {
		this.consoleSetup = consoleSetup;
	}

}
