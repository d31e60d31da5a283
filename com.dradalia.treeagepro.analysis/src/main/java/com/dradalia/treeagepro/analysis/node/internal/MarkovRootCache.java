/*
 * Holds two references for a Markov root, its structural-check results and its cohort, each
 * replaced through its own method.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.markov.internal.MarkovCohort;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;

/**
 * Store for markov cached data
 */
public class MarkovRootCache {

    private MarkovStructuralChecks markovStructuralInfo;
    private MarkovCohort markovCohort;

    /**
     * Replaces only the structural info; the stored cohort is left as it was.
     */
    public void reset(MarkovStructuralChecks newInfo) {
        markovStructuralInfo = newInfo;
    }
    public MarkovStructuralChecks getMarkovStructuralInfo() {
        return markovStructuralInfo;
    }

    public void setMarkovCohort(MarkovCohort markovCohort) {
        this.markovCohort = markovCohort;
    }
    public MarkovCohort getMarkovCohort() {return markovCohort;}
}
