/*
 * Holds one row of EVPI detail for one iteration and willingness-to-pay value.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

/**
 * All fields are final and are set only in the constructor, so a row cannot change after it is
 * built.
 */
class EVPIDetailRow {
	final int iteration;
	final double wtp;
	final double evpiINMB;
	final double perfectIC;
	final double perfectIE;
	final int iterOptimal;
	final double iterOptimalCost;
	final double iterOptimalEff;
	final int optimalStrategyOverall;
	final double overallOptimalCost;
	final double overallOptimalEff;
	final double iterStratNMB;
	final double overallStratNMB;

	/**
	 * The parameters follow the field declaration order. Most are doubles, so swapping two
	 * arguments still compiles but fills the wrong fields.
	 */
	EVPIDetailRow(int iteration, double wtp, double evpiINMB, double perfectIC, double perfectIE, int iterOptimal, double iterOptimalCost,
			double iterOptimalEff, int optimalStrategyOverall, double overallOptimalCost, double overallOptimalEff, double iterStratNMB,
			double overallStratNMB) {
		this.iteration = iteration;
		this.wtp = wtp;
		this.evpiINMB = evpiINMB;
		this.perfectIC = perfectIC;
		this.perfectIE = perfectIE;
		this.iterOptimal = iterOptimal;
		this.iterOptimalCost = iterOptimalCost;
		this.iterOptimalEff = iterOptimalEff;
		this.optimalStrategyOverall = optimalStrategyOverall;
		this.overallOptimalCost = overallOptimalCost;
		this.overallOptimalEff = overallOptimalEff;
		this.iterStratNMB = iterStratNMB;
		this.overallStratNMB = overallStratNMB;
	}
}
