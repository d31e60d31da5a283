package com.dradalia.treeagepro.util.math;

/**
 * A simple implementation of natural cubic spline interpolation for uniform x data.
 *
 */
public final class Spline {
	private final double[] y;
	private final double[] y2;

	/**
	 * Constructor assuming x is uniform intervals from 0 to size-1
	 * @param y values to interpolate at each x=0..size-1
	 */
	public Spline(double[] y) {
		this.y = y;
		y2 = new double[y.length];
		double[] u = new double[y.length];
		// Forward sweep of the tridiagonal system for unit spacing (diagonal 4, off-diagonals 1).
		// y2 at both ends stays 0, which is the natural end condition. Fewer than 3 points leaves
		// y2 all 0, which gives straight lines.
		for( int i=1 ; i < y.length-1 ; ++i ) {
			y2[i] = -1 / (4 + y2[i-1]);
			u[i] = (6 * (y[i+1] - 2 * y[i] + y[i-1]) - u[i-1]) / (4 + y2[i-1]);
		}
		for( int i=y.length-2 ; i >= 0 ; --i )
			y2[i] = y2[i] * y2[i+1] + u[i];
	}

	//Interpolate value at i + fraction, between 0 and 1 times the difference to the right x interval. Thus Interpolate(0, 0.5) would be between y[0] and y[1]
	public double interpolate(int i, double frac) {
		// frac 0 returns y[i] and frac 1 returns y[i+1].
		if (i == y.length - 1) // Guard against adding 1 to an array out of bounds
			return y[i];
		else
			return frac * y[i+1] + (1 - frac) * y[i] - (frac - 1) * frac * ((frac - 2) * y2[i] - (frac + 1) * y2[i+1]) / 6.0;
	}
}
