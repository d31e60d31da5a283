/*
 * Turns a selected tree node or a stored analysis into a Monte Carlo report input, runs the
 * calculation as a background job, and afterwards stores the results and opens the report. doRun
 * checks the node, then getAnalysisParameters builds the context through getReportDataContext and
 * either reuses the stored report parameters or shows a setup dialog. doJob then wraps the input
 * in a MonteCarloAnalysisJob whose error hooks call back into this action. A completion listener
 * either schedules a save job, which stores data, publishes the database path, writes statistics
 * to dynamic links and opens the report, or clears the path and shows unreported errors.
 * Subclasses pick the setup type, which drives the dialog and the sampling flag.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.google.common.base.Stopwatch;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory.FilePathAdaptor;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.DynamicLinkStatisticsInput;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.preferences.PrefConst.MonteOutputTypes;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloBaseSetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloSamplingSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.DistStats;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Abstract base class for Monte Carlo actions (trials, sampling and VOI).
 */
public abstract class MonteCarloBaseAction
	extends AbstractReportAction {

	/**
	 * Distinguish different monte setup.
	 */
	public enum MonteCarloSetupType {
		/**
		 * Flags per constant are trials, samples and VOI, in that order; MONTE_VOI and
		 * MONTE_VOI_TRIALS carry identical flags, so only the constant itself tells them apart,
		 * and UNDEFINED has all three off.
		 */
		MONTE_TRIALS_ONLY (true, false, false),
		MONTE_SAMPLES_ONLY (false, true, false),
		MONTE_SAMPLES_TRIALS (true, true, false),
		MONTE_VOI (true, true, true),
		MONTE_VOI_TRIALS (true, true, true),
		MONTE_DISTS_ONLY (false, true, false),
		UNDEFINED (false, false, false)
		;
		// this setup on trials
		public boolean doTrials;
		
		// and on distributions
		public boolean doSamples;
		
		// and on VOI
		public boolean doVOI;

		private MonteCarloSetupType(boolean doTrials, boolean doSamples, boolean doVOI) {
			this.doTrials = doTrials;
			this.doSamples = doSamples;
			this.doVOI = doVOI;
		}
	}
	
	/** Report design parameter used in monte sampling report */
	public static final String SAMPLING = "sampling"; //$NON-NLS-1$
	

	public MonteCarloBaseAction(IWorkbenchPage page) {
		super(page);
	}

	@Override
	public String getReportId() {
		// With no tree document and no stored analysis there is no report id.
		return getTreeDocument() == null && getStoredAnalysis() == null ? null : "montecarlo-dashboard"; //$NON-NLS-1$
	}

	@Override
	protected boolean canGetReportDataContext() {
		// Requires a tree node outside any Markov subtree; getReportDataContext applies the same
		// Markov test to the node it resolves.
		TreeNode treeNode = getTreeNode();
		return (treeNode != null && !MarkovStructuralUtil.isOnMarkovSubtree(treeNode));
	}

	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		// A stored analysis takes precedence over the selection; a selection is used only when it
		// holds exactly one element, so empty or multiple selections give null.
		AnalysisParams params = null;
		AnalysisNode node = null;
		TreeDocument treeDocument = getTreeDocument();
		if (getStoredAnalysis() != null) {
			if (treeDocument == null) {
				// When the action has no tree document of its own, the stored analysis supplies
				// it, so a stored run still works without an open tree.
				treeDocument = getStoredAnalysis().getTreeDocument();
			}
			TreeDocumentProxy treeDocumentProxy = TreeDocumentProxy.getAdapter(treeDocument);
			params = new MonteCarloStoredAnalysisParams(getStoredAnalysis(), treeDocumentProxy);
			node = params.getPrimarySelection();
		}
		else if (getStructuredSelection().size() == 1) {
			node = getAnalysisNode();
			if (node != null) {
				params = new SimpleParams(node);
			}
		}
		// Null is returned when no node was resolved or the node lies on a Markov subtree, which
		// makes getAnalysisParameters and doRun stop.
		if (node != null && !MarkovStructuralUtil.isOnMarkovSubtree(node.getTreeNodeMaster())) {			
			return new AnalysisReportEditorInput(params, getReportId(), getModificationStamp());
		}
		
		return null;
	}

	/**
	 * Get analysis parameters - all parameters needed for report disambiguation and format,
	 * including configured in the setup dialog.
	 * @return the report input, or null if there is no context or the setup dialog was cancelled
	 */
	protected AnalysisReportEditorInput getAnalysisParameters() {
		AnalysisReportEditorInput reportDataContext = (AnalysisReportEditorInput)getReportDataContext();
		if (reportDataContext == null) {
			return null;
		}
		
		AnalysisParams contextObject = reportDataContext.getContextObject();
		// Stored-analysis path: the saved report parameters are reused and no dialog is shown; the
		// cast relies on such context objects being MonteCarloStoredAnalysisParams, as built in
		// getReportDataContext.
		if (contextObject.isFromAbstract()) {
			final MonteCarloStoredAnalysisParams monteResultsParams = (MonteCarloStoredAnalysisParams)contextObject;
			ReportParameters reportParameters = monteResultsParams.getReportParameters();
			reportDataContext.setReportParameters(reportParameters);
			MCBaseParameters.putStoredParametersVersion(reportParameters.getDataProviderParameters());
		}
		else {
			// Interactive path: a dialog parented to the active window's shell collects settings,
			// and anything but OK returns null, so doRun exits without running.
			MonteCarloBaseSetupDialog setupDialog = getSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), contextObject.getPrimarySelection());
			if (setupDialog.open() != IDialogConstants.OK_ID) {
				return null;
			}
			LoggingUtil.getLog().debug("{}", reportDataContext.getReportParameters());
			// The dialog's design parameters are appended to the context's own, then the document
			// path is set and the tree preferences are reset before the job reads them.
			reportDataContext.getReportParameters().appendReportDesignParameters(setupDialog.getReportParameters());
			FileDialogs.setDocumentPath(reportDataContext.getReportParameters());
			reportDataContext.resetTreePreferences();
		}
		MonteCarloSetupType setupType = getMonteCarloSetupType();
		// Every setup except trials-only marks the report as a sampling report, for example
		// MONTE_DISTS_ONLY and MONTE_VOI both get SAMPLING set to true.
		if (setupType != MonteCarloSetupType.MONTE_TRIALS_ONLY) {
			reportDataContext.getReportParameters().putReportDesignParameter(SAMPLING, Boolean.TRUE);
		}
		return reportDataContext;
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		// The exclusion check runs before any dialog, and the license check only after the user
		// confirmed the setup.
		AnalysisPreconditions.checkNodeExclusion(getTreeNode());
		AnalysisReportEditorInput analysisParameters = getAnalysisParameters();
		if (analysisParameters == null) {
			return;
		}
		AnalysisUtilities.checkLicense(analysisParameters.getContextObject().getTree().getTreeDocument());
		UsageHelper.setUsed(2);
		doJob(analysisParameters);
	}


	protected void doJob(final AnalysisReportEditorInput reportDataContext) {
		// Identifying variables are evaluated on the input before the job is constructed from it.
		evaluateIdentifyingVars(reportDataContext);
		// The anonymous job routes calculation-error checks back to this action and sets up the
		// calculation console with the job's thread count before writing the title.
		final MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(reportDataContext) {
			@Override
			public IStatus checkCalculationErrors(CalculationErrorData errors) {
				return MonteCarloBaseAction.this.checkCalculationErrors(errors);
			}

			@Override
			protected void setupCalcConsole(int calcThreads) {
				ConsoleCustomizer.setupCalcConsole(Optional.of(calcThreads));
				title();
			} 
		};
		addJobChangeListener(reportDataContext, job);
		if (getStoredAnalysisLink() != null) {
			job.setThread(new Thread());
		}
		job.schedule();
	}

	protected void addJobChangeListener(final AnalysisReportEditorInput reportDataContext,
			final MonteCarloAnalysisJob job) {
		// The stored-analysis link and tree document are captured now, so the done callback works
		// with the values present at scheduling time.
		final IStoredAnalysisRunner.IStoredAnalysisLink sdld = getStoredAnalysisLink();
		final TreeDocument treeDocument = getTreeDocument();
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				StoredAnalysisPrefs.StoredAnalysis analysisInfo = null;
				// The link is updated with the context on every completion, successful or not.
				if (sdld != null) {
					analysisInfo = sdld.getStoredAnalysis();
					sdld.update(null, reportDataContext);
				}
				// Success needs both an OK job result and no error flag on the job; either failing
				// takes the cleanup branch.
				if (event.getResult().isOK() && !job.isError()) {
					final StoredAnalysisPrefs.StoredAnalysis fAnalysisInfo = analysisInfo;
					UIJob openReportJob = new UIJob(Messages.cmd_ReportAction_openEditorJob_name) {
						
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							openReport(reportDataContext);
							job.clear();
							return Status.OK_STATUS;
						}

					};
					// Storing runs in a background user job, and the report is opened by a UI job
					// scheduled only after the store finishes, so the report sees the stored data.
					Job saveJob = new Job("Saving analysis results...") {
						
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							Stopwatch sw = Stopwatch.createStarted();
							job.storeData(monitor, reportDataContext.getReportParameters());
							String path = (String)reportDataContext.getReportParameters().getDataProviderParameters().get("databasePath"); //$NON-NLS-1$
							// Setting the path and calling notifyAll under the analysis object's
							// monitor wakes any thread waiting on that object for the result
							// database path.
							if (path != null && fAnalysisInfo != null) {
								synchronized (fAnalysisInfo) {
									fAnalysisInfo.setDbPath(path);
									fAnalysisInfo.notifyAll();
								}
							}
							
							LoggingUtil.getLog().info("Store data finished: {}", sw.stop());
							writeStatisticsDynamicLinks(reportDataContext, treeDocument);
							// The report opens when there is no stored analysis (an interactive
							// run) or the stored analysis asks for it; otherwise the job's data is
							// cleared here instead of after opening.
							if (fAnalysisInfo == null || fAnalysisInfo.isOpenReport()) {
								openReportJob.schedule();
							}
							else {
								job.clear();
							}
							return Status.OK_STATUS;
						}
					};
					saveJob.setUser(true);
					saveJob.schedule();
				}
				else {
					// On failure an empty path is published and waiters are woken, so they do not
					// wait for a database that was never written.
					if (analysisInfo != null) {
						synchronized (analysisInfo) {
							analysisInfo.setDbPath("");
							analysisInfo.notifyAll();
						}
					}
					// unhandled calculation errors should be shown
					if (job.getErrorData() != null && !job.getErrorData().errorShown()) {
						// Only errors not yet shown are reported, in the UI thread, and the job
						// returns a cancel status afterwards.
						new UIJob(Messages.cmd_ReportAction_errorCancelled) {
							
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								checkCalculationErrors(job.getErrorData());
								return Status.CANCEL_STATUS;
							}
						}.schedule();
					}
				}
			}
		});
	}

	protected void writeStatisticsDynamicLinks(AnalysisReportEditorInput reportDataContext, TreeDocument document) {
		// Each configured link statistic is resolved to a stats block from the temporary database
		// and its chosen value is written to a spreadsheet variable; any exception ends the loop,
		// so later links stay unwritten.
		TreePreferencesCache prefs = reportDataContext.getTreePreferences();
		DynamicLinkPrefs dynamicPrefs = new DynamicLinkPrefs(getTreePreferences(document).getPrefsSet());
		List<DynamicLinkStatisticsInput> statistics = dynamicPrefs.getLinkStatistics();
		
		MonteCarloOutput monteOutput = MonteCarloOutput.getFromReportParameters(reportDataContext.getReportParameters());
		DynamicLinksProvider dynamicLinks;
		try {
			String absolutePath = FilePathAdaptor.toAbsolutePath(dynamicPrefs.getFile(), document);
			dynamicLinks = DynamicLinksProviderFactory.getDynamicLinksProvider(absolutePath, true, document);
			
			MonteCarloBaseDataManager dataManager = monteOutput.getTemporaryDatabase();
			for (DynamicLinkStatisticsInput input : statistics) {
				// For example, strategy 1 maps to index 0.
				int strategyIndex = input.strategy - 1; // 1-based for user, 0-based in code
				String attribute = input.attribute;
				MonteCarloStatsBlock statsBlock = null;
				// For "P3", payoffIndex is 3; the active, cost or effectiveness payoff match
				// first, and only otherwise an extra payoff is used, as 0-based index 2; a
				// non-numeric suffix throws and aborts all remaining links.
				if (attribute.startsWith("P")) { //$NON-NLS-1$
					int payoffIndex = Integer.parseInt(attribute.substring(1));
					// need to map the index of the payoff to the type
					CalcType calcType = TreePreferencesUtils.getCalculationMethod(prefs);
					if (calcType == CalcType.ct_simple && payoffIndex == prefs.activePayoff()) {
						statsBlock = dataManager.getStats(Attributes.EV, MonteOutputTypes.EV, strategyIndex, Attributes.EV.ordinal(), true, false, false);
					}
					else if (calcType == CalcType.ct_costEff && payoffIndex == prefs.costPayoffCE()) {
						statsBlock = dataManager.getStats(Attributes.COST, MonteOutputTypes.EV, strategyIndex, Attributes.COST.ordinal(), true, false, false);
					}
					else if (calcType == CalcType.ct_costEff && payoffIndex == prefs.effectivenessPayoffCE()) {
						statsBlock = dataManager.getStats(Attributes.EFF, MonteOutputTypes.EV, strategyIndex, Attributes.EFF.ordinal(), true, false, false);
					}
					else if (TreePreferencesUtils.calculateExtraPayoffs(prefs) && payoffIndex <= monteOutput.getExtraPayoffsCt()) {
						statsBlock = dataManager.getStats(Attributes.ATTRIBUTE, MonteOutputTypes.EXTRAPAY, strategyIndex, payoffIndex - 1, true, false, false);
					}
				}
				else if (attribute.startsWith("T")) { //$NON-NLS-1$
					// The tracker name is compared case-insensitively with the display names, and
					// its position becomes the attribute index; the first match wins and no match
					// leaves the block null.
					String trackerName = attribute.substring(1);
					int attrIndex = 0;
					for (String nameDisplay : monteOutput.getMonteLists().getTrackerNamesDisplay()) {
						if (nameDisplay.equalsIgnoreCase(trackerName)) {
							statsBlock = dataManager.getStats(Attributes.TRACKER, MonteOutputTypes.TRACKER, strategyIndex, attrIndex, true, false, false);
							break;
						}
						attrIndex++;
					}
				}
				else if (attribute.startsWith("D")) { //$NON-NLS-1$
					// For "D2" the distribution index passed is 1, given where the other branches
					// pass the strategy, through a six-argument overload.
					int distIndex = Integer.parseInt(attribute.substring(1));
					if (distIndex <= monteOutput.getDistCt()) {
						statsBlock = dataManager.getStats(Attributes.DIST, MonteOutputTypes.DIST, distIndex - 1, 0, true, false);
					}
				}
				// Unrecognised prefixes or unmatched payoffs, trackers and distributions write
				// nothing.
				if (statsBlock == null) {
					continue;
				}
				double statistic = 0.0;
				DistStats stats = statsBlock.getStats();
				// Codes 0 to 13 select a statistic; any other code leaves 0.0, which is still
				// written to the cell.
				switch (input.statistic) {
					case 0:
						statistic = stats.getMean();
						break;
					case 1:
						statistic = stats.getSd();
						break;
					case 2:
						statistic = stats.getLowVal();
						break;
					case 3:
						statistic = stats.getConf025();
						break;
					case 4:
						statistic = stats.getConf0x();
						break;
					case 5:
						statistic = stats.getMedian();
						break;
					case 6:
						statistic = stats.getConf9x();
						break;
					case 7:
						statistic = stats.getConf975();
						break;
					case 8:
						statistic = stats.getHighVal();
						break;
					case 9:
						statistic = stats.getSum();
						break;
					case 10:
						statistic = stats.getSize();
						break;
					case 11:
						statistic = stats.getVariance();
						break;
					case 12:
						// Codes 12 and 13 give variance over sample size and its square root, for
						// example variance 4 and size 100 give 0.04 and 0.2; a size of zero yields
						// an infinite or NaN value in double arithmetic.
						statistic = stats.getVariance() / stats.getSize();
						break;
					case 13:
						statistic = Math.sqrt(stats.getVariance() / stats.getSize());
						break;
				}
				dynamicLinks.setCellValue(input.getExcelVariable(), statistic);
			}
			MonteCarloStats.getDistributionSamplerEVs(monteOutput.getDataManager());
		}
		catch (Exception e) {
			// Failures are only logged, so the save job still goes on to open or clear the report.
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Subclasses decide the setup type, which selects the dialog contents and whether SAMPLING is
	 * set.
	 */
	protected abstract MonteCarloSetupType getMonteCarloSetupType();

	/**
	 * Get setup dialog shown before calculations.
	 * @return default implementation - sampling setup dialog. 
	 */
	protected MonteCarloBaseSetupDialog getSetupDialog(Shell shell, AnalysisNode primarySelection) {
		// The default dialog receives this action's setup type, its sampling defaults and the
		// primary selection.
		return new MonteCarloSamplingSetupDialog(shell, getMonteCarloSetupType(), false, null, getSamplingParameters(), primarySelection);
	}

	/**
	 * Defaults parameters used in {@link #getSetupDialog(Shell, AnalysisNode)} in sampling setup dialog.
	 */
	protected MCSamplingParameters getSamplingParameters() {
		// A fresh parameters object is made on every call; subclasses override this to preset
		// other defaults.
		return new MCSamplingParameters();
	}

	@Override
	protected Optional<String> getDisabledTooltip() {
		// The parent's tooltip wins; the Markov message appears only when the parent gives none,
		// matching the Markov-subtree test in canGetReportDataContext.
		return super.getDisabledTooltip().or(() -> Optional.of("Disabled on Markov subtree"));
	}
}
