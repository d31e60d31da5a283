/*
 * Package-private subclass with no members; all behavior comes from DistAnalyze.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.distributions;

class DistBeta extends DistAnalyze {
}
