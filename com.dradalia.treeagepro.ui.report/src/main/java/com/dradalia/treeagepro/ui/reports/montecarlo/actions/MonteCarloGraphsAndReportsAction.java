/*
 * Menu action labelled Graphs and Reports that opens the global trackers graphs and reports dialog
 * for a Monte Carlo run.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.GlobalTrackersGraphsAndReportsDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloGraphsAndReportsAction extends Action 
{
	/**
	 * The strategy node info, keyed by integer, and the tracker names are handed to the dialog as
	 * given; nothing here checks them.
	 */
	private final Map<Integer, NodeInfo> strategies;
	private final List<String> globalTrackers;
	private final IWorkbenchPage page;
	private final IReportContextEditorInput<AnalysisParams> editorInput;
	
	public MonteCarloGraphsAndReportsAction(IWorkbenchPage page, Map<Integer, NodeInfo> strategies, List<String> globalTrackers, IReportContextEditorInput<AnalysisParams> editorInput)
	{
		super("Graphs and Reports");
		
		this.strategies = strategies;
		this.globalTrackers = globalTrackers;
		this.page = page;
		this.editorInput = editorInput;
	}
	
	@Override
	public void run() {
		
		// Each run opens a fresh dialog built from the stored fields.
		new GlobalTrackersGraphsAndReportsDialog(strategies, globalTrackers, page, editorInput).open();
	}

}
