/*
 * Holds one Monte Carlo iteration with a child per strategy, where each child keeps a fixed-length
 * array of final values sized by the parent's tracker count.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import java.util.HashMap;
import java.util.Map;

public class MonteCarloExtrasReportItem extends MonteCarloReportItem {


	public static class MonteCarloExtrasReportItemChild extends MonteCarloReportItem.MonteCarloReportItemChild {
		public MonteCarloExtrasReportItemChild(MonteCarloExtrasReportItem parent, Integer strategy) {
			super(strategy);
			parent.children.put(strategy, this);
			// The array length comes from the parent's trackerCt, so every child of an item has
			// that many slots; attribute indexes must stay below it, or an
			// ArrayIndexOutOfBoundsException is thrown.
			finalValues = new double[parent.trackerCt];
		}

		protected double finalValues[];
		protected MonteCarloExtrasReportItem parent;

		public double getFinalValue(int attribute) {
			return finalValues[attribute];
		}

		public void setFinalValue(int attribute, double finalValue) {
			this.finalValues[attribute] = finalValue;
		}

	}

	public MonteCarloExtrasReportItem(double sampleNum, int trackerCt) {
		super(sampleNum);
		this.trackerCt = trackerCt;
	}

	protected Map<Integer, MonteCarloExtrasReportItemChild > children = new HashMap<Integer, MonteCarloExtrasReportItemChild>();
	int trackerCt;

	protected MonteCarloExtrasReportItemChild getChild(Integer strategy) {
		if (children==null) return null;
		return children.get(strategy);
	}

	public Map<Integer, MonteCarloExtrasReportItemChild> getChildren() {
		return children;
	}

	protected MonteCarloExtrasReportItemChild[] getSortedChildren() {
		MonteCarloExtrasReportItemChild[] arr = new MonteCarloExtrasReportItemChild[children.size()];
		// The array follows the map's iteration order; no sort is applied here.
		children.values().toArray(arr);
		return arr;
	}

}
