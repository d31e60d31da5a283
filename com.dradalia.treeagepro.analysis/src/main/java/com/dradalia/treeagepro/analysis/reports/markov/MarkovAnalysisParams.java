/*
 * Parameters and display settings for a Markov analysis node: decimal places, cohort size, stage
 * and state column ranges, graph choice and a single collapse mode. The public constructor sets
 * defaults, takes a number formatter from the tree preferences and tags the command as idm_Markov.
 * formatProb and formatEV use that formatter until prepareGC clears it. getSummary builds a short
 * text from stored analysis data, and running the analysis directly is not supported.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.oi.impl.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.math.BitVect32;

import java.util.Arrays;
import java.util.Iterator;

public class MarkovAnalysisParams extends SimpleParams {
	
	// EV
	public final static int MARKOV_EV_DECIMAL_PLACES = -6;		 // number of digits to display in expected values
	// prob
	public final static int MARKOV_PROB_DECIMAL_PLACES = 9;		 // number of digits to display in probabilities
	// cohort
	public final static int MARKOV_COHORT_DECIMAL_PLACES = 0;		 // number of digits to display in cohort values

	long err;
	short stageStart = 0;    // 0-based, 0=first event node
	short stageJump = 1;
	short intvls;
	short stageEnd = -1;   // last one, but 0-based
	short stateColStart=0;	// 0-biased starting column for markov cohort graph
	short stateColEnd=-1;	// 0-biased inclusive end col for markov cohort graph

	MarkovCohortOutput.MGType whichGraph = MarkovCohortOutput.MGType.graph_probs;
	boolean useShortHandStateNames=false, useCompactFormat=false;
	transient BitVect32 flags = new BitVect32(12);

	// markov params
	int cohortSize;
	
	// display params
	int dpReward;
	int dpProb;
	int dpCohort;
	
	// Collapse nodes
	public enum CollapseMethod {
		collapse_none,
		collapse_similarSubtrees,
		collapse_clones,
		collapse_hideEventColumns
	};
		
		/**
		 * Only one mode is stored, so at most one of collapseSimilarSubtrees, collapseClones and
		 * hideEventColumns returns true.
		 */
		private CollapseMethod collapseMethod;
		
		/**
		 * Transient and set only in the public constructor; formatProb and formatEV need it to be
		 * set.
		 */
		private transient NumericFormatting nfHelper;
	public MarkovAnalysisParams(MarkovAnalysisNode MANode) {
		super(MANode);
		// All 12 flags start out true.
		Arrays.fill(flags.values, true);  // set the default flags we want
		cohortSize = 1000;
		nfHelper = getTreePreferencesCache().getNumericFormattingHelper();
		dpReward = MARKOV_EV_DECIMAL_PLACES;
		dpProb = MARKOV_PROB_DECIMAL_PLACES;
		dpCohort = MARKOV_COHORT_DECIMAL_PLACES; 
		collapseMethod=CollapseMethod.collapse_none;
		init();
	}
	private void  init() {
		setTP2009Command(StoredAnalysisPrefs.TP2009Commands.idm_Markov);
	}
	MarkovAnalysisParams(MarkovAnalysisParams src, TreeDocumentProxy tdp) {
		super(src.fromStoredAnalysis, tdp);
		init();
		// This constructor always throws after setting the command, so copies cannot be made
		// through it.
		throw new UnsupportedOperationException();
	}
	public String formatProb(double f, boolean iscohort) {
		// iscohort picks dpCohort (0 by default) over dpProb (9 by default).
		return nfHelper.formatNumber(iscohort?dpCohort:dpProb, false, false, null, null, null, f);
	}
	
	public String formatEV(double f)  {
		return nfHelper.formatNumber(dpReward, false, true, null, null, null,  f);
	}
	
	public boolean collapseSimilarSubtrees(){
		if (collapseMethod==CollapseMethod.collapse_similarSubtrees) {
			return true;
		}else {
		return false;
		}
	}
	
	public boolean collapseClones(){
		if (collapseMethod==CollapseMethod.collapse_clones) {
			return true;
		}else {
		return false;
		}
	}
	
	public boolean hideEventColumns(){
		if (collapseMethod==CollapseMethod.collapse_hideEventColumns) {
			return true;
		}else {
		return false;
		}
	}
	
	public ReportParameters getReportParameters() {
		return null;
	}
	
	@Override
	protected AnalysisBase runInternal() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void storeNewAnalysisInternal() {
		super.storeNewAnalysisInternal();
	}
	
public static AbstractSummary getSummary(StoredAnalysisPrefs.StoredAnalysis sa, TreeDocumentProxy tdp) {
    	
    	AbstractSummary ran = new AbstractSummary();
    	StringBuffer sb = new StringBuffer();
    	Iterator iter = sa.getData().iterator();
    	final int abstract_limit=3;
    	sb.append(Messages.sh_absTitle);
		sb.append('\n');
    	// The first stored entry is the line count as text; a non-numeric value throws
    	// NumberFormatException, and empty data throws NoSuchElementException.
    	int limit = Integer.parseInt((String)iter.next());
    	int i=0;
    	// At most three lines are shown. With a count of 5 and entries a,x,b,y,c,z, the text gets
    	// a, b and c, then the trailer because 3 < 5. With a count of 2 it gets only a and b, and
    	// no trailer.
    	for (;i<abstract_limit && i<limit; i++) {
    		sb.append((String)iter.next()); iter.next();  // the second entry of each line is skipped
    		sb.append('\n');
    	}
    	if (i<limit) {   // if we are not through with the lines
			sb.append(Messages.sh_absTrail);
		}	
    	ran.setSummary(sb.toString());
    	return ran;
    } 

	@Override
	public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
		return StoredAnalysisPrefs.AnalysisType.ASIMPLE;
	}
	
	public void setCollapseMethod(CollapseMethod method) {
		collapseMethod = method;
	}
	
	public CollapseMethod getCollapseMethod() {
		return collapseMethod;
	}
	
	@Override
	public void prepareGC() {
		super.prepareGC();
		// After this, formatProb and formatEV have no formatter to use.
		nfHelper = null;
	}
}
