/*
 * An ordered list of threshold points plus an invertIt flag telling the drawer which side of the
 * outline a strategy wins on. It also holds the enums and interface that the line fixers use.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import java.util.ArrayList;

public class ThresholdList {
	/**
	 * SIZE is derived from the last constant's ordinal and sizes the BitVect32 settings. A flag
	 * added after s2_resortFoldedNow needs SIZE changed to name it.
	 */
	public enum Sens2Flags {
		s2_NA,
		// .. general flags
		s2_favorSameDir,
		s2_resortFoldedNow;

		// number of flags
		public static final int SIZE = s2_resortFoldedNow.ordinal() + 1;
	}
	public enum Edge {
		noEdge,
		leftEdge,
		rightEdge,
		topEdge,
		bottomEdge,
		topLeftCorner,
		topRightCorner,
		bottomRightCorner,
		bottomLeftCorner
	}
	public interface ArbitraryMidpointCalculator {
		public double calc(Threshold one, Threshold two);
	}


	public static Threshold createTempThreshold(int i, int j, double x, double y) {
		return new Threshold(i,j,x,y);
	}


	/**
	 * numJumps is the target index after the removal, not a distance. It must be at most the list
	 * size at that point.
	 */
	public void movePointUp(Threshold pt, int numJumps) {
		thresholds.remove(pt);
		thresholds.add(numJumps, pt);
	}


	public ArrayList<Threshold> thresholds = new ArrayList<>();


	/**
	 * Returns the new point so the caller can keep working with it.
	 */
	public Threshold add(int s1, int s2, double x, double y) {
		Threshold ret = new Threshold(s1, s2, x, y);
		thresholds.add(ret);
		return ret;
	}


	public void setInvertIt(boolean invertIt) {
		this.invertIt = invertIt;
	}
	public boolean isInvertIt() {
		return invertIt;
	}


	private boolean invertIt;
}
