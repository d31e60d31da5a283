/*
 * Base for analyses: an Observable that carries per-run error data, an optional progress monitor
 * and a threading flag fixed at construction. Subclasses supply the analysis node. Every
 * createCalcRequirements and createDummyCalcRequirements overload passes this analysis to
 * AnalysisRequirementsBuilder, which builds the CalcRequirements that calculations read caches,
 * prefs, distributions and debug state from. prepareGC, cleanUp, setupConsole and
 * updateReportParameters do nothing here and are left for subclasses to override.
 */
package com.dradalia.treeagepro.analysis;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.requirements.AnalysisRequirementsBuilder;
import com.dradalia.treeagepro.analysis.requirements.IAnalysisRequirements;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.identifiers.TreeDistributionSamplerTable;
import com.dradalia.treeagepro.preferences.DebuggingState;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

abstract public class AnalysisBase extends Observable {

	/**
	 * Fixed at construction; the no-argument constructor sets it to true.
	 */
	private final boolean prepareCalcThreading;

	/**
	 * Starts as a fresh CalculationErrorData, but setErrorData can replace it with any object,
	 * including null, which isError tolerates.
	 */
	private CalculationErrorData				errorData;
	private IProgressMonitor					monitor;

	/**
	 * Returns an analysis whose concrete type comes from AnalysisRequirementsBuilder, for callers
	 * that need an AnalysisBase but have no real analysis.
	 */
	public static AnalysisBase createDummyAnalysis() {
		return new AnalysisRequirementsBuilder.DummyAnalysis();
	}

	/**
	 * Empty by default; nothing in this class reads it.
	 */
	protected Optional<Runnable> consoleSetup = Optional.empty();

	protected AnalysisBase() {
		this(true);
	}

	protected AnalysisBase(boolean prepareCalcThreading) {
		super();
		this.prepareCalcThreading = prepareCalcThreading;
		this.errorData = new CalculationErrorData();
	}

	@Override
	public synchronized void addObserver(Observer newObserver) {
		super.addObserver(newObserver);
	}

	public void prepareGC() {
	}

	public CalculationErrorData getErrorData() {
		return errorData;
	}

	/**
	 * True only when error data is set and reports an error; a null errorData counts as no error.
	 */
	public boolean isError() {
		if (getErrorData() != null && getErrorData().isError()) {
			return true;
		}
		return false;
	}

	protected void updateReportParameters(ReportParameters info) {
	}

	public void cleanUp() {
	}

	public void setErrorData(CalculationErrorData errorData) {
		this.errorData = errorData;
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public IProgressMonitor getMonitor() {
		return monitor;
	}

	abstract public AnalysisNode getAnalysisNode();

	public CalcRequirements createCalcRequirements(TreePreferencesCalcReqData.ExpValType expValType,
			ThreadLocalData threadDependentData, CalcRequirements caller, boolean doDeepCopiedPrefs) {
		return AnalysisRequirementsBuilder.createCalcRequirements(this, expValType, threadDependentData, caller,
				doDeepCopiedPrefs);
	}

	public CalcRequirements createCalcRequirements(TreeDocumentProxy treeDocument) {
		return AnalysisRequirementsBuilder.createCalcRequirements(this, treeDocument);
	}

	public CalcRequirements createCalcRequirements(TreeDocumentProxy treeDocument, AnalysisNode analysisNode) {
		return AnalysisRequirementsBuilder.createCalcRequirements(this, treeDocument, analysisNode);
	}

	/**
	 * Passes a null analysis node to the builder; the overload that takes an AnalysisNode passes
	 * that node instead.
	 */
	public CalcRequirements createDummyCalcRequirements(TreeDocumentProxy treeDocument) {
		return AnalysisRequirementsBuilder.createDummyCalcRequirements(this, treeDocument, null);
	}

	/**
	 * Same as the single-argument overload, but also forwards a trial number to the builder.
	 */
	public CalcRequirements createDummyCalcRequirements(TreeDocumentProxy treeDocument, int trial) {
		return AnalysisRequirementsBuilder.createDummyCalcRequirements(this, treeDocument, null, trial);
	}

	public CalcRequirements createDummyCalcRequirements(TreeDocumentProxy treeDocument, AnalysisNode analysisNode) {
		return AnalysisRequirementsBuilder.createDummyCalcRequirements(this, treeDocument, analysisNode);
	}

	public boolean getPrepareCalcThreading() {
		return prepareCalcThreading;
	}

	/**
	 * Always false in this base class.
	 */
	public boolean isMultiThreaded() {
		return false;
	}

	public void setupConsole() {
	}


	/**
	 * Per-run requirements contract: current and pre-calc global caches, error reporting in
	 * several forms (key only, with a node, node proxy or node list, or a whole error object),
	 * analysis prefs, distribution samplers, and debug checks keyed by trial, sample, VOI trial or
	 * node serial.
	 */
	public interface CalcRequirements extends IAnalysisRequirements {

		/**
		 * Two fixed tolerances, 1e-12 and 1e-20, visible to every implementing class.
		 */
		static final double markovProbSlush 		= 1e-12;
		static final double veryCloseZero 			= 1e-20;

		public TreeGlobalsCache getTreeGlobalsCacheCurrent();

		public TreeGlobalsCache getTreeGlobalsCachePreCalc();

		public CalculationErrorData getErrorData();

		public boolean isError();

		public void setError(String keyForValue);

		public void setError(CalculationErrorData data);

		public void setError(String keyForValue, TreeNode node);

		public void setError(String keyForValue, IAnalysisNodeProxy nodeProxy);

		public void setError(String keyForValue, List<TreeNode> nodeList);

		public TreePreferencesAnalyze getPrefs();

		public TreeDistributionSamplerTable getTreeDistributions();

		public void setLinkCaches(boolean isMultiThreaded);

		public boolean isMultiThreaded();

		public boolean isDebugTrialValid(int debugTrial);

		public boolean isSelectedDebug();

		public boolean isGlobalDebug();

		public boolean isDebugSampleValid(int trialNumber);

		@Deprecated
		public boolean isOutputParsingToDebug();

		@Override
		public DebuggingState getDebuggingState();

		@Override
		public void setDebuggingState(DebuggingState state);

		public boolean isDebugVoiSampleValid(int voiTrial);

		public boolean isDebugStageValid(int nodeSerial);

	}

}
