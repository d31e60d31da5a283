/*
 * Holds one cost-effectiveness Monte Carlo iteration and its per-strategy children, each storing
 * cost, effectiveness and, in the value field, the NMB column's number.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import java.util.HashMap;
import java.util.Map;

public class MonteCarloCEReportItem extends MonteCarloReportItem {

	public static class MonteCarloCEReportItemChild extends MonteCarloReportItem.MonteCarloReportItemChild {
		public MonteCarloCEReportItemChild(MonteCarloCEReportItem parent, Integer strategy) {
			super(strategy);
			// Registering in the parent's map here means that creating a child is enough to attach
			// it; a second child for the same strategy replaces the first in the map.
			parent.children.put(strategy, this);
		}

		public double getCost() {
			return cost;
		}

		public void setCost(double cost) {
			this.cost = cost;
		}

		public double getEffectiveness() {
			return effectiveness;
		}

		public void setEffectiveness(double effectiveness) {
			this.effectiveness = effectiveness;
		}

		public double getValue() {
			return value;
		}

		public void setValue(double value) {
			this.value = value;
		}

		protected double value;
		protected double cost;
		protected double effectiveness;
	}

	/**
	 * The CE content provider passes the iteration number as sampleNum.
	 */
	public MonteCarloCEReportItem(double sampleNum) {
		super(sampleNum);
	}

	protected Map<Integer, MonteCarloCEReportItemChild > children = new HashMap<Integer, MonteCarloCEReportItemChild>();

	protected MonteCarloCEReportItemChild getChild(Integer strategy) {
		if (children==null) return null;
		return children.get(strategy);
	}

	public Map<Integer, MonteCarloCEReportItemChild> getChildren() {
		return children;
	}
}
