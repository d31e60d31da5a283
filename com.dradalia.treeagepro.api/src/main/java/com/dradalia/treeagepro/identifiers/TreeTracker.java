/*
 * Holds a tracker's running numeric value during evaluation, with increments applied in place. The
 * value starts from a fixed initial value and can be reset to it. Trackers are ordered by name.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Tracker;
import com.dradalia.treeagepro.evaluation.Variable;

public class TreeTracker extends Variable implements Comparable<TreeTracker> {

    private double valueRawDouble;
    private final double fixMCInit;
    private final String desc;

    /**
     * The Double argument is unboxed when it is assigned, so a null initial value throws
     * NullPointerException.
     */
    public TreeTracker(Tracker newTracker, Double fixMCInit) {
        super(newTracker.getNameID().toLowerCase());
        this.desc = newTracker.getLabel();
        this.fixMCInit = (fixMCInit);
        this.valueRawDouble = fixMCInit;
    }

    public void resetTrackValue() {
        valueRawDouble = fixMCInit;
    }

    /**
     * The primitive value is boxed as a Double each time it is read.
     */
    public Object getValue() {
        return valueRawDouble;
    }

    public double getValueRawD() {
        return valueRawDouble;
    }

    public void setValueRawD(double newVal) {
        this.valueRawDouble = newVal;
    }

    public void incr() {
        valueRawDouble++;
    }


    public void incrValueRawD(double increment) {
        valueRawDouble += increment;
    }

    public String getDesc() {
        return desc;
    }

    public double getInitialValue() {
        return fixMCInit;
    }

    @Override
    public int compareTo(TreeTracker o) {
        return this.getName().compareTo(o.getName());
    }
}
