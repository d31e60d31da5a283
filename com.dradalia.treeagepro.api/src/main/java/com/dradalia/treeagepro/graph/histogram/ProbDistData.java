/*
 * Holds one strategy's distribution items and offers a merge of duplicate values and a
 * probability-weighted standard deviation.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem.ProbDistTreeDataItem;

import java.io.Serializable;
import java.util.Arrays;

public final class ProbDistData implements Serializable {
    private final String strategy;
    private ProbDistDataItem[] values;

    public ProbDistData(String strategy) {
        this.strategy = strategy;
    }

    public ProbDistData(String strategy, ProbDistDataItem[] values) {
        this.strategy = strategy;
        this.values = values;
    }

    public void setSize(int size) {
        values = new ProbDistDataItem[size];
    }

    public ProbDistDataItem[] getValues() {
        return values;
    }

    /**
     * Sorts vals by descending value, then for non-tree items folds each run of equal values into
     * its first item by summing probabilities and nulling the rest. Survivors are copied back to
     * front, so values ends up ascending: values 1, 2, 2 with probabilities 0.2, 0.3, 0.5 give [1
     * (0.2), 2 (0.8)]. vals itself is reordered and may be left holding nulls.
     */
    public void consolidate(ProbDistDataItem[] vals) {
        Arrays.sort(vals);
        int P, s;
        int size = vals.length;
        if (size == 0 || vals[0] instanceof ProbDistTreeDataItem) {
            s = size;
        } else {
            s = 1;
            P = 0;
            for (int i = 1; i < size; i++) {
                if (vals[P].getValue() == vals[i].getValue()) {
                    vals[P].setProb(vals[P].getProb() + vals[i].getProb());
                    vals[i] = null;
                } else {
                    P = i;
                    s++;
                }
            }
        }
        setSize(s);
        P = s - 1;
        for (int i = 0; i < size; i++) {
            if (vals[i] != null) {
                values[P] = vals[i];
                P--;
            }
        }
    }

    /**
     * Returns sqrt(sum of prob * (value - ExpVal)^2), using the probabilities as weights without
     * normalising them.
     */
    public double sStdDeviation(double ExpVal) {
        double s = 0.0;
        for (ProbDistDataItem vall : getValues()) {
            double diff = vall.getValue() - ExpVal;
            s += diff * diff * vall.getProb();
        }
        return Math.sqrt(s);
    }


    public String getStrategy() {
        return strategy;
    }

}
