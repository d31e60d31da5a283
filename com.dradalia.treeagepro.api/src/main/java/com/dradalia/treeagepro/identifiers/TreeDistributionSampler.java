/*
 * Abstract base for named distribution samplers. It wraps a model sampler, keeps its index for
 * ordering and, for table-based types, resolves the referenced table. Subclasses provide the
 * distribution and resampling. init sizes the sample buffer from the distribution's variate count
 * and hands the random generator on. The probability, density, hazard and value methods delegate
 * to the distribution.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.distributions.Distribution;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;
import com.dradalia.treeagepro.util.math.distributions.TreeDistSamplerI;

import java.util.Collection;
import java.util.Optional;

public abstract class TreeDistributionSampler extends Variable implements Comparable<TreeDistributionSampler>, TreeDistSamplerI {
    protected static final long serialVersionUID = 2L;

    protected Distribution distribution;
    protected final int distIndex;
    protected final DistributionSampler distSampler;
    /**
     * Present only for the four table-based types, and only when the table name is non-empty and
     * that table exists in the table passed to the constructor.
     */
    protected final Optional<TreeTableDefinition> treeTable;

    // table name, null if unused
    private final String tableName;

    protected MyRandGen myRandGen;

    protected int sampCt;          // number of samp[] elements in use, 0 if none
    private double[] samp;         // set of values sampled for each var in multivariate
    private boolean isError;       // did an error occur


    public TreeDistributionSampler(DistributionSampler distSampler, TreeTableTable tableTable) {
        // The name is lowercased so it matches the lowercased lookups of the case-insensitive
        // tables.
        super(distSampler.getNameID().toLowerCase());
        this.distSampler = distSampler;
        this.distIndex = distSampler.getIndex();

        if (getType() == DistributionType.TABLE || getType() == DistributionType.MULTI_NORMAL ||
            getType() == DistributionType.TABLE_PROB || getType() == DistributionType.HAZARD_TABLE) {

            // The table name is read from the parameter "table" at position 0.
            tableName = DistributionUtilities.getParameter(distSampler.getParams(), "table", 0).getValue();

            if (tableName == null || tableName.isEmpty()) {
                treeTable = Optional.empty();
            } else {
                treeTable = Optional.ofNullable(tableTable.getVariable(tableName));
            }
        } else {
            tableName = null;
            treeTable = Optional.empty();
        }

    }

    /**
     * distribution must already be set. The buffer needs multiVariate() + 1 slots. An existing
     * buffer that is large enough is kept and only sampCt shrinks: for example, a count of 4 with
     * 3 needed keeps the array and sets the count to 3. Otherwise a new zeroed array replaces the
     * old values.
     */
    public void init(MyRandGen myRandGen) {
        this.myRandGen = myRandGen;

        final int sampCtNeeded = distribution.multiVariate() + 1;
        if (sampCt != 0 && sampCt >= sampCtNeeded) {
            if (sampCt > sampCtNeeded) {
                sampCt = sampCtNeeded;
            }
        } else {
            samp = new double[sampCtNeeded];
            sampCt = sampCtNeeded;
        }

        distribution.init(myRandGen);
    }

    /**
     * Shorthand with no resample percentile and gSamp false.
     */
    public void resample(boolean keepValue) {
        resample(keepValue, null, false);
    }

    public abstract void resample(boolean keepValue, Double resamplePercentile, boolean gSamp);

    public abstract boolean isGSampleDists();

    public abstract int getNestedSamplerLever();

    public void setError(boolean b) {
        isError = b;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * The index is limited by the array's length, not by sampCt, and init must have created the
     * array first.
     */
    public void setSamp(int i, double value) {
        samp[i] = value;
    }

    @Override
    public double[] getSamp() {
        return samp;
    }

    public int getSampCt() {
        return sampCt;
    }

    public int getIndex() {
        return distIndex;
    }

    public DistributionType getType() {
        return distSampler.getType();
    }

    /**
     * Before init it computes the count from the distribution; after init it reports sampCt.
     */
    @Override
    public int getMultiVar() {
        return myRandGen == null ? (distribution.multiVariate() + 1) : getSampCt();
    }

    @Override
    public MyRandGen getRandGen() {
        return myRandGen;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public DistributionSampler getDistSampler() {
        return distSampler;
    }

    /**
     * Orders by index only, so two samplers with the same index compare as equal.
     */
    @Override
    public int compareTo(TreeDistributionSampler other) {
        return Integer.compare(distIndex, other.distIndex);
    }

    public double cumulativeProb(double x, int variateIndex) {
        return distribution.cumulativeProb(x, variateIndex);
    }

    public double density(double x, int variateIndex) {
        return distribution.density(x, variateIndex);
    }

    public double hazard(double x) {
        return distribution.hazard(x);
    }

    public double transProb(double x, double elapsedTime, int variateIndex) {
        return distribution.transProb(x, elapsedTime, variateIndex);
    }

    public double valueAt(double x, int variateIndex) {
        return distribution.valueAt(x, variateIndex);
    }

    public int getIndexForName(String s) {
        return distribution.variateNameToIndex(s);
    }

    /**
     * Returns the first sampler in the collection's iteration order whose model sampler equals ds,
     * or empty if none does.
     */
    public static Optional<TreeDistributionSampler> getTreeDistributionSampler(Collection<TreeDistributionSampler> set,
                                                                               DistributionSampler ds) {
        return set.stream().filter(tds -> tds.distSampler.equals(ds)).findFirst();
    }
}
