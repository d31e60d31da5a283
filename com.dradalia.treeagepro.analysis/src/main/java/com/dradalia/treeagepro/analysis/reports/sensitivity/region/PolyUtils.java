/*
 * Builds the polygon for each strategy's region on a two-way sensitivity graph, using the seisw
 * polygon clipping library. PolyGenerator takes the graph rectangle from the low and high bounds
 * of the first two sensitivity variables. For one strategy, it then clips that rectangle against
 * the threshold lines to every other strategy. threshToPoly turns a threshold list into a polygon,
 * and prepare records the winding of that polygon in a flag field kept on the generator.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.region;

import com.seisw.util.geom.Clip;
import com.seisw.util.geom.PolyDefault;
import com.dradalia.treeagepro.analysis.reports.sensitivity.nway.SensitivityNWayOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.Threshold;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdList;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;

import java.awt.geom.Point2D;

/**
 * Works with polygons.
 */
public class PolyUtils {

	public static class PolyGenerator {

		/**
		 * Coordinate multipliers and corners of the graph area.
		 */
		public class XYCoordMultiplier {

			/**
			 * Both multipliers are fixed at 1, so threshold points are used unscaled.
			 */
			public final int multX;
			public final int multY;

			public final DoublePoint bl;
			public final DoublePoint tl;
			public final DoublePoint tr;
			public final DoublePoint br;

			XYCoordMultiplier(SensitivityNWayOutput results) {

				super();

				final SensVariableUtil sensVariableUtil = results.getSensVariableUtil();
				final SensVar xVar = sensVariableUtil.dim(0).getMainSensVar();
				final SensVar yVar = sensVariableUtil.dim(1).getMainSensVar();

				final double xLow  = xVar.getLow();
				final double xHigh = xVar.getHigh();
				final double yLow  = yVar.getLow();
				final double yHigh = yVar.getHigh();

				this.multX = 1;
				this.multY = 1;

				this.bl = new DoublePoint(xLow,  yLow);
				this.tl = new DoublePoint(xLow,  yHigh);
				this.tr = new DoublePoint(xHigh, yHigh);
				this.br = new DoublePoint(xHigh, yLow);

			}

			void graphRectToPoly(PolyDefault poly) {
				poly.add(this.bl);
				poly.add(this.tl);
				poly.add(this.tr);
				poly.add(this.br);
			}

			/**
			 * The placeholder region is a single point at the bottom-left corner of the graph.
			 */
			void graphCornerToPoly(PolyDefault poly) {
				poly.add(this.bl);
			}
		}

		SensitivityNWayOutput results;
		XYCoordMultiplier multXY;

		public PolyGenerator(SensitivityNWayOutput results) {
			super();
			this.results = results;
			this.multXY = new XYCoordMultiplier(results);
		}

		PolyDefault threshToPoly(ThresholdList thrList) {
			// An empty threshold list yields null, which makeOnePoly replaces with the whole graph
			// rectangle.
			if (thrList.thresholds.size() == 0) {
				return null;
			}

			final PolyDefault myPoly = new PolyDefault();
			for (final Threshold thr: thrList.thresholds) {
				myPoly.add(thr.x * multXY.multX, thr.y * multXY.multY);
			}
			return myPoly;
		}

		static class DoublePoint extends Point2D {
			double x;
			double y;

			DoublePoint(double x1, double y1) {
				this.x = x1;
				this.y = y1;
			}

			@Override
			public double getX() {
				return x;
			}

			@Override
			public double getY() {
				return y;
			}

			@Override
			public void setLocation(double x1, double y1) {
				this.x = x1;
				this.y = y1;
			}
		}

		boolean prepLine(PolyDefault poly) {
			return prepare(poly);
		}

		/**
		 * Sums (x0 - x1) * (y0 + y1) over consecutive point pairs, starting with the pair from the
		 * last point to the first. The loop stops early once a point repeats the first one.
		 * Returns false when there are fewer than three points or the sum is zero.
		 */
		boolean prepare(PolyDefault poly) {

			int ii;
			final PolyDefault linepoly = poly;
			DoublePoint pt1;
			DoublePoint pt0;
			long total = 0;
			final DoublePoint esc;

			final int rhb = linepoly.getNumPoints();

			esc = new DoublePoint(linepoly.getX(0), linepoly.getY(0));
			pt1 = esc;
			pt0 = new DoublePoint(linepoly.getX(rhb - 1), linepoly.getY(rhb - 1));

			for (ii = 1; ii < rhb; ii++) {
				total += (long) (pt0.x - pt1.x) * (pt0.y + pt1.y);
				pt0 = pt1;
				pt1 = new DoublePoint(linepoly.getX(ii), linepoly.getY(ii));

				// Test for closed
				if ((pt1.x == esc.x) && (pt1.y == esc.y)) {
					break;
				}
			}

			if ((rhb < 3) || (total == 0)) {
				return false; // Unsuitable poly
			}

			// Record the orientation of the poly in the ORIENT bit
			Flags = (Flags & ~ORIENT) | ((total < 0 ? 0 : ORIENT) & ORIENT);

			return (true);
		}

