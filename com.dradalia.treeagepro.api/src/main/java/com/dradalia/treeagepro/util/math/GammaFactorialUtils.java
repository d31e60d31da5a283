package com.dradalia.treeagepro.util.math;

final class GammaFactorialUtils {
	
	/**
	 * Variants are selected by ordinal in gammaFnPick, so reordering these constants changes which
	 * variant a mode number picks.
	 */
	enum GammaVariantTypes {
		GAMMAFN_STIRLINGS,
		GAMMAFN_SUN_FDLIBM,
		GAMMAFN_LANCZOS9,
		GAMMAFN_LANCZOS15
	}
	
	/**
	 * Returns val * (val-1) * ... * (stopAt+1): factorial(5, 1) is 120; val ≤ 0 gives 1.0.
	 */
	private static double factorial(final int val, final int stopAt) {
		if (val <= 0) {
			return 1.0;
		} else {
			double res = 1.0;
			for (int i = val; i > stopAt; i--) {
				res *= i;
			}
			return res;
		}
	}
	
	private static double gammaFnStirlings(double x) {
		// x = -1 means gamma(0), which is answered with the finite value 1e20.
		if (x == -1)
			return 1e20;
		Double fact = checkFactorial(x);
		if (fact == null) {
			//Stirling's approximation of x! with its first correction term
			double stirlingSer = 1 + 1.0 / (12.0 * x);
			fact = stirlingSer * Math.exp(-x) * Math.pow(x, x) * Math.sqrt(2 * Math.PI * x);
		}
		return fact;
	}
	
	/**
	 * 
	 * @param x The value to check.
	 * @return The factorial of the rounded value if x is below 18 and very close
	 * to an integer. Else, returns null.
	 */
	private static Double checkFactorial(double x) {
		final int rounded = (int) Math.round(x);
		// Near-integer inputs below 18 use the exact product: checkFactorial(4.0) is 24.0.
		if (x < 18 && MathUtils.veryClose(x, rounded)) {
			return factorial(rounded, 1);
		} else {
			return null;
		}
	}
	
	/**
	 * <p>Gamma function using the default variant: Stirling's approximation,
	 * or FDLIBM for inputs between 1 and 2.</p>
	 *
	 * @return The gamma function of the input.
	 */
	static double gammaFn(final double in ) {
		return gammaFnPick(in, GammaVariantTypes.GAMMAFN_STIRLINGS.ordinal());
	}
	
	static double gammaFnPick(double x, int mode) {
		// gamma(x) = (x-1)!, so every branch works on x - 1: gammaFnPick(5, mode) gives 24.
		if (x == 0)
			return 1e20;
		Double res = checkFactorial(x - 1);
		if (res == null) {
			if (mode == GammaVariantTypes.GAMMAFN_SUN_FDLIBM.ordinal()) {
				res = GammaVariants.factorialFDLIBM(x - 1);
			} else if (mode == GammaVariantTypes.GAMMAFN_LANCZOS9.ordinal()) {
				res = GammaVariants.lanczosGamma9(x - 1);
			} else if (mode == GammaVariantTypes.GAMMAFN_LANCZOS15.ordinal()) {
				res = Math.exp(GammaVariants.lanczosLGamma15(x - 1));
			} else if (x > 1 && x < 2) {
				res = GammaVariants.factorialFDLIBM(x - 1);
			} else {
				res = gammaFnStirlings(x - 1);
			}
		}
		return res;
	}
	
}
