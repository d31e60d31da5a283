/*
 * Computes normal-approximation confidence intervals from two paired samples of equal length: one
 * for meanX2*defaultValue - meanX1, and one for the ratio meanX1/meanX2. Both use the sample
 * variances, the covariance and a two-sided z quantile. The list overload first reduces each pair
 * of rows to element-wise differences (row 0 minus row 1), then delegates to the array overload.
 */
package com.dradalia.treeagepro.util.math;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

public final class PredictionIntervalsProcessor {

	/**
	 * Predicted x, LowerX, UpperX, y/x, LowerY, UpperY
     */

    public static double[] process(double[] dataXStudy1, double[] dataXStudy2, double confidence, double defaultValue) {

        // n is taken from the first array only; Covariance rejects arrays of unequal length or
        // with fewer than two elements.
        int n = dataXStudy1.length;

        double meanXStudy1 = mean(dataXStudy1);
        double meanXStudy2 = mean(dataXStudy2);

        double odds = meanXStudy2 * defaultValue - meanXStudy1;

        double var_odds = variance(dataXStudy1);

        double var_logOddsTgt = variance(dataXStudy2);

        double cov = covariance(dataXStudy2, dataXStudy1);

        // Standard error of the mean of defaultValue*X2 - X1, from Var(aX2 - X1) = Var(X1) +
        // a²Var(X2) - 2a·Cov.
        double quasiSE = sqrt((var_odds + defaultValue * defaultValue * var_logOddsTgt - 2 * defaultValue * cov)/n);

        // Two-sided level: a confidence of 0.95 gives p = 0.975, so z0 is about 1.96.
        double p = (1 + confidence)/2;

        double z0 = qnorm(p, 0.0, 1.0);

        // Calculation way 1
        double t1 = odds - z0 * quasiSE;
        double t2 = odds + z0 * quasiSE;

        // Calculation way 2
        double ratio = meanXStudy1/meanXStudy2;

        double vcoef = meanXStudy2 * meanXStudy2 * var_odds * n - 2.0 * meanXStudy2 * meanXStudy1 * cov * n + meanXStudy1 * meanXStudy1 * var_logOddsTgt * n + (cov * cov - var_logOddsTgt * var_odds) * (z0 * z0);

        double t3 = sqrt(vcoef * (z0 * z0));

        // t4 and t5 are the roots of (m2²n - v2z²)r² - 2(m1m2n - cov·z²)r + (m1²n - v1z²) = 0,
        // whose quarter-discriminant equals z²·vcoef, hence t3; min and max then order them as
        // lower and upper bounds.
        double t4 = (meanXStudy2*meanXStudy1*n-cov*(z0*z0)+t3) / (meanXStudy2*meanXStudy2*n-var_logOddsTgt*(z0*z0));

        double t5 = (meanXStudy2*meanXStudy1*n-cov*(z0*z0)-t3) / (meanXStudy2*meanXStudy2*n-var_logOddsTgt*(z0*z0));

        return new double[] {odds, t1, t2, ratio, min(t4, t5), max(t4, t5)};
    }

	public static double[] process(List<List<Double>> log_of_studies, List<List<Double>> logit_of_studies, double confidence, double defaultOR) {
        int totalLength = log_of_studies.get(0).size();
        double[] dataXStudy1 = new double[totalLength];
		double[] dataXStudy2 = new double[totalLength];

        for (int i = 0; i < totalLength; i++) {
			dataXStudy1[i] = log_of_studies.get(0).get(i) - log_of_studies.get(1).get(i);
			dataXStudy2[i] = logit_of_studies.get(0).get(i) - logit_of_studies.get(1).get(i);
		}

		return process(dataXStudy1, dataXStudy2, confidence, defaultOR);
	}

	private static double mean(double[] arr) {
		return Arrays.stream(arr).average().getAsDouble();
	}

	private static double variance(double[] arr) {
		return new Variance().evaluate(arr);
	}

	private static double covariance(double[] arr1, double[] arr2) {
		return new Covariance().covariance(arr1, arr2, true);
	}

	private static double qnorm(double x, double mu, double sigma) {
		return new NormalDistribution(null, mu, sigma, 1e-9).inverseCumulativeProbability(x);
	}
}
