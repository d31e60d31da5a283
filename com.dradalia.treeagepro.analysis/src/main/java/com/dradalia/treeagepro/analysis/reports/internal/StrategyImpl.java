package com.dradalia.treeagepro.analysis.reports.internal;

import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;

/****
 * Class that holds the decision information at a node.  Packages
 * the information needed by a user to use the strategy.
 *
 */
public class StrategyImpl extends Strategy
{
    //ctor
    protected StrategyImpl(final AnalysisNodeImpl nodeIn,
                           final int originalOrder,
                           final boolean subset)
    {
        // The subset flag is passed through unchanged.
        super(nodeIn, originalOrder, subset);
    }

    /****
     * Constructor for montecarlo data.
     *
     * @param origOrder the original order
     */
    public StrategyImpl(final int origOrder, final String nameIn, final int rewardCount)
    {
        // Used for Monte Carlo strategies, which have no tree node. DecisionInfoImpl passes the
        // number of enabled payoffs as rewardCount.
        super(origOrder, nameIn, rewardCount);
    }

    /****
     * Constructor for a strategy node.
     *
     * @param originalOrder the original order
     */
    protected StrategyImpl(final AnalysisNodeImpl nodeIn,
                           final int originalOrder,
                           final TreePreferencesAnalyze prefs)
    {
        super(nodeIn, originalOrder, prefs);
    }

    /****
     * Copy constructor.
     */
    public StrategyImpl(final Strategy toCopy)
    {
        // Copies from any Strategy, so a copy can be edited through the setters below.
        super(toCopy);
    }

    /****
     * Set the rank field
     */
    public void setRank(final int rankIn)
    {
        // The setters write the protected Strategy fields directly, with no checks.
        this.rank = rankIn;
    }

    /****
     * Set the marginal special field
     */
    public void setMarginalSpecial(final String margin)
    {
        this.marginalSpecial = margin;
    }

    /****
     * Set the name field
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /****
     * Set the subset field
     */
    public void setSubset(final String subset)
    {
        this.subset = subset;
    }
}
