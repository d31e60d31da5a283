package com.dradalia.treeagepro.graph.histogram;

import java.io.Serializable;

/**
 * Histogram data item that belongs to a strategy.
 */
public class CompDistDataItem extends ProbDistDataItem implements Serializable
{
    public String strategy;
    public int strategyIndex;

    /**
     * Constructor.
     *
     * @param barMin min value of the bar
     * @param barMax max value of the bar
     * @param value value
     * @param prob probability
     * @param strategy strategy name
     * @param strategyIndex strategy index
     */
    public CompDistDataItem(double barMin, double barMax, int value, double prob, String strategy, int strategyIndex)
    {
        super(barMin, barMax, value, prob);
        this.strategy = strategy;
        this.strategyIndex = strategyIndex;
    }

    @Override
    public int compareTo(ProbDistDataItem obj)
    {
        // Only items of this class can be compared; a plain ProbDistDataItem argument throws
        // ClassCastException.
        CompDistDataItem probDistDataItem = (CompDistDataItem) obj;
        // Within one strategy the superclass ordering decides.
        if (strategyIndex == probDistDataItem.strategyIndex) {
            return super.compareTo(obj);
        }
        // Across strategies the higher strategyIndex sorts first, so items are grouped by strategy
        // in descending index order.
        return probDistDataItem.strategyIndex - strategyIndex;
    }

    /**
     * Gets the strategy name.
     *
     * @return the strategy name
     */
    public String getStrategy()
    {
        return strategy;
    }

    /**
     * Gets the strategy index.
     *
     * @return the strategy index
     */
    public int getStrategyIndex()
    {
        return strategyIndex;
    }

    @Override
    public String toString()
    {
        return "[" + strategy + ": " + value + ", " + count + ", prob: " + prob + ", barMin: " + barMin + ", barMax: " + barMax + "]";
    }
}
