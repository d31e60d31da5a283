/*
 * For every pair of strategies over a two-variable sensitivity grid, finds the points where
 * strategy s1's value minus incrementalValue equals strategy s2's value. Each row is scanned left
 * to right and then each column top to bottom, and a point is added where the sign of the
 * difference changes. The row and column passes fill a single ThresholdList per pair, stored in
 * optRgns at twoIndex(s1, s2). When fixForPolygonDraw is set, the list is reordered by a line
 * fixer. A PolygonRegion then tests one off-threshold point to decide whether the polygon's inside
 * or outside is where s1 wins. getMarginalLine uses the same scanning to trace where the pair's
 * difference crosses a given marginal value.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.util.math.BitVect32;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;

public class ThresholdFinder2D extends ThresholdFinder1D
{
	/**
	 * The constructor runs the whole search, so the returned array is complete. Only slots for
	 * pairs with s1 < s2 are filled; every other slot stays null.
	 */
	public static ThresholdList[][] getThresholds2D(SensitivityOutput inSensitivityOutput, double incrementalValue,
													boolean fixForPolygonDraw, int which3DimInterval) {
		return new ThresholdFinder2D(inSensitivityOutput,
				incrementalValue, fixForPolygonDraw, which3DimInterval).optRgns;
	}


	/**
	 * Returns an array of the same shape as the filled one, with every slot null, sized for
	 * numRegions strategies.
	 */
	public static ThresholdList[][] getThresholds2D(int numRegions) {
		return new ThresholdList[(numRegions * numRegions) + 1][];
	}


	/**
	 * This is an inner class because it reads the enclosing finder's grid bounds, its output and
	 * incrementalValue. Points are mapped into integer space because java.awt.Polygon holds int
	 * coordinates.
	 */
	protected class PolygonRegion {
		int[] x, y;
		int ct;
		public java.awt.Polygon rgn;
		public boolean invertIt;
		PolygonRegion(ThresholdList thresholdList, int s1, int s2) {
			ArrayList<Threshold> threshList = thresholdList.thresholds;
			// Adds one extra slot so the first point can be repeated to close the outline. With 3
			// thresholds, ct is 4.
			ct = 1 + threshList.size();
			x = new int[ct];
			y = new int[ct];
			for (int i = 0; i < ct - 1; ++i) {
				Threshold thresh = threshList.get(i);
				x[i] = fakePointX(thresh.x);
				y[i] = fakePointY(thresh.y);
			}
			x[ct - 1] = x[0];
			y[ct - 1] = y[0];
			rgn = new Polygon(x, y, ct);
			Point arbitraryPoint = new Point();
			int arbIsOpt = arbitraryPointIsOptimal(arbitraryPoint, s1, s2);
			boolean arbResult = rgn.contains(arbitraryPoint);
			// invertIt is true when the test point's optimality disagrees with whether it lies
			// inside the polygon. For example, arbIsOpt = 1 with contains = false means s1 is
			// optimal outside the outline.
			invertIt = (arbIsOpt > 0 && ! arbResult) || (arbIsOpt <= 0 && arbResult);
		}


		/**
		 * Scales each axis range onto 0..10000. For example, with low 0 and high 2, x = 0.5 maps
		 * to 2500.
		 */
		private static final double bigBig = 10000.0;
		private int fakePointX(double x) {
			return (int) (bigBig * ((x - low(0)) / (high(0) - low(0))));
		}


		private int fakePointY(double y) {
			return (int) (bigBig * ((y - low(1))/ (high(1) - low(1))));
		}


		/**
		 * A small step in variable units that moves a corner test point inward. The first corner
		 * gets +smallSmall and the far corner gets -smallSmall, so the point does not sit on the
		 * bounding edge.
		 */
		private static final double smallSmall = 0.000101;
		/**
		 * Interior grid points are tried first, skipping the border rows and columns, and the
		 * first point where the two values clearly differ becomes the test point. If there is
		 * none, the four corners are tried, nudged inward. The return value is that point's
		 * isOptimal result.
		 */
		private int arbitraryPointIsOptimal(Point arbitraryPt, int s1, int s2) {
			// look for a contiguous interval where the diff is not insignificant
			int numCalc1 = sensitivityOutput.getNumCalcs1Dim();
			int numCalc2 = sensitivityOutput.getNumCalcs2Dim();
			for (int col = 1; col < numCalc1 - 1; ++col)
				for (int row = 1; row < numCalc2 - 1; ++row) {
					double arbFnc = calcFnc(s1, row, col) - incrementalValue, netB = calcFnc(s2, row, col);
					if (! MathUtils.veryClose(arbFnc, netB)) {
						arbitraryPt.x = fakePointX(ColToX(col));
						arbitraryPt.y = fakePointY(RowToY(row));
						return isOptimal(arbFnc, netB);
					}
				}
			boolean tryToLeft = false;
			for (int col = 0; col < numCalc1; col += (numCalc1 - 1)) {
				boolean tryToTop = false;
				for (int row = 0; row < numCalc2; row += (numCalc2 - 1)) {
					double arbFnc = calcFnc(s1, row, col) - incrementalValue, netB = calcFnc(s2, row, col);
					if (! MathUtils.veryClose(arbFnc, netB)) {
						arbitraryPt.x = fakePointX(ColToX(col) + ((tryToLeft ? 1 : 0) > 0 ? -smallSmall : smallSmall));
						arbitraryPt.y = fakePointY(RowToY(row) + ((tryToTop ? 1 : 0) > 0 ? -smallSmall : smallSmall));
						return isOptimal(arbFnc, netB);
					}
					tryToTop = true;
				}
				tryToLeft = true;
			}
	// Everything is a threshold point seems like... unlikely.
	arbitraryPt.y = arbitraryPt.x = 1; // arbitrary point
System.out.println("All grid points (including the bounding rect) are threshold points. This function useless.");
			return 1; // arbitrary answer
		}


	} // PolygonRegion


	/**
	 * Indexed by twoIndex(s1, s2). Each filled slot is a one-element array from getThreshLine.
	 */
	public final ThresholdList[][] optRgns;
	protected final int numRgns;
	protected final double incrementalValue;
	protected final boolean fixForPolygonDraw;


	protected ThresholdFinder2D(SensitivityOutput inSensitivityOutput,
								double inIncrementalValue, boolean inForPolygonDraw, int inWhich3DimInterval) {
		super(inSensitivityOutput);
		incrementalValue = inIncrementalValue;
		fixForPolygonDraw = inForPolygonDraw;
		this.numRgns = inSensitivityOutput.getStrategyCt();
		// With numRgns = 3 the array has length 10. The largest index used, (n-2) + (n-1)·n, is 7.
		optRgns = new ThresholdList[(numRgns * numRgns) + 1][];
		// These inherited fields are set before init() because the grid values read during init
		// depend on them; calcFnc uses moneyScale, for example.
		which3DimInterval = inWhich3DimInterval;
		moneyScale = inSensitivityOutput.isMoneyScale();
		init();
	}


	protected void init()
	{
		// Only pairs with s2 > s1 are visited, so each unordered pair is computed once.
		for (int s1 = 0; s1 < numRgns; ++s1)
			for (int s2 = s1+1; s2 < numRgns; ++s2)
			{
				int i = twoIndex(s1, s2);
				BitVect32 settings = new BitVect32(ThresholdList.Sens2Flags.SIZE);
				optRgns[i] = getThreshLine(s1, s2, settings);
			}
	}


	/**
	 * For example, numRgns = 3, s1 = 0 and s2 = 2 give index 6. Since s1 < numRgns, distinct pairs
	 * never collide.
	 */
	protected int twoIndex(int s1, int s2) { return (s1 + (s2 * numRgns)); }


	protected double low(int dim) {
		return vars.dim(dim).getMainSensVar().getLow();
	}


	protected double high(int dim) {
		return vars.dim(dim).getMainSensVar().getHigh();
	}


	protected int intervals(int dim) {
		return vars.dim(dim).getMainSensVar().getIntervals();
	}


	/**
	 * Maps a fractional grid column to a variable value. With low 0, high 10 and 5 intervals, col
	 * 2 maps to 4.0. XtoCol is the inverse.
	 */
	public double ColToX(double col) {
		return low(0) + (high(0) - low(0)) * (col / intervals(0));
	}


	public double RowToY(double row) {
		return low(1) + (high(1) - low(1)) * (row / intervals(1));
	}


	public double XtoCol(double x) {
		return (intervals(0) * ((x - low(0)) / (high(0) - low(0))));
	}


	public double YtoRow(double y) {
		return (intervals(1) * ((y - low(1)) / (high(1) - low(1))));
	}


	/**
	 * For a cost-effectiveness output, the strategy is scored by net benefit from its cost and
	 * effectiveness at the current wtp. Otherwise the expected value is used directly.
	 */
	protected double calcFnc(int strategy, int row, int col) {
		return sensitivityOutput.isCE() ?
			MathUtils.netBenefit(cost(strategy, row, col), eff(strategy, row, col), moneyScale, wtp, invertEff) :
			ev(strategy, row, col);
	}


	/**
	 * oldValence = -1 means no previous sign is known in this row. An exact tie adds the grid
	 * point itself and clears the sign, so the next column starts fresh instead of interpolating
	 * across the tie.
	 */
	protected void getThresholdsByRow(ThresholdList thresholdList, int s1, int s2, boolean leftToRightByRowIfTrue) {
		int numCalc1 = sensitivityOutput.getNumCalcs1Dim(), numCalc2 = sensitivityOutput.getNumCalcs2Dim();
		for (int row = 0; row < numCalc2; ++row) {
			int oldValence = -1;
			for (int colNum = 0; colNum < numCalc1; ++colNum) {
				int col = (leftToRightByRowIfTrue ? colNum : numCalc1 - 1 - colNum);
				double arbFnc = calcFnc(s1, row, col) - incrementalValue, netB = calcFnc(s2, row, col);
				if (MathUtils.veryClose(arbFnc, netB)) {
					oldValence = -1; // I want it to make a point same heading in either direction
					findAndAddThreshVal(thresholdList, s1, s2, row, col);
				}
				else if (oldValence != -1) {
					int newValence = isOptimal(arbFnc, netB);
					if (oldValence != newValence)
						if (leftToRightByRowIfTrue)
							findAndAddThreshVal(thresholdList, s1, s2, row, col - 1, row, col);
						else
							findAndAddThreshVal(thresholdList, s1, s2, row, col, row, col + 1);
					oldValence = newValence;
				}
				else
					oldValence = isOptimal(arbFnc, netB);
			} // cols
		} // rows
	} // getThresholdsByRow


	/**
	 * Ties are only reset here and not added. The row pass already visits every grid point and has
	 * added them.
	 */
	protected void getThresholdsByCol(ThresholdList thresholdList, int s1, int s2, boolean topToBottomByColIfTrue) {
		int numCalc1 = sensitivityOutput.getNumCalcs1Dim(), numCalc2 = sensitivityOutput.getNumCalcs2Dim();
		for (int col = 0; col < numCalc1; ++col) {
			int oldValence = -1;
			for (int rowNum = 0; rowNum < numCalc2; ++rowNum) {
				int row = (topToBottomByColIfTrue ? rowNum : numCalc2 - 1 - rowNum);
				double arbFnc = calcFnc(s1, row, col) - incrementalValue, netB = calcFnc(s2, row, col);
				if (MathUtils.veryClose(arbFnc, netB))
					oldValence = -1;
				else if (oldValence != -1) {
					int newValence = isOptimal(arbFnc, netB);
					if (oldValence != newValence)
						if (topToBottomByColIfTrue)
							findAndAddThreshVal(thresholdList, s1, s2, row - 1, col, row, col);
						else
							findAndAddThreshVal(thresholdList, s1, s2, row, col, row + 1, col);
					oldValence = newValence;
				}
				else
					oldValence = isOptimal(arbFnc, netB);
			} // rows
		} // cols
	} // getThresholdsByCol


	/**
	 * Both passes write into one list. Any interpolated point within veryClose of an existing one
	 * is skipped, so a crossing found by both passes is kept once.
	 */
	protected ThresholdList[] getThreshLine(int s1, int s2, BitVect32 settings) {
		ThresholdList ret = new ThresholdList();
		getThresholdsByRow(ret, s1, s2, true);
		getThresholdsByCol(ret, s1, s2, true);
/* debug */
ThresholdLineFixer.debugPrintThreshList("GetThreshLine", ret);

		ThresholdList[] retArray = new ThresholdList[] { ret };
		if (fixForPolygonDraw) {
			if (ret.thresholds.size() >= 2) {
				new ThresholdComplexLineFixer.ThreshComplexLineFixerSensAn(this).fixThreshLine(ret, settings);
				for (ThresholdList list : retArray) {
					PolygonRegion thr = new PolygonRegion(list, s1, s2);
					list.setInvertIt(thr.invertIt);
				}
			}
			else {
				// With fewer than two points there is no polygon to draw, so the side is judged
				// from the value at grid point (0, 0).
				int valence = isOptimal(calcFnc(s1, 0, 0) - incrementalValue, calcFnc(s2, 0, 0));
				ret.setInvertIt(valence <= 0);
			}
		}
		return retArray;
	} // getThreshLine


	/**
	 * Records an exact tie at its grid position, converted to variable units.
	 */
	void findAndAddThreshVal(ThresholdList thresholdList, int s1, int s2, int row, int col) {
		thresholdList.add(s1, s2, ColToX(col), RowToY(row));
	}


	/**
	 * Solves for where the linear interpolations of the two strategy values meet between two
	 * adjacent grid points. For example, s1-adjusted values 3 then 7 against s2 values 5 then 5
	 * give r = (5-3)/(4-0) = 0.5, the midpoint.
	 */
	void findAndAddThreshVal(ThresholdList thresholdList,
							 int s1, int s2, int row1, int col1, int row2, int col2) {
		double diff1 = calcFnc(s1, row1, col1) - incrementalValue, diff2 = calcFnc(s2, row1, col1);
		double r = (diff2 - diff1) / ((calcFnc(s1, row2, col2) - incrementalValue - diff1) -
									  (calcFnc(s2, row2, col2) - diff2));
		double x = ColToX(col1 + r * (col2 - col1));
		double y = RowToY(row1 + r * (row2 - row1));
		for (Threshold thresh : thresholdList.thresholds)
			if (MathUtils.veryClose(thresh.x, x) && MathUtils.veryClose(thresh.y, y))
				return;
		thresholdList.add(s1, s2, x, y);
	}


	/**
	 * In the cost-effectiveness case, marks where the pair's net-benefit difference at wtp =
	 * marginal is zero. Otherwise it marks where the ev difference equals marginal. Ties are added
	 * with strategy indices 0, 0, and the points are sorted along the line at the end.
	 */
	void getMarginalLine(ThresholdList thresholdList, int s1, int s2, double marginal) {
		for (int row = 0; row < sensitivityOutput.getNumCalcs2Dim(); ++row) {
			int oldValence = -1;
			for (int col = 0; col < sensitivityOutput.getNumCalcs1Dim(); ++col) {
				// For non-CE output the marginal is passed as 0, so marginaldiff is the raw ev
				// difference and is compared against marginal below. For CE output it is compared
				// against 0.
				double marginaldiff = getOneMarginalAdjusted(s1, s2, row, col, isCE ? marginal : 0);
				if (! isCE && MathUtils.veryClose(marginal, marginaldiff)) {
					oldValence = -1;
					thresholdList.add(0, 0, ColToX(col), RowToY(row));
				}
				else if (isCE && MathUtils.veryClose(0, marginaldiff) &&
						 ! MathUtils.veryClose(0, getOneMarginalAdjusted(s1, s2, row, col, marginal + 1000))) {
					oldValence = -1;
					thresholdList.add(0, 0, ColToX(col), RowToY(row));
				}
				else if (oldValence != -1) {
					// The valence is 1 above the marginal line and 0 at or below it.
					int newValence = isCE ? (marginaldiff > 0 ? 1 : 0) : (marginaldiff > marginal ? 1 : 0);
					if (oldValence != newValence)
						findAndAddMargThreshVal(thresholdList, s1, s2, row, col - 1, row, col, marginal);
					oldValence = newValence;
				}
				else
					oldValence = isCE ? (marginaldiff > 0 ? 1 : 0) : (marginaldiff > marginal ? 1 : 0);
			} // cols
		} // rows

		for (int col = 0; col < sensitivityOutput.getNumCalcs1Dim(); ++col) {
			int oldValence = -1;
			for (int row = 0; row < sensitivityOutput.getNumCalcs2Dim(); ++row) {
				double marginaldiff = getOneMarginalAdjusted(s1, s2, row, col, isCE ? marginal : 0);
				if (! isCE && MathUtils.veryClose(marginal, marginaldiff))
					oldValence = -1;
				else if (isCE && MathUtils.veryClose(0, marginaldiff) &&
						 ! MathUtils.veryClose(0, getOneMarginalAdjusted(s1, s2, row, col, marginal + 1000)))
					oldValence = -1;
				else if (oldValence != -1) {
					int newValence = isCE ? (marginaldiff > 0 ? 1 : 0) : (marginaldiff > marginal ? 1 : 0);
					if (oldValence != newValence)
						findAndAddMargThreshVal(thresholdList, s1, s2, row - 1, col, row, col, marginal);
					oldValence = newValence;
				}
				else
					oldValence = isCE ? (marginaldiff > 0 ? 1 : 0) : (marginaldiff > marginal ? 1 : 0);
			} // rows
		} // cols

		// sort the points along the line
		if (thresholdList.thresholds.size() > 0) {
			ThresholdLineFixer.ThreshLineFixerSensAn fixer = new ThresholdLineFixer.ThreshLineFixerSensAn(this);
			BitVect32 settings = new BitVect32(ThresholdList.Sens2Flags.SIZE);
			settings.setHasValue(ThresholdList.Sens2Flags.s2_favorSameDir, true);
			fixer.sortLinePoints(thresholdList, settings);
		}
	} // getMarginalLine


	/**
	 * For CE output this is (m·e1 − c1) − (m·e2 − c2). For example, m = 50, e1 = 2, c1 = 60, e2 =
	 * 1 and c2 = 20 give 40 − 30 = 10. Otherwise it is ev1 − ev2 − m.
	 */
	protected double getOneMarginalAdjusted(int s1, int s2, int row, int col, double marginal) {
		return isCE ?
			(marginal * eff(s1, row, col) - cost(s1, row, col)) - (marginal * eff(s2, row, col) - cost(s2, row, col)) :
			ev(s1, row, col) - ev(s2, row, col) - marginal;
	}


	void findAndAddMargThreshVal(ThresholdList thresholdList,
								 int s1, int s2, int row1, int col1, int row2, int col2, double marginal) {
		double marginal1 = getOneMarginalAdjusted(s1, s2, row1, col1, marginal),
			   marginal2 = getOneMarginalAdjusted(s1, s2, row2, col2, marginal);
		// Values with the same strict sign cannot bracket a zero, so no point is added.
		if (marginal1 * marginal2 > 0.0) return;
		// r = m1 / (m1 − m2). For example, m1 = 2 and m2 = −6 give r = 1 / (1 + 3) = 0.25 of the
		// way from the first grid point.
		double r = 1 / (1.0 - (marginal2 / marginal1));
		thresholdList.add(s1, s2, ColToX(col1 + r * (col2 - col1)), RowToY(row1 + r * (row2 - row1)));
	}
} // ThresholdFinder2D
