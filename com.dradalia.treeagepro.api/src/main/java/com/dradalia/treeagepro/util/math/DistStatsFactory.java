/*
 * Builds DistStats from values and optional weights in two passes. The first pass totals the
 * weights, weighted sum, most-weighted value, range and count of non-positive values, and the sum
 * is then divided by total weight to give the mean. The second pass adds up the weighted variance
 * and records, for each marker fraction, the first value whose running weight reaches it; this is
 * a percentile only if the values are sorted ascending.
 */
package com.dradalia.treeagepro.util.math;

/**
 * <p>
 *         A utility class which can generate {@code DistStats} objects from
 *         given arrays.
 * </p>
 */
public final class DistStatsFactory {
	
	public static DistStats getDistStats(final double[] values) {
		// Uses equal weights and nExam equal to the sample count.
		return getDistStats(values, null, values.length);
	}

	public static DistStats getDistStats(final double[] values, final double[] probs, final int nExam) {
        return getDistStats(values, probs, 0.1, false, nExam);
    }

    public static DistStats getDistStats(final double[] values, final double[] probs, final double alphaLevel, final boolean inRanged, final int nExam) {
        final double prb_lvl95 = DistStats.get095Prob(inRanged);
        final double ptile_25 = DistStats.get025Prob(inRanged);

        final double midpt = 0.5;

        //given in the argument
        double alpha = alphaLevel;
        double beta = 1 - alpha;

        double softMean = 0.0, magdist = 0.0;
        double uncertainty = 0.0, zeroProb = 0.0;
        final int len = values.length;

        boolean multiEntry = false;
        double modeProb = 0.0;
        double modeEntry = 0.0;

        double minimum = Double.MAX_VALUE;
        double maximum = -Double.MAX_VALUE;

        double aggregateProb = 0.0;

        for (int i = 0; i < len; i++) {
            double val = values[i];
            // Without probs, each value weighs 1/length; with probs, the array must be at least as
            // long as values.
            double prob = (probs == null) ? 1.0 / values.length : probs[i];

            //keep running tally
            aggregateProb += prob;
            softMean += prob * val;
            // Overwritten at each step, so it ends as nExam times the unnormalized weighted sum:
            // values {2, 4} with no probs and nExam 2 give 6.
            magdist = nExam * softMean;

            //track the most probable value
            if (prob > modeProb) {
                modeProb = prob;
                if (i > 0) {
                    multiEntry = true; 
                }
                modeEntry = val;
            }

            //min and max
            minimum = (val < minimum) ? val : minimum;
            maximum = (val > maximum) ? val : maximum;

            // Counts values, not weights. For empty input the later division is 0/0 and gives NaN.
            if (val <= 0) {
                zeroProb++;
            }

        }

        //share of values at or below zero
        zeroProb /= values.length;


        //empty input yields zeros
        if (len == 0) {
            softMean = minimum = maximum = 0.0;
        } else if (aggregateProb == 0) {
            // When all weights are zero the mean cannot be normalized, so it becomes an infinity
            // with the sign of the weighted sum.
            softMean = softMean >= 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        } else {
            softMean /= aggregateProb;
        }

        // Thresholds are scaled by the total weight, so the weights need not sum to 1.
        double kdf1 = prb_lvl95 * aggregateProb,
                kdf3 = midpt * aggregateProb,
                kdf4 = ptile_25 * aggregateProb,
                alphaNorm = alpha * aggregateProb,
                betaNorm = beta * aggregateProb;

        //a mode is reported only if the most probable value is not the first one
        if (!multiEntry) {
            modeEntry = 0.0;
        }

        boolean found95 = false, foundMedian = false, found25 = false, foundAlpha = false, foundBeta = false;
        double tdf1Val = 0.0, tdf2Val = 0.0, tdf4Val = 0.0, alphaVal = 0.0, betaVal = 0.0;
        double cumulativeProb = 0.0;

        for (int index = 0; index < len; ++index) {
            double val = values[index];
            double prob = (probs == null) ? 1.0 / values.length : probs[index];

            //weighted squared deviation from the mean
            uncertainty += prob * (val - softMean) * (val - softMean);
            cumulativeProb += prob;
            //first value whose cumulative weight reaches each marker
            if (!found95 && cumulativeProb >= kdf1) {
                tdf1Val = val;
                found95 = true;
            }
            if (!foundBeta && cumulativeProb >= betaNorm) {
                betaVal = val;
                foundBeta = true;
            }
            if (!foundMedian && cumulativeProb >= kdf3) {
                tdf2Val = val;
                foundMedian = true;
            }
            if (!foundAlpha && cumulativeProb >= alphaNorm) {
                alphaVal = val;
                foundAlpha = true;
            }
            if (!found25 && cumulativeProb >= kdf4) {
                tdf4Val = val;
                found25 = true;
            }
        }
        
        if (aggregateProb != 0) {
            uncertainty /= aggregateProb;
        }

        return new DistStats(nExam, softMean, tdf2Val, modeEntry, uncertainty, magdist, minimum, maximum, tdf4Val, tdf1Val, alphaVal, betaVal, zeroProb);
    }
	
}
