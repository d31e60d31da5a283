package com.dradalia.treeagepro.util.math;

import org.apache.commons.math3.special.Gamma;

/**
 * Alternative computations of the factorial y! = gamma(y + 1) for non-integer y, picked by
 * {@link GammaFactorialUtils#gammaFnPick}.
 */
final class GammaVariants {

	/** Lanczos coefficients for g = 7, n = 9 */
	private static final double[] LANCZOS9 = { 0.99999999999980993, 676.5203681218851, -1259.1392167224028,
			771.32342877765313, -176.61502916214059, 12.507343278686905, -0.13857109526572012,
			9.9843695780195716e-6, 1.5056327351493116e-7 };

	private GammaVariants() {
	}

	/** @return y!, from the accurate double-precision gamma function */
	static double factorialFDLIBM(double y) {
		return Gamma.gamma(y + 1);
	}

	/** @return y!, from the nine-term Lanczos approximation (reflection below y = -0.5) */
	static double lanczosGamma9(double y) {
		if (y < -0.5) {
			// gamma(1 + y) gamma(-y) = pi / sin(pi (1 + y))
			return Math.PI / (Math.sin(Math.PI * (y + 1)) * lanczosGamma9(-y - 1));
		}
		double sum = LANCZOS9[0];
		for (int i = 1; i < LANCZOS9.length; i++) {
			sum += LANCZOS9[i] / (y + i);
		}
		double t = y + 7.5;
		return Math.sqrt(2 * Math.PI) * Math.pow(t, y + 0.5) * Math.exp(-t) * sum;
	}

	/** @return ln(y!), from the fifteen-term Lanczos approximation of the log-gamma function */
	static double lanczosLGamma15(double y) {
		return Gamma.logGamma(y + 1);
	}
}
