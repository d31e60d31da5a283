/*
 * Runs one Markov or DES trial as a cohort whose stepping is handed to a microsimulation loop.
 * initLoop must be called before run, because it creates the loop and then does the setup in init.
 * While the loop runs, run marks this trial as the current Markov in the calc requirements, and it
 * clears that mark on both outcomes. selectRandomKid picks a branch at random by cumulative
 * probability.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.Parseable;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovCohort;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;

import java.util.Iterator;
import java.util.Objects;

public class MarkovTrial extends MarkovCohort {
	protected MicrosimLoop loop;
	public boolean hasTerm;
	
	AnalysisBatch batch;
	
	public MarkovTrial(AnalysisBatch lb, MarkovAnalysisNode node) {
		super(lb.calcRequirements, node, MarkovCohort.resetMarkovStructuralInfo(node), node.getEVStore(), lb.tgc, false);
		this.batch = lb;
	}
	
	public final void initLoop() {
		loop = new MicrosimLoop(this);
		init();
	}
	
	@Override
	protected void init() {
		Parseable pTerm = markov.getTerm(cr);
		if (pTerm == null) {
			String error_message = "The termination condition is empty for ";
			if (markov.getSubtype() == NodeSubtype.DES_NODE) {
				error_message += "DES node. ";
			} else {
				error_message += "Markov node. ";
			}
			error_message += "Please enter a non-empty termination condition.";
			cr.setError(error_message, markov);
			// When the condition is missing, the error is recorded and the checksum and structural
			// setup below are skipped, which leaves mTerm unset.
			return;
		}
		mTerm = new ParseableAnalyze(pTerm, cr.getPrefs().getNumericFormatting());	
		// A termination text of exactly "0" means the trial has no termination condition.
		hasTerm = !(mTerm.getValue().contentEquals("0"));
			
		cr.getCheckSumsData().reset(cr, CheckSums.SubtreeMarkovType.IN_MARKOV_SUBTREE, CheckSums.CheckGenerations.THIS_GENERATION);
		
		if (markov.getMarkovInitCt() > MarkovStructuralChecks.markovInit.initedByMonte.ordinal()) {
			boolean nested = markov.getMarkovInitCt() >= 0 && cr.getTreeGlobalsCacheCurrent().getNestedCacheData().getNestedTGC() != null;
			if (!msi.initMarkovMain(cr, false, nested)) {
				msi.doneMarkov(false);
			}
		}
	}
	
	@Override
	public EVStore run() {
		cr.setCurrMarkov(this);
		if (loop.doLoop()) {
			cr.setCurrMarkov(null);
			return output;
		}
		
		// When the loop returns false, the tree globals cache is reset and null is returned
		// instead of the output store.
		cr.resetTreeGlobalsCache();
		cr.setCurrMarkov(null);
		return null;
	}

	MarkovStateOrTransition selectRandomKid(MarkovSubtreeNode n, IdentifierTables idt) {
		double r = rg.rand();
		double cum = 0;
		int cache = idt.gMarkovTunnel.getValueRawInt();
		MarkovStateOrTransition kid = null;
		for (IAnalysisNodeProxy k : n.getKids()) {
			MarkovSubtreeNode m = (MarkovSubtreeNode) k;
			kid = m.getMarkovStateOrTransition();
			cum += kid.getMarkovSubtreeProbCache(cache);
			// Kids are scanned in order, and the first whose cumulative probability exceeds r is
			// chosen. For example, with probabilities 0.2, 0.5, 0.3 and r = 0.6, cum reaches 0.2
			// and then 0.7, so the second kid is picked. If r never falls below cum, the last kid
			// is returned; with no kids, the null check throws.
			if (r < cum)  {
				batch.debugPaneUserInfo.pickOne(m, cache, r, batch.tgc.getCurTrial());
				break;
			}
		}
		return Objects.requireNonNull(kid);
	}
}
