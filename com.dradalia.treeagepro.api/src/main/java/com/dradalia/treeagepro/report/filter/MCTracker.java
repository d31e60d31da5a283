/*
 * Immutable record of one tracker value in one trial for one strategy. Equality, hashing and
 * ordering use only the trial, strategy and tracker numbers, so two records that differ only in
 * their value are equal and compare as 0. Ordering is by trial, then strategy, then tracker
 * number. TrackerPredicate selects these records through getIndex and getStrategy.
 */
package com.dradalia.treeagepro.report.filter;

public final class MCTracker implements Comparable<MCTracker>, IMCBase {

    private final int trial;

    private final int strategy;

    private final int tracker;

    private final double value;

    public MCTracker( int trial, int strategy, int tracker, double value ) {
        super();

        this.trial = trial;
        this.strategy = strategy;
        this.tracker = tracker;
        this.value = value;
    }

    @Override
    public String toString() {
        // Example: trial 3, strategy 1, tracker 0 and value 2.5 give "3:  Strategy: 1    Tracker:
        // 0          2.500000 " in an English-style locale, because %f prints six decimals.
        return String.format( "%d:  Strategy: %d    Tracker: %d          %f ", trial, strategy, tracker, value );
    }


    @Override
    public int getTrial() {
        return trial;
    }

    public int getStrategy() {
        return strategy;
    }

    /**
     * The tracker number is exposed under the interface's generic index getter; TrackerPredicate
     * compares its tracker number against this value.
     */
    @Override
    public int getIndex() {
        return tracker;
    }

    @Override
    public double getValue() {
        return value;
    }

    /**
     * The value is left out of the hash, which keeps hashCode consistent with equals, since equals
     * also ignores it.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + strategy;
        result = prime * result + tracker;
        result = prime * result + trial;
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        MCTracker other = (MCTracker) obj;
        if ( strategy != other.strategy )
            return false;
        if ( tracker != other.tracker )
            return false;
        if ( trial != other.trial )
            return false;
        return true;
    }

    @Override
    public int compareTo( MCTracker o ) {
        if ( trial > o.getTrial() )
            return 1;
        if ( trial < o.getTrial() )
            return -1;
        if ( strategy > o.getStrategy() )
            return 1;
        if ( strategy < o.getStrategy() )
            return -1;
        if ( tracker > o.getIndex() )
            return 1;
        if ( tracker < o.getIndex() )
            return -1;
        return 0;
    }


}
