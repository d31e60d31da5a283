/*
 * Declares an empty class with no fields or methods.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

public class ParallelSimLoopInfo {
}
