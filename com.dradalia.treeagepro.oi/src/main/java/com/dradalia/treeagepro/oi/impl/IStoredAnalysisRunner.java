/*
 * Defines a runner that builds links from stored analyses, runs them and keeps the chain of
 * pending links. Each link can report its node, its document and its saved RPTX output. Actions
 * bind to a link, and getJob exposes an Eclipse Job for a link.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Queue;

import org.eclipse.core.runtime.jobs.Job;

/**
 * @exclude
 */
public interface IStoredAnalysisRunner {

	public void run(IStoredAnalysisLink link);

	public boolean analysisChainContains(IStoredAnalysisLink link);

	public IStoredAnalysisLink createAnalysisLink(StoredAnalysisPrefs.StoredAnalysis stored);

	public Queue<IStoredAnalysisLink> getAnalysisChain();

	/**
	 * ScriptEngine.shutdown delegates here.
	 */
	public void shutdown();

	public TreeDocument getTreeDocument();

	public Job getJob(IStoredAnalysisLink link);

	public interface IStoredAnalysisAction {

		public void setStoredAnalysisLink(IStoredAnalysisLink link);

		public StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis();

		public IStoredAnalysisLink getStoredAnalysisLink();

		public void updateLink();

		public void run();
	}

	/**
	 * ScriptEngine.runAndWait creates a link with createAnalysisLink and passes it to run.
	 */
	public interface IStoredAnalysisLink {

		public StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis();

		public void run();

		public TreeNode getSelectionNode();

		public TreeDocument getTreeDocument();

		public void update(Object node, Object stratum);

		public void saveRPTX(String file);
	}
}
