/*
 * Plugs the UI runner into the StoredAnalysisRunnerProvider interface by returning the
 * StoredAnalysisRunnerUI that StoredAnalysisRunnerUI.get keeps for each tree document.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunner;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunnerProvider;

public final class StoredAnalysisRunnerProviderUI implements StoredAnalysisRunnerProvider
{
	@Override
	public StoredAnalysisRunner getStoredAnalysisRunner(final TreeDocument treeDocument)
	{
		return StoredAnalysisRunnerUI.get(treeDocument);
	}
}
