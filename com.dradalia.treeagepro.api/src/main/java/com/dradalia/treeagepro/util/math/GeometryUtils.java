package com.dradalia.treeagepro.util.math;

import java.util.function.BiConsumer;

public final class GeometryUtils {
	public record LinePoint(double x, double y) {};

	public static final class LineSegment {
		public final LinePoint pt1, pt2;
		public final double height, width, length;
		private final LinePoint midPoint;

		public LineSegment(final LinePoint pt1, final LinePoint pt2) {
			this(pt1.x, pt1.y, pt2.x, pt2.y);
		}

		public LineSegment(final double x1, final double y1, final double x2, final double y2) {
			this.pt1 = new LinePoint(x1, y1);
			this.pt2 = new LinePoint(x2, y2);
			this.height = pt2.y - pt1.y;
			this.width = pt2.x - pt1.x;
			this.length = Math.sqrt(height*height + width*width);
			this.midPoint = this.getArbitraryPoint(0.5);
		}

		/**
		 * Proportion 0 gives pt1 and 1 gives pt2; the range is only checked when assertions are
		 * enabled.
		 */
		public LinePoint getArbitraryPoint(final double proportion) {
			assert proportion >= 0 && proportion <= 1.0;
			return new LinePoint(this.pt1.x + proportion*this.width, this.pt1.y + proportion*this.height);
		}

		/**
		 * Returns a segment of the same length turned a quarter turn about the midpoint, e.g.
		 * (0,0)-(2,0) gives (1,1)-(1,-1).
		 */
		public LineSegment getPerpendicular() {
			final var x1 = midPoint.x - (this.height / 2.0);
			final var y1 = midPoint.y + (this.width / 2.0);
			final var x2 = midPoint.x + (this.height / 2.0);
			final var y2 = midPoint.y - (this.width / 2.0);
			return new LineSegment(x1, y1, x2, y2);
		}
	}

	public static final class LinesMeetAt {
		// TODO: expand text to cover edge cases such as overlapping lines and vertical lines
		public final double x, y, portion;

		/**
		 * This class takes the end points of two lines that share the same two x coordinates and returns the X value,
		 * Y value and length proportion where they meet from the first point passed.
		 *
		 * @param pt1x - x coordinate of the first point of both lines
		 * @param pt2x - x coordinate of the second point of both lines
		 * @param l1pt1y - y coordinate of first point in first line
		 * @param l2pt1y - y coordinate of first point in second line
		 * @param l1pt2y - y coordinate of second point in first line
		 * @param l2pt2y - y coordinate of second point in second line
		 */
		public LinesMeetAt(final double pt1x, final double pt2x, final double l1pt1y, final double l2pt1y, final double l1pt2y, final double l2pt2y) {

			final var run = pt2x - pt1x; // x values are the same for both lines
			final var rise1 = l1pt2y - l1pt1y;

			// Example: x from 0 to 10, first line rising 0 to 10, second flat at 5, gives x =
			// 5*(10/10)+0 = 5, portion 0.5, y = 5. Equal rises or a zero run divide by zero and
			// yield infinite or NaN values.
			x = (l2pt1y - l1pt1y) * (run / (rise1 - (l2pt2y - l2pt1y))) + pt1x;
			portion = (x - pt1x) / run;
			y = l1pt1y + (portion * rise1);
		}
	}

	// For every pixel, interpolates all item values from the data grid and plots the index of the optimal item.
	public static void processRasterField(final int numItems, final int scanLine1MaxX,
			final int scanLine2MaxY, final double l1pt1x, final double l1pt2x, final double l2pt1y,
			final double l2pt2y, final double scaleLine1Min, final double scaleLine1Max,
			final double scaleLine2Min, final double scaleLine2Max,
			final int numPixelsX, final int numPixelsY, final Number[][][] itemsData,
			final BiConsumer<int[], Integer> plotPixel, final boolean maximize) {
		final var pixelValues = new double[numItems];
		for(var y = 0; y < scanLine2MaxY; y++) {
			final var l2Progress = 1.0 * y / scanLine2MaxY;
			final var l2ScaleOffset = (l2Progress * (l2pt2y - l2pt1y)) + (l2pt1y - scaleLine2Min);
			final var pastRangeL2 = numPixelsY * (l2ScaleOffset / (scaleLine2Max - scaleLine2Min));
			// Rows before the grid are skipped; the break assumes the grid position grows with y,
			// as when l2pt2y exceeds l2pt1y and the scale max exceeds its min.
			if (pastRangeL2 < 0)
				continue;
			else if (pastRangeL2 >= numPixelsY)
				break;

			// The fractional part weights the next grid row, so 2.25 blends rows 2 and 3 at 0.75
			// and 0.25.
			final var yBottomWeight = pastRangeL2 % 1;
			final var pastRangeLine2Int = (int) pastRangeL2;
			for(var x = 0; x < scanLine1MaxX; x++) {

				final var l1Progress = 1.0 * x / scanLine1MaxX;
				final var l1ScaleOffset = (l1Progress * (l1pt2x - l1pt1x)) + (l1pt1x - scaleLine1Min);
				final var pastRangeL1 = numPixelsX * (l1ScaleOffset / (scaleLine1Max - scaleLine1Min));
				if (pastRangeL1 < 0)
					continue;
				else if (pastRangeL1 >= numPixelsX)
					break;
				// Linear interpolation of data points:
				final var xLeftWeight = pastRangeL1 % 1;
				final var pastRangeLine1Int = (int) pastRangeL1;

				for (var i = 0; i < numItems; i++) {
					// Reads index plus one, so itemsData needs numPixelsY+1 rows and numPixelsX+1
					// columns, and its entries must be Double.
					final var topOfLeftPoint = (Double) itemsData[pastRangeLine2Int][pastRangeLine1Int][i];
					final var topOfRightPoint = (Double) itemsData[pastRangeLine2Int][pastRangeLine1Int + 1][i];
					final var bottomOfLeftPoint = (Double) itemsData[pastRangeLine2Int + 1][pastRangeLine1Int][i];
					final var bottomOfRightPoint = (Double) itemsData[pastRangeLine2Int + 1][pastRangeLine1Int + 1][i];

					final var wholeXValue = topOfLeftPoint*(1-xLeftWeight) + topOfRightPoint*xLeftWeight;
					final var wholeTotalValue = bottomOfLeftPoint*(1-xLeftWeight) + bottomOfRightPoint*xLeftWeight;
					pixelValues[i] = wholeXValue*(1-yBottomWeight) + wholeTotalValue*yBottomWeight;
				}
				// Screen rows are flipped, so y = 0 plots on the last row.
				plotPixel.accept(new int[] {x, scanLine2MaxY - y - 1}, optimalIndex(pixelValues, maximize));
			}
		}
	}

	/**
	 * Ties keep the lowest index because the comparison is strict; an empty array throws.
	 */
	private static int optimalIndex(final double[] data, final boolean maximize) {
		var optimalValue = data[0];
		var optimalIndex = 0;
		for(var index = 1; index < data.length; index++) {
			if (maximize ? data[index] > optimalValue : data[index] < optimalValue) {
				optimalIndex = index;
				optimalValue = data[index];
			}
		}
		return optimalIndex;
	}

}
