/*
 * Report action that runs a Markov cohort analysis as a background job and opens the cohort
 * dashboard report when the job finishes. getAnalysisParams builds SimpleParams from a stored
 * analysis or from one selected node, and getReportDataContext wraps them in an
 * AnalysisReportEditorInput. doRun prepares the report parameters, schedules a
 * MarkovCohortAnalysisJob and attaches a listener that saves the results and then opens the
 * report. A non-empty map passed to setParams skips the EV check and supplies answers the options
 * dialog would otherwise ask for.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.analysis.reports.util.SensitivityLists;
import com.google.common.base.Stopwatch;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.report.dialogs.MarkovQuickParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

public class ReportMarkovCohortDBAction extends AbstractReportAction {
	
	/**
	 * Node types isMarkovAvailable accepts for a selected non-Markov node and for each of its
	 * direct children.
	 */
	private static final List<NodeType> ALLOWED_NODE_TYPES = List.of(NodeType.MARKOV_NODE, NodeType.CHANCE_NODE, NodeType.LABEL_NODE);
	/**
	 * Empty means an interactive run. It starts as an immutable empty map, and setParams replaces
	 * the reference.
	 */
	private Map<String, Object> silentParams = Map.of();
	/**
	 * The node lists of the last analysed selection, kept here by CloneMarkovParams.
	 */
	private SensitivityLists lists;
	
	public ReportMarkovCohortDBAction(IWorkbenchPage page) {
		super(page);
		setText("Markov Cohort");
	}

	public ReportMarkovCohortDBAction(IWorkbenchPart part) {
		super(part);
	}

	public SensitivityLists getLists() {
		return lists;
	}

	public void setLists(SensitivityLists lists) {
		this.lists = lists;
	}

	public ReportMarkovCohortDBAction setParams(Map<String, Object> silentParams) {
		this.silentParams = silentParams;
		return this;
	}
	
	/**
	 * extendedReport is true only for a MarkovAnalysisNode; wccEnabled follows the tree
	 * preferences' WCC setting.
	 */
	private void configureReportParameters(ReportParameters reportParams, AnalysisNode node) {
		reportParams.getReportDesignParameters().put("extendedReport", node instanceof MarkovAnalysisNode);
		reportParams.getReportDesignParameters().put("wccEnabled", getTreePreferences(getTreeDocument()).isWCCMethod());
	}

	@Override
	protected boolean canGetReportDataContext() {
		// Enabled only when exactly one item is selected and its tree node passes
		// isMarkovAvailable.
		if (getStructuredSelection().size() == 1) {
			TreeNode nodes = getTreeNode();
			return nodes == null ? false : isMarkovAvailable(nodes);
		}
		return false;
	}

	@Override
	protected AnalysisReportEditorInput getReportDataContext() {
		AnalysisParams selection = getAnalysisParams();
		AnalysisReportEditorInput editorInput = null;
		// Returns null when no params could be built, or when the primary selection's node fails
		// isMarkovAvailable; the latter check applies to stored analyses as well.
		if (selection != null && isMarkovAvailable(selection.getPrimarySelection().getTreeNodeMaster())) {
			editorInput = new AnalysisReportEditorInput(selection, getReportId(), getModificationStamp());
		}
		return editorInput;
	}

	private static boolean isMarkovAvailable(TreeNode node) {
		if (node.getNodeType() == NodeType.MARKOV_NODE) {
			// Markov node itself is selected.
			return true;
		}
		// For a non-Markov node, the node and every direct child must be a Markov, chance or label
		// node. For example, a chance node with a Markov child and a label child passes, while a
		// single child of any other type makes it fail. A node with no children passes once its
		// own type is allowed.
		if (!ALLOWED_NODE_TYPES.contains(node.getNodeType()))
			return false;

		for (final TreeNode child : node.getChildren()) {
			if (!ALLOWED_NODE_TYPES.contains(child.getNodeType()))
				return false;
		}
		return true;
	}

	private AnalysisParams getAnalysisParams() {
		SimpleParams analysisParams = null;
		// A stored analysis takes precedence over the selection. Without one, selecting more than
		// one item leaves the result null.
		if (getStoredAnalysis() != null) {
			TreeDocument treeDocument = getTreeDocument();
			if (treeDocument == null) {
				//treeDocument might be closed
				treeDocument = getStoredAnalysis().getTreeDocument();
			}
			TreeDocumentProxy adapter = TreeDocumentProxy.getAdapter(treeDocument);
			analysisParams = new SimpleParams(getStoredAnalysis(), adapter);
		} else {
			if (getStructuredSelection().size() == 1) {
				//Simple selection.
				AnalysisPreconditions.checkNodeExclusion(getTreeNode());
				AnalysisNode analysisNode = getAnalysisNode();
				// The subtype is MARKOV_EXTENDED for a MarkovAnalysisNode and MARKOV for any other
				// node.
				analysisParams = new SimpleParams(
						analysisNode, 
						analysisNode instanceof MarkovAnalysisNode ? StoredAnalysisPrefs.AnalysisSubtype.MARKOV_EXTENDED : StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
			}
		}
		
		return analysisParams;
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		// The EV precondition is checked only for interactive runs; a run with preset silent
		// parameters skips it.
		if (silentParams.isEmpty() && !AnalysisPreconditions.verifyEV(getTreeDocument())) {
			return;
		}

		AnalysisReportEditorInput editorInput = getReportDataContext();
		if (editorInput == null)
			return;


		AnalysisParams analysisParams = editorInput.getContextObject();
		
		AnalysisUtilities.checkLicense(analysisParams.getTree().getTreeDocument());

		// When isFromAbstract is true, the stored options become the data provider parameters and
		// no dialog is involved; otherwise setReportParameters prepares them.
		if (analysisParams.isFromAbstract()) {
			ReportParameters reportParams = new ReportParameters();
			reportParams.setDataProviderParameters(analysisParams.getOptions());
			editorInput.setReportParameters(reportParams);
			
			configureReportParameters(reportParams, analysisParams.getPrimarySelection());
		} else if (!setReportParameters(editorInput)) {
			// A cancelled options dialog stops the run.
			return;
		}

		FileDialogs.setDocumentPath(editorInput.getReportParameters());

		// The anonymous subclass sends calculation-error checks back to this action and sets up
		// the calculation console with the job's thread count.
		MarkovCohortAnalysisJob markovJob = new MarkovCohortAnalysisJob(editorInput) {
			@Override
			public IStatus checkCalculationErrors(CalculationErrorData errorData) {
				return ReportMarkovCohortDBAction.this.checkCalculationErrors(errorData);
			}

			@Override
			protected void setupCalcConsole(int nThreads) {
				ConsoleCustomizer.setupCalcConsole(Optional.of(nThreads));
			}
		};

		// The listener is added before scheduling so the job's done notification cannot be missed.
		addJobChangeListener(editorInput, markovJob);

		markovJob.schedule();
	}

	private void addJobChangeListener(AnalysisReportEditorInput editorInput, MarkovCohortAnalysisJob markovJob) {
		// The stored-analysis link is read once, when the job is set up, and the done callback
		// reuses that value.
		IStoredAnalysisRunner.IStoredAnalysisLink storedAnalysisLink = getStoredAnalysisLink();
		markovJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Success needs an OK job result and no error flagged by the job; anything else,
				// including cancellation, goes to the error branch.
				if (event.getResult().isOK() && !markovJob.isError()) {
					// Without a stored-analysis link the report always opens; with one, the stored
					// analysis's isOpenReport setting decides.
					boolean openReport = storedAnalysisLink == null || storedAnalysisLink.getStoredAnalysis().isOpenReport();
					
					if (storedAnalysisLink != null) {
						storedAnalysisLink.update(null, editorInput);
					}
					
					// Opening an editor needs the UI thread, and done is not guaranteed to run
					// there, so the open is wrapped in a UIJob.
					UIJob openJob = new UIJob(Messages.cmd_ReportAction_openEditorJob_name) {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							openReport(editorInput);
							return Status.OK_STATUS;
						}
					};

					// Results are stored in the background; the report is opened afterwards.
					Job saveAnalysisJob = Job.create("Saving analysis results...", monitor -> {
						LoggingUtil.getLog().info("Saving analysis results...");
						Stopwatch stopwatch = Stopwatch.createStarted();
						// storeData finishes before openJob is scheduled, so the report opens only
						// after the results are saved; when openReport is false, nothing is
						// opened.
						markovJob.storeData(monitor, editorInput.getReportParameters());
						LoggingUtil.getLog().info("Store data finished: {}", stopwatch.stop());
						if (openReport) {
							monitor.subTask("Saving finished. Opening report...");
							openJob.schedule();
						}
					});
					saveAnalysisJob.setUser(true);
					saveAnalysisJob.schedule();
				} else {
					// Error reporting moves to the UI thread, and this job ends with a cancel
					// status.
					new UIJob(Messages.cmd_ReportAction_errorCancelled) {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							checkCalculationErrors(markovJob.getErrorData());
							return Status.CANCEL_STATUS;
						}
					}.schedule();
				}
			}
		});
	}

	@Override
	protected boolean setReportParameters(IReportContextEditorInput<?> editorInput) {
		// An input without parameters gets an empty ReportParameters so the design parameters set
		// below have somewhere to go.
		if (editorInput.getReportParameters() == null) {
			editorInput.setReportParameters(new ReportParameters());
		}

		// The code assumes the context object is SimpleParams, as built by getAnalysisParams, and
		// uses the first selected analysis node.
		SimpleParams analysisParams = (SimpleParams) editorInput.getContextObject();
		var firstNode = analysisParams.getSelection().get(0);
        AnalysisNode analysisNode = firstNode;

		configureReportParameters(editorInput.getReportParameters(), analysisNode);

        // The collapseTemps choice applies only to a MarkovAnalysisNode with at least one tunnel.
        // A silent value is copied as given; otherwise the quick dialog asks. Cancelling that
        // dialog adds nothing, and the method still returns true.
        if (analysisNode instanceof MarkovAnalysisNode && ((MarkovAnalysisNode) analysisNode).getTotalTunnels() > 0) {
			
			String key = "collapseTemps";
			if (silentParams.containsKey(key)) {
				Object object = silentParams.get(key);
				editorInput.getReportParameters().getReportDesignParameters().put(key, object);
			} else {
				MarkovQuickParametersDialog markovParamsDialog = new MarkovQuickParametersDialog();
				if (markovParamsDialog.open() == Dialog.OK) {
					Map<String, Object> reportDesignParameters = markovParamsDialog.getReportParameters().getReportDesignParameters();
					editorInput.getReportParameters().getReportDesignParameters().putAll(reportDesignParameters);
				}
			}
		}

		return true;
	}

	@Override
	public String getReportId(){
        // The dashboard id is returned only while a tree document is available; without one the id
        // is empty.
        return getTreeDocument() != null ? "markov-cohort-dashboard" : "";
    }

	@Override
	protected String getEnabledTooltip() {
		return "Run Markov Cohort Analysis";
	}

	@Override
	protected Optional<String> getDisabledTooltip() {
		return super.getDisabledTooltip()
			.or(() -> Optional.of("Enabled only on Markov trees"));
	}
}
