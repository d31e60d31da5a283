/*
 * Runs one stored analysis on the active tree diagram document. The analysis is named by the
 * command's storedAnalysisName parameter and looked up among the stored analyses of the document's
 * active preference set. An unknown name raises ExecutionException. If the runner already has
 * analyses in its chain, the user is asked, and a yes answer ends the command without running
 * anything. Otherwise the analysis is bound to the document and run either as a sequence script on
 * a new thread or directly through an analysis link.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.impl.ScriptEngine;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunner;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sequences.SequenceFilter;
import com.dradalia.treeagepro.ui.reports.sequences.StoredAnalysisRunnerUI;

import java.util.ArrayList;

import javax.script.ScriptException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class RunStoredAnalysesHandler extends AbstractHandler {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A missing parameter is null, which equals no name, so the lookup then ends in the
		// not-found exception.
		String storedAnalysisName = event.getParameter("storedAnalysisName");

		// Assumes an active tree diagram document; it is dereferenced below without a null check.
		TreeDocument treeDocument = EditorsUtil.getActiveTreeDiagramDocument();

		final StoredAnalysisRunner runner = StoredAnalysisRunnerUI.get(treeDocument, getShell());

		final StoredAnalysisPrefs storedAnalyses = new StoredAnalysisPrefs(treeDocument.getActivePreferencesSet());
		StoredAnalysisPrefs.StoredAnalysis analysisToName = null;
		// Double cast through the raw ArrayList to get typed elements. The first analysis with a
		// matching name wins; later duplicates are ignored.
		for (final StoredAnalysisPrefs.StoredAnalysis analysis : (ArrayList<StoredAnalysisPrefs.StoredAnalysis>) (ArrayList) storedAnalyses
				.getItems()) {
			if (analysis.getName().equals(storedAnalysisName)) {
				analysisToName = analysis;
				break;
			}
		}
		final StoredAnalysisPrefs.StoredAnalysis analysis = analysisToName;
		if (analysis == null) {
			throw new ExecutionException("Stored analysis not found: " + storedAnalysisName);
		}

		// Assumes the runner is a StoredAnalysisRunnerUI so its shell can parent the question.
		if (runner.getAnalysisChain().size() > 0) {
			if (MessageDialog.openQuestion(((StoredAnalysisRunnerUI) runner).getShell(),
					Messages.dlg_StoredAnalysisPage_RunningAnalysis,
					Messages.dlg_StoredAnalysisPage_WaitUntilRunningAnalysis)) {
				return null;
			}
		}

		// Bound before either branch, so both the sequence script and the direct link see the
		// document.
		analysis.setTreeDocument(treeDocument);

		// Sequences are turned into a script by SequenceFilter and evaluated on a thread of their
		// own, where a script error is only logged: each analysis of the script waits for its
		// analysis link, which runs on the display thread. Other analyses run at once through an
		// analysis link.
		if (analysis.isSequence()) {
			final SequenceFilter filter = new SequenceFilter(storedAnalyses);
			// in must be fed the sequence content before out is read, or there is no script to
			// return.
			filter.in(analysis.getContent());
			final String script = filter.out();

			new Thread(new Runnable() {

				public void run() {
					try {
						// The engine is built on the new thread with all stored analyses, so the
						// script can refer to other analyses by name.
						ScriptEngine se = new ScriptEngine(storedAnalyses, runner);
						se.eval(script);
					}
					catch (ScriptException e) {
						// The command has already returned null, so a failed script is only
						// visible in the log.
						LoggingUtil.getLog().error("", e);
					}

				}
			}, "Sequence analysis").start();

		}
		else {
			// A direct run happens on the caller's thread before execute returns.
			runner.createAnalysisLink(analysis).run();
		}

		return null;
	}

	/**
	 * Assumes an active page with an active part; the shell parents the runner's dialogs.
	 */
	private Shell getShell() {
		return EditorsUtil.getActivePage().getActivePart().getSite().getShell();
	}

}
