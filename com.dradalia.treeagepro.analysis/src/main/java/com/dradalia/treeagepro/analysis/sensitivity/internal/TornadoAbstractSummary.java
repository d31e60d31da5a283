/*
 * Builds a short plain-text summary of a stored tornado analysis by reading the stored data
 * strings in a fixed order. The four-argument constructor records version flags, positions an
 * iterator on the data and calls fill(), which reads the node path, the variable count and up to
 * three range entries. The two-argument constructor reads a layout that starts directly with the
 * count. Both end by passing the text to setSummary.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.oi.impl.StoredAnalysisPrefs;

import java.util.Iterator;
import java.util.List;

public class TornadoAbstractSummary extends AbstractSummary
	{
	private static final String sh_mcaTitle = "Tornado Analysis "; //$NON-NLS-1$
	private static final String sh_mcaT2 = "at "; //$NON-NLS-1$
	private static final String sh_tornTitle = "Tornado Diagram"; //$NON-NLS-1$
	private static final String sh_tornRange = "Range for Variable: "; //$NON-NLS-1$
	private static final String sh_tornLow = "&Low:"; //$NON-NLS-1$
	private static final String sh_tornHigh = "H&igh:"; //$NON-NLS-1$
	private static final String sh_tornGrpTitl = "Bar Name"; //$NON-NLS-1$
	/**
	 * Collects the text written by fill(); the constructor then copies it into the summary.
	 */
	StringBuffer summaryBuffer = new StringBuffer();
	/**
	 * Cursor into the stored data that fill() advances, so each read must match the stored layout.
	 */
	Iterator<String> summaryIterator;
	List<String> parameterDescriptions;

	private boolean isDetailed;
	private Object isPost3b2;
	private Object isPost35b5;
	private Object isPost50b9;
	private Object isPost509;

	public TornadoAbstractSummary(StoredAnalysisPrefs.StoredAnalysis storedAnalysis, TreeDocumentProxy treeDoc, boolean detailedReport, List<String> parameterDescriptions) {
		super(storedAnalysis, treeDoc);
		isDetailed  = detailedReport;
		this.parameterDescriptions = parameterDescriptions;
		isPost3b2   = storedAnalysis.getStoredVers().gt(FileRevision.v30b2);
		isPost35b5  = storedAnalysis.getStoredVers().gte(FileRevision.v35b6);
		isPost50b9  = storedAnalysis.getStoredVers().gte(FileRevision.v50b9);
		// True when the stored version is above v500, or equals v500 with an app revision of 10 or
		// more.
		isPost509	= storedAnalysis.getStoredVers().gt(FileRevision.v500) ||
			storedAnalysis.getStoredVers().eq(FileRevision.v500) && storedAnalysis.getStoredVers().getAppRev() >= 10;
		// Must be set before fill(), which reads from it at once.
		this.summaryIterator = storedAnalysis.getData().iterator();
		fill();
		setSummary(summaryBuffer.toString());
	}

	protected void fill() {
		// --------- print title ---------------------------------------------
		summaryBuffer.append(sh_mcaTitle);
		summaryBuffer.append("\n"); //$NON-NLS-1$
		summaryBuffer.append(sh_mcaT2);

		// --------- print at node -------------------------------------------
		String atNodePath = summaryIterator.next();
		addIfList(parameterDescriptions, "Path to node (@=root and 0=1st branch)"); //$NON-NLS-1$
		AnalysisNode atNode = (AnalysisNode) TreeNodeProxyUtilities.readPathToNode(tree.getRootAnalysisNode(), atNodePath);
		setAtNode(atNode);
		// An unresolved path ends the text with "(Unknown)"; the constructor still stores this
		// partial summary.
		if (atNode == null) {
			summaryBuffer.append("(Unknown)"); //$NON-NLS-1$
			return;
		}

		// Node name.
		String atNodeLbl = atNode.getLabelTrimmed();

		// --------- print node name -----------------------------------------------------
		summaryBuffer.append(atNodeLbl);
		summaryBuffer.append("\n"); //$NON-NLS-1$

		// --------- print range -----------------------------------------------
		int     numVars = Integer.parseInt(summaryIterator.next());
		summaryBuffer.append(summaryIterator.next());
		summaryIterator.next();
		summaryBuffer.append("\n"); //$NON-NLS-1$

		if (numVars > 1) {
			// --------- print range -----------------------------------------------
			summaryBuffer.append(summaryIterator.next());
			summaryIterator.next();
			summaryBuffer.append("\n"); //$NON-NLS-1$
		}

		if (numVars > 2) {
			// --------- print range -----------------------------------------------
			summaryBuffer.append(summaryIterator.next());
			summaryIterator.next();
			summaryBuffer.append("\n"); //$NON-NLS-1$
		}
		// At most three ranges are listed; with four or more variables the trailer shows that more
		// exist.
		if (numVars > 3) summaryBuffer.append(Messages.sh_absTrail);

		setSummary(summaryBuffer.toString());
		}

	public TornadoAbstractSummary(StoredAnalysisPrefs.StoredAnalysis storedAnalysis, TreeDocumentProxy treeDoc2) {
		StringBuffer summary = new StringBuffer();
		Iterator<String> it = storedAnalysis.getData().iterator();
		int i = 0;

		summary.append("Tornado Analysis"); //$NON-NLS-1$
		summary.append("\n"); //$NON-NLS-1$
		// This layout has no node path, so the count comes first. Example: numVars 5 lists three
		// label/value pairs and leaves i at 3, and since 3 < 5 the trailer is appended; numVars 0
		// leaves only the title.
		int     numVars = Integer.parseInt((String)it.next());
		for (; i < 3 && i < numVars; ++i) {
			summary.append((String)it.next());
			it.next();
			summary.append("\n"); //$NON-NLS-1$
		}
		if (i < numVars) summary.append(Messages.sh_absTrail);

		setSummary(summary.toString());
	}
	}
