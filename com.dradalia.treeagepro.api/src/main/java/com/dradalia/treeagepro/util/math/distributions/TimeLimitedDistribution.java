/*
 * Wraps another distribution, shares its sampler and forwards almost every call to it unchanged.
 * When that sampler defines a "minimumTime" parameter, density and hazard evaluate the wrapped
 * distribution no earlier than that minimum time.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.util.Optional;

/**
 * An adapter for a distribution that supports Minimum Time
 */
public class TimeLimitedDistribution extends Distribution
{

  private final Distribution adaptable;
  /**
   * Empty when the sampler has no "minimumTime" entry, which turns off the clamping in density and
   * hazard.
   */
  private final Optional<DistParameter> minTimeParam;

  public TimeLimitedDistribution(Distribution adaptable, NumericFormatting fmt)
  {
    super(adaptable.distSamplerAnalyze, fmt);
    this.adaptable = adaptable;
    this.minTimeParam = adaptable.distSamplerAnalyze.getParseableParam("minimumTime").isPresent() ? Optional.of(new DistParameter("minimumTime", DistributionConst.UI_ParamLabel_minTime, 3, fmt)) : Optional.empty();
  }

  /**
   * Evaluates the minimum time through the wrapped distribution and validates it as non-negative.
   * Callers must check that minTimeParam is present first, because get() throws on an empty
   * Optional.
   */
  private double getMinTime()
  {
    double minTime = adaptable.calculateParam(minTimeParam.get());
    return DistributionParametersUtil.checkNonNegative(minTimeParam.get().name, minTime);
  }

  @Override
  protected double getParamValue(DistParameter param)
  {
    return adaptable.getParamValue(param);
  }

  @Override
  public double density(double t, int var)
  {
    // The caller's t is checked before clamping, so a negative input is caught even when a minimum
    // time exists.
    MathUtils.checkNonNegative(t);
    if (minTimeParam.isPresent()) {
      // Raises early times to the minimum: with a minimum of 2, t = 0.5 is evaluated at 2, while t
      // = 3 is left as is.
      t = Math.max(t, getMinTime());
    }
    return adaptable.density(t, var);
  }

  @Override
  public double mean(int var)
  {
    return adaptable.mean(var);
  }

  @Override
  protected double nextSample()
  {
    return adaptable.nextSample();
  }

  @Override
  public double cumulativeProb(double t, int var)
  {
    return adaptable.cumulativeProb(t, var);
  }

  @Override
  public double hazard(double t)
  {
    if (minTimeParam.isPresent()) {
      // Same clamp as in density, but t is not checked for being non-negative here.
      t = Math.max(t, getMinTime());
    }
    return adaptable.hazard(t);
  }

  @Override
  public double transProb(double t2, double t1, int var)
  {
    return adaptable.transProb(t2, t1, var);
  }

  @Override
  public double valueAt(double t, int var)
  {
    return adaptable.valueAt(t, var);
  }

  @Override
  public void init(MyRandGen initSeed)
  {
    adaptable.init(initSeed);
  }

  @Override
  public int variateNameToIndex(String name)
  {
    return adaptable.variateNameToIndex(name);
  }

  @Override
  public Distribution.DistributionRange bounds(boolean quantile)
  {
    return adaptable.bounds(quantile);
  }

  @Override
  public Distribution.DistributionRange range(int key, boolean wantIntersection)
  {
    return adaptable.range(key, wantIntersection);
  }

}
