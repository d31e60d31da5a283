/*
 * One weighted value of a distribution, with an optional label and the bounds of the bar it is
 * drawn as. originalValue keeps the value given at construction, while value and the bar bounds
 * can be moved by setValue.
 */
package com.dradalia.treeagepro.graph.histogram;

import java.io.Serializable;

public class ProbDistDataItem implements Comparable<ProbDistDataItem>, Serializable {

    /**
     * Tree items always carry a count of 0.
     */
    public static final class ProbDistTreeDataItem extends ProbDistDataItem implements Serializable {

        public ProbDistTreeDataItem(double v, double p, String lbl) {
            super(v, p, 0, lbl);
        }
    }

    public double barMin;
    public double barMax;
    public double value;
    public final double originalValue;
    public double prob;
    public int count;
    public final String label;

    public ProbDistDataItem(double v, double p, int count, String lbl) {
        this.label = lbl;
        this.value = v;
        this.originalValue = v;
        this.prob = p;
        this.count = count;
    }

    /**
     * Centres a bar of width oneBarValue on v; a width of 0 leaves barMin and barMax equal to v.
     */
    public ProbDistDataItem(double v, double p, int count, double oneBarValue) {
        this(v, p, count, null);
        setValue(v, oneBarValue);
    }

    /**
     * The comparison is reversed, so sorting puts the largest original value first.
     */
    @Override
    public int compareTo(ProbDistDataItem o) {
        return -Double.compare(originalValue, o.originalValue);
    }

    public void setProb(double p) {
        prob = p;
    }

    public double getProb() {
        return prob;
    }

    /**
     * For example, value 2.5 with width 1.0 gives a bar from 2.0 to 3.0.
     */
    public void setValue(double val, double oneBarValue) {
        value = val;
        barMin = value - oneBarValue / 2.0;
        barMax = value + oneBarValue / 2.0;
    }

    public double getValue() {
        return value;
    }

}