		/**
		 * Flags is written only by prepare and keeps its value between calls on the same
		 * generator. RESERVED of 255 places ORIENT at 256, just above the low eight bits.
		 */
		private int Flags;
		static final int RESERVED = 255;
		static final int ORIENT = RESERVED + 1;
		static final int DIR = ORIENT;
		static final int INV  = 0;

		public PolyDefault makeDummyPoly(){
			PolyDefault graphPoly = new PolyDefault();
			multXY.graphCornerToPoly(graphPoly);
			return graphPoly;
		}

		/**
		 * Starts from a copy of the graph rectangle. For every other strategy, it intersects the
		 * running region with the side of each threshold line that getInvert selects. What remains
		 * after all comparisons is this strategy's region.
		 */
		public PolyDefault makeOnePoly(int strategyIndex) {
			PolyDefault graphPoly = new PolyDefault();
			multXY.graphRectToPoly(graphPoly);
			PolyDefault prevPoly = copy(graphPoly);

			for (int otherIndex = 0; otherIndex < results.getNumRgns(); ++otherIndex) {
				if (strategyIndex == otherIndex) {
					continue;
				}

				// Compare against all the other options
				PolyDefault newPoly = null;
				ThresholdList otherThrLst;
				for (final ThresholdList thrLst: results.getLines(strategyIndex, otherIndex)) {
					otherThrLst = thrLst;

					// Construct polygon for given threshold list
					newPoly = threshToPoly(otherThrLst);
					// A list with no points stands for the whole rectangle, so the inverted branch
					// leaves nothing and the other branch keeps the full rectangle.
					if (newPoly == null) {
						newPoly = graphPoly;
					} else {
						prepLine(newPoly);
					}

					// With the invert flag set, the kept area is the rectangle minus the line
					// polygon. Otherwise it is the part of the line polygon inside the rectangle.
					if (results.getInvert(strategyIndex, otherIndex, thrLst)) {
						// newPoly = graphPoly minus newPoly
						newPoly = (PolyDefault) Clip.difference(graphPoly, newPoly, PolyDefault.class);
					} else {
						// newPoly = graphPoly minus (graphPoly minus newPoly)
						PolyDefault inverse = (PolyDefault) Clip.difference(graphPoly, newPoly, PolyDefault.class);
						newPoly = (PolyDefault) Clip.difference(graphPoly, inverse, PolyDefault.class);
					}

					// When either side has other than one inner polygon, each pair of pieces is
					// intersected separately and the results are unioned. Otherwise a single
					// intersection is enough.
					if ((prevPoly.getNumInnerPoly() != 1) || (newPoly.getNumInnerPoly() != 1)) {
						PolyDefault tempPoly = new PolyDefault();
						for (int iPrev = 0; iPrev < prevPoly.getNumInnerPoly(); ++iPrev) {
							for (int iNew = 0; iNew < newPoly.getNumInnerPoly(); ++iNew) {
								PolyDefault intsect;
								intsect = (PolyDefault) Clip.intersection(
										prevPoly.getInnerPoly(iPrev),
										newPoly.getInnerPoly(iNew));
								tempPoly = (PolyDefault) Clip.union(tempPoly, intsect);
							}
						}
						prevPoly = tempPoly;
					} else {
						prevPoly = (PolyDefault) Clip.intersection(prevPoly, newPoly, PolyDefault.class);
					}
				}
			}
			return prevPoly;
		}

		/**
		 * Unions poly with an empty polygon and adds the result to a fresh PolyDefault.
		 * makeOnePoly clips this result, while graphPoly stays as the fixed rectangle.
		 */
		public static PolyDefault copy(PolyDefault poly) {
		final PolyDefault dupd = new PolyDefault();
		final PolyDefault nullPoly = new PolyDefault();
		dupd.add(Clip.union(poly, nullPoly));
		return dupd;
		}
		}
}
