/*
 * Enumerates analysis kinds; valueOf and name() rely on these exact spellings.
 */
package com.dradalia.treeagepro.oi;

public enum AnalysisType {
	rollback, costEffectivenes, sensitivity, sensitivityNetBen, tornado, markov, 
    monteCarlo, overUnder, rankings;
}
