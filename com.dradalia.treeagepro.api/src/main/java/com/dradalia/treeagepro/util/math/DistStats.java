package com.dradalia.treeagepro.util.math;

/**
 * Immutable holder of summary statistics. Values are stored as given, and nothing is computed or
 * checked here.
 */
public final class DistStats {
  private final double mean;
  private final double median;
  private final double mode;
  private final double sd;
  private final double variance;
  private final double sum;
  private final double lowVal;
  private final double highVal;
  private final double conf025;
  private final double conf975;
  private final double conf0x;
  private final double conf9x;
  private final double varMeanEst;
  private final double stdErrMeanEst;
  private final int size;
  private final double negProp;

  /**
   * Arguments are positional and all but size are doubles, so order matters. minVal and maxVal
   * become lowVal and highVal.
   */
  public DistStats(int size, double mean, double median, double mode, double sd,
      double variance, double sum, double minVal, double maxVal,
      double conf025Pt, double conf975Pt, double conf0x, double conf9x,
      double varMeanEst, double stdErrMeanEst) {

    super();

    this.size = size;
    this.mean = mean;
    this.median = median;
    this.mode = mode;
    this.sd = sd;
    this.variance = variance;
    this.sum = sum;
    this.lowVal = minVal;
    this.highVal = maxVal;
    this.conf025 = conf025Pt;
    this.conf975 = conf975Pt;
    this.conf0x = conf0x;
    this.conf9x = conf9x;
    this.varMeanEst = varMeanEst;
    this.stdErrMeanEst = stdErrMeanEst;
    this.negProp = Double.NaN;
  }

  /**
   * From the variance the standard deviation and the variance and standard error of the mean
   * estimate are derived. zeroProb (share of values at or below zero) is kept as the negative
   * proportion; the other constructor leaves it NaN.
   */
  public DistStats(int size, double mean, double median, double mode, double variance, double sum,
      double minVal, double maxVal, double conf025Pt, double conf975Pt, double conf0x, double conf9x,
      double zeroProb) {
    this.size = size;
    this.mean = mean;
    this.median = median;
    this.mode = mode;
    this.sd = Math.sqrt(variance);
    this.variance = variance;
    this.sum = sum;
    this.lowVal = minVal;
    this.highVal = maxVal;
    this.conf025 = conf025Pt;
    this.conf975 = conf975Pt;
    this.conf0x = conf0x;
    this.conf9x = conf9x;
    this.varMeanEst = variance / size;
    this.stdErrMeanEst = Math.sqrt(variance / size);
    this.negProp = zeroProb;
  }

  /**
   * Size is stored as int but returned as double.
   */
  public double getSize() {
    return size;
  }

  public double getMean() {
    return mean;
  }

  public double getMedian() {
    return median;
  }

  public double getMode() {
    return mode;
  }

  public double getSd() {
    return sd;
  }

  public double getVariance() {
    return variance;
  }

  public double getSum() {
    return sum;
  }

  public double getLowVal() {
    return lowVal;
  }

  public double getHighVal() {
    return highVal;
  }

  public double getConf025() {
    return conf025;
  }

  public double getConf975() {
    return conf975;
  }

  public double getConf0x() {
    return conf0x;
  }

  public double getConf9x() {
    return conf9x;
  }

  public double getVarMeanEst() {
    return varMeanEst;
  }

  public double getStdErrMeanEst() {
    return stdErrMeanEst;
  }

  /** Share of values at or below zero (NaN when not known). */
  public double getNegProp() {
    return negProp;
  }

  /** Lower end of the normal 95% confidence interval of the mean. */
  public double getMeanLower() {
    return mean - Z_95 * stdErrMeanEst;
  }

  /** Upper end of the normal 95% confidence interval of the mean. */
  public double getMeanUpper() {
    return mean + Z_95 * stdErrMeanEst;
  }

  /** Two-sided 95% normal quantile. */
  private static final double Z_95 = 1.959963984540054;

  /**
   * use950 selects the 5%/95% pair instead of 2.5%/97.5%. For example, true gives 0.05 and 0.95,
   * and false gives 0.025 and 0.975.
   */
  public static double get025Prob(boolean use950) {
    return use950 ? 0.05d : 0.025d;
  }

  public static double get095Prob(boolean use950) {
    return use950 ? 0.95d : 0.975d;
  }

  /** @return the statistics' titles, in {@link StatsBasic} order (a statistic's index selects its title) */
  public static String[] getStaticsicsArray() {
    return java.util.Arrays.stream(StatsBasic.values()).map(stat -> stat.title).toArray(String[]::new);
  }

  public enum StatsBasic {
    /**
     * title is the display label. The last two titles state the formulas behind varMeanEst and
     * stdErrMeanEst: variance divided by size, and its square root.
     */
    MEAN_STAT("Mean"), SD_STAT("Std Deviation"), MIN_STAT("Minimum"), P2PT5_STAT(
        "2.5%"), P10_STAT("10%"), P50_MED_STAT("Median"), P90_STAT("90%"), P97PT5_STAT(
        "97.5%"), MAX_STAT("Maximum"), SUM_STAT("Sum"), SIZE_STAT("Size (n)"), VAR_STAT(
        "Variance"), VAR_MEAN_STAT("Variance/Size"), STD_ERR_MEAN(
        "SQRT[Variance/Size]"), LOWER_BOUND("95% Lower Bound"), UPPER_BOUND(
        "95% Upper Bound"), NEG_PROP("Proportion <= 0");
    public final String title;

    private StatsBasic(String title) {
      this.title = title;
    }

  }
}
