package com.dradalia.treeagepro.analysis.util.internal;

public class StatisticsUtils {
	/**
	 * Tracks the smallest and largest value seen. For example, an empty range fed 5, 2, 9 ends at
	 * min 2, max 9.
	 */
	public static class Range {
		private double minVal;
		private double maxVal;
		private boolean gotOne;
		
		/**
		 * constructor
		 * 
		 * @param d the minimum value
		 * @param e the maximum value
		 */
		public Range(double d, double e) {
			minVal = d;
			maxVal = e;
			gotOne = true;
		}
	
		/**
		 * Starts empty, so the first checked value sets both ends.
		 */
		private Range() {
			gotOne = false;
		}
	
		/**
		 * Widens the range to include the given value.
		 * 
		 * @param d the value to check
		 */
		public void checkOneValue(double d) {
			if (!gotOne) {
				maxVal = d;
				minVal = d;
				gotOne = true;
			} else if (d < minVal) {
				minVal = d;
			} else if (d > maxVal) {
				maxVal = d;
			}
		}
		
		/**
		 * @param gotOne the gotOne to set
		 */
		public void setGotOne(boolean gotOne) {
			// Setting this false makes the next checked value reset both ends.
			this.gotOne = gotOne;
		}
	
		/**
		 * @return the gotOne
		 */
		public boolean isGotOne() {
			return gotOne;
		}
	
		/**
		 * @return the minVal
		 */
		public double getMinVal() {
			return minVal;
		}
	
		/**
		 * @return the maxVal
		 */
		public double getMaxVal() {
			return maxVal;
		}

		/**
		 * sets the maxVal.
		 * No error checking is made. 
		 * @param d the value to set the maxVal to.
		 */
		public void setMaxVal(double d) {
			// The setters do not keep min <= max.
			maxVal = d;
		}
	
		/**
		 * sets the minVal.
		 * No error checking is made. 
		 * @param d the value to set the minVal to.
		 */
		public void setMinVal(double d) {
			minVal = d;
		}
	}

}
