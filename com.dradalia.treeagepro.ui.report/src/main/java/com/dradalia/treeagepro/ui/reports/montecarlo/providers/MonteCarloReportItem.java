/*
 * Defines the two-level items of Monte Carlo report trees: a parent holds a sample number and
 * sorts by it, while each child is keyed by an Integer strategy and sorts by that.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;

public abstract class MonteCarloReportItem implements ITreeReportItem, Comparable<MonteCarloReportItem> {
	public abstract static class MonteCarloReportItemChild implements Comparable<MonteCarloReportItemChild>{
		
		public MonteCarloReportItemChild(Integer strategy) {
			this.strategy = strategy;
		}

		private final Integer strategy;

		public int getStrategy() {
			return strategy;
		}
		
		@Override  //in case of child, sort by strategy
		public int compareTo(MonteCarloReportItemChild child) {
			return strategy.compareTo(child.strategy);
		}		
	}
	
	public MonteCarloReportItem(double sampleNum) {
		this.sampleNum = sampleNum;
	}
	
	/**
	 * Subclasses look children up in their own strategy-keyed maps.
	 */
	protected abstract MonteCarloReportItemChild getChild(Integer Strategy);
	protected double sampleNum;

	public double getSampleNum() {
		return sampleNum;
	}

	public void setSampleNum(double sampleNum) {
		this.sampleNum = sampleNum;
	}
	
	@Override
	public int compareTo(MonteCarloReportItem o) {
		// Double.compare orders parents numerically, so iteration 2 sorts before iteration 10.
		return Double.compare(getSampleNum(), o.getSampleNum());
	}

}
