/*
 * Holds an iteration range as two primitive ints behind boxed getters and plain setters; the
 * private no-argument constructor defaults the range to 1 through 10000.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

public class MonteParametersData
{
    private int startIteration;
    private int endIteration;

    /**
     * Both arguments are unboxed on assignment, so passing null for either throws
     * NullPointerException.
     */
    public MonteParametersData(Integer startIteration, Integer endIteration)
    {
        this.startIteration = startIteration;
        this.endIteration = endIteration;
    }

    @SuppressWarnings("unused")
    private MonteParametersData()
    {
        this(1, 10000);
    }

    public void setStartIteration(int startIteration)
    {
        this.startIteration = startIteration;
    }

    public Integer getStartIteration()
    {
        return startIteration;
    }

    public void setEndIteration(int endIteration)
    {
        this.endIteration = endIteration;
    }

    public Integer getEndIteration()
    {
        return endIteration;
    }

}
