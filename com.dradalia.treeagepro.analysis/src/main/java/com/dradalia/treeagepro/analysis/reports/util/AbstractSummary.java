/*
 * Builds a short summary of a stored analysis: create picks a summary subclass or static builder
 * from the analysis type, and yields null on failure or an unlisted type. The summary text and its
 * node sit in plain fields, while addIfList and the parse helpers serve subclasses that fill or
 * read string lists.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAbstractSummary;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.OverUnderProb;
import com.dradalia.treeagepro.analysis.reports.internal.SimpleAbstractSummary;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityAbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Iterator;
import java.util.List;

public class AbstractSummary {
	
	/**
	 * Help text for a node path argument, in the form its examples show.
	 */
	public static final String NODE_PATH_DESCRIPTION = "node=path (examples: \"$\", \"$2\", \"$1,2,3\")";
	
	private String summary;
	private AnalysisNode atNode;
	private final List<String> info = null;

	
	/**
	 * Same as the three-argument form with a null info list.
	 */
	public static AbstractSummary create(StoredAnalysisPrefs.StoredAnalysis analysis, TreeDocumentProxy document) {
		return create(analysis, document, null);
	}
	
	/**
	 * Simple and Markov types also get the document, while sensitivity types get the analysis.
	 * Over/under, probability distribution and Monte Carlo types get only the info list. A
	 * sequence gets a base instance whose summary is "SEQUENCE:" plus the analysis content. Any
	 * exception is logged and turned into null, so callers must check for null.
	 */
	public static AbstractSummary create(StoredAnalysisPrefs.StoredAnalysis analysis, TreeDocumentProxy document, List<String> info) {
		try {
			switch (analysis.getType()) {
			case ASIMPLE:
			case AMARKOV:
				return new SimpleAbstractSummary(analysis, document, info);
			case ASENS:
			case ASENS2WAY:
			case ASENS3WAY:
			case ATORNADO:
			case ASENSMICRO:
			case ASENSMICRO2WAY:
			case ASENSMICRO3WAY:
			case ATORNADOMICRO:
				return new SensitivityAbstractSummary(analysis, info);
			case AOVERUNDER:
				return OverUnderProb.OverUnderParams.getSummary(info);
			case APROBDIST:
				return ProbDistParams.getSummary(info);
			case ASEQUENCE:
				AbstractSummary seqSum = new AbstractSummary();
				seqSum.setSummary("SEQUENCE:" + analysis.getContent());
				return seqSum;
			case AMONTENEW:
				return new MonteCarloAbstractSummary(info);
			default:
				return null;
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			return null;
		}
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	protected AnalysisNode getAtNode() {
		return atNode;
	}

	public List<String> getInfo() {
		return info;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	protected void setAtNode(AnalysisNode atNode) {
		this.atNode = atNode;
	}

	/**
	 * Appends only when a list was given and s is not empty; s must not be null, since isEmpty is
	 * called on it.
	 */
	public static void addIfList(List<String> info, String s) {
		if ((info != null) && !s.isEmpty()) {
			info.add(s);
		}
	}

	/**
	 * Takes the next token from it and parses it as an int, returning 0 when empty is already true
	 * or the token is null or not a number.
	 */
	protected int getLongStr(Iterator<String> it, Boolean empty) {
		int n = 0;
		if (!empty) {
			String s = it.next();
			if (s == null) {
				empty = true;
			} else {
				try {
					n = Integer.parseInt(s);
				} catch (Exception e) {
					empty = true;
				}
			}
		}
		return n;
	}

	/**
	 * Same as getLongStr, but parses a double.
	 */
	protected double getDoubleStr(Iterator<String> it, Boolean empty) {
		double n = 0;
		if (!empty) {
			String s = it.next();
			if (s == null) {
				empty = true;
			} else {
				try {
					n = Double.parseDouble(s);
				} catch (Exception e) {
					empty = true;
				}
			}
		}
		return n;
	}

}
