/*
 * Holds one Monte Carlo iteration together with its per-strategy children. Each child keeps an
 * array of tracker values, sized from the parent's tracker count. A child's constructor inserts it
 * into the parent's children map, so constructing a child is the only step needed to attach it.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import java.util.HashMap;
import java.util.Map;

public class MonteCarloTrackerReportItem extends MonteCarloReportItem {

    
    public static class MonteCarloTrackerReportItemChild extends MonteCarloReportItemChild {

        protected double[] finalValues;
        protected MonteCarloTrackerReportItem parent;

        public MonteCarloTrackerReportItemChild(MonteCarloTrackerReportItem parent, Integer strategy) {
            super(strategy);
            // The map is keyed by strategy number, so a second child built for the same strategy
            // replaces the first.
            parent.children.put(strategy, this);
            // The array is sized from the parent's tracker count and holds 0.0 in every slot until
            // setFinalValue writes it.
            finalValues = new double[parent.trackerCt];
        }

        public double getFinalValue(int i) {
            return finalValues[i];
        }

        public void setFinalValue(int i, double value) {
            finalValues[i] = value;
        }

    }

    /**
     * Keyed by strategy number; the content provider adds entries with keys 1 through the strategy
     * count.
     */
    protected Map<Integer,MonteCarloTrackerReportItemChild> children = new HashMap<Integer,MonteCarloTrackerReportItemChild>();
    int trackerCt;

    public MonteCarloTrackerReportItem(double iteration, int trackerCt) {
        super(iteration);
        this.trackerCt = trackerCt;
    }

    @Override
    protected MonteCarloTrackerReportItemChild getChild(Integer stratNumber) {
        if (children == null)
            return null;
        return children.get(stratNumber);
    }

    public Map<Integer, MonteCarloTrackerReportItemChild> getChildren() {
        return children;
    }

    /**
     * The order follows the HashMap's iteration order; no explicit sort is applied here.
     */
    protected MonteCarloTrackerReportItemChild[] getSortedChildren() {
        MonteCarloTrackerReportItemChild[] array = new MonteCarloTrackerReportItemChild[children.size()];
        children.values().toArray(array);
        return array;
    }

}
