/*
 * Runs one stored analysis by mapping its type to a UI action that reports on the tree document.
 * run picks the action, gives it this link, runs it, and for some types then calls updateLink. For
 * simple analyses whose subtype has no matching action, the result is computed directly and shown
 * through the owning StoredAnalysisRunnerUI.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.util.StoredAnalysisLink;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayExpectedValueAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayOverUnderProbabilities;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayPathProbabilityAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayPayoffRangeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayStandardDeviationAction;
import com.dradalia.treeagepro.ui.report.actions.ReportCostEffectJSGraphAction;
import com.dradalia.treeagepro.ui.report.actions.ReportMarkovCohortDBAction;
import com.dradalia.treeagepro.ui.report.actions.ReportProbDistHistAction;
import com.dradalia.treeagepro.ui.report.actions.ReportRankingsAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloSamplingAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityThreeWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityTwoWayJSReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.TornadoChartReportAction;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class StoredAnalysisLinkUI extends StoredAnalysisLink
{
	public StoredAnalysisLinkUI(StoredAnalysisRunnerUI storedAnalysisRunner, StoredAnalysisPrefs.StoredAnalysis storedAnalysis)
	{
		super(storedAnalysisRunner, storedAnalysis);
	}

	@Override
	public void run()
	{
		storedAnalysis.setTreeDocument(getTreeDocument());
		TreeDocumentProxy document = TreeDocumentProxy.getAdapter(getTreeDocument());
		// Only the ASIMPLE branch sets a new selection, so clearing it stops a previous run's
		// selection from carrying over into other types.
		selection = null;
		IStoredAnalysisRunner.IStoredAnalysisAction action = null;
		// Sensitivity, Monte Carlo, tornado, rankings and Markov actions clear this, so updateLink
		// follows the run only for the other actions.
		boolean needUpdate = true;
		// The active workbench window is null off the UI thread; the runner's getJob runs links
		// inside a UIJob.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Types not listed in the switch leave action null, so run does nothing for them.
		switch (storedAnalysis.getType())
		{
			case AOVERUNDER:
				action = new DisplayOverUnderProbabilities(activePage);
				break;
			case APROBDIST:
				action = new ReportProbDistHistAction(activePage);
				break;
			case ASENS:
			// Micro variants share the action of their plain counterpart.
			case ASENSMICRO:
				action = new SensitivityOneWayReportAction(activePage);
				needUpdate = false;
				break;
			case ASENS2WAY:
			case ASENSMICRO2WAY:
				action = new SensitivityTwoWayJSReportAction(activePage);
				needUpdate = false;
				break;
			case ASENS3WAY:
			case ASENSMICRO3WAY:
				action = new SensitivityThreeWayReportAction(activePage);
				needUpdate = false;
				break;
			case AMONTENEW:
				action = new MonteCarloSamplingAction(activePage);
				needUpdate = false;
				break;
			// Threshold analysis reuses the one-way sensitivity action but, unlike ASENS, keeps
			// needUpdate true.
			case ATHRESH:
				action = new SensitivityOneWayReportAction(activePage);
				break;
			case ATORNADO:
			case ATORNADOMICRO:
				action = new TornadoChartReportAction(activePage);
				needUpdate = false;
				break;
			case ASIMPLE:
				// SimpleParams reads the subtype and the selected nodes from the stored analysis
				// and the document.
				SimpleParams params = new SimpleParams(storedAnalysis, document);
				StoredAnalysisPrefs.AnalysisSubtype subType = params.getAnalysisSubtype();
				selection = params.getSelection();
				if (subType == StoredAnalysisPrefs.AnalysisSubtype.COST_EFF)
					action = new ReportCostEffectJSGraphAction(activePage);
				else if (subType == StoredAnalysisPrefs.AnalysisSubtype.EV)
					action = new DisplayExpectedValueAction(activePage);
				else if (subType == StoredAnalysisPrefs.AnalysisSubtype.STD_DEV)
					action = new DisplayStandardDeviationAction(activePage);
				else if (subType == StoredAnalysisPrefs.AnalysisSubtype.RANGE)
					action = new DisplayPayoffRangeAction(activePage);
				else if (subType == StoredAnalysisPrefs.AnalysisSubtype.PATH_PROB)
					action = new DisplayPathProbabilityAction(activePage);
				else if (subType == StoredAnalysisPrefs.AnalysisSubtype.RANKINGS)
				{
					action = new ReportRankingsAction(activePage);
					needUpdate = false;
				}
				else if (subType == StoredAnalysisPrefs.AnalysisSubtype.MARKOV
						|| subType == StoredAnalysisPrefs.AnalysisSubtype.MARKOV_EXTENDED)
				{
					action = new ReportMarkovCohortDBAction(activePage);
					needUpdate = false;
				}
				else
				{
					((StoredAnalysisRunnerUI) storedAnalysisRunner).displaySimpleResult(params.run(),
							((StoredAnalysisRunnerUI) storedAnalysisRunner)
									.getExpectedValueResult(params
											.getSelection().get(0)));
					// The fallback above shows params.run() with the expected value text of the
					// first selected node, so it needs a non-empty selection; returning skips the
					// action block.
					return;
				}
		}

		if (action != null)
		{
			// Set before run so the action has this link while it runs.
			action.setStoredAnalysisLink(this);
			action.run();
			if (needUpdate)
				action.updateLink();
		}
	}
}
