/*
 * Immutable record of one payoff's value for one strategy in one trial, exposing the payoff number
 * as its index. Equality, hashing and ordering use the trial, strategy and payoff number but never
 * the value. As a result, a probe built with a NaN value matches the stored record in a map
 * lookup.
 */
package com.dradalia.treeagepro.report.filter;

public final class MCPayoff implements Comparable<MCPayoff>, IMCBase {
  private final int trial;
  private final int strategy;
  private final int payoff;
  private final double value;

  /**
   * @param trial
   *      trial num
   * @param strategy
   *      strategy num
   * @param payoff
   *      payoff num
   * @param value
   *      value
   */
  public MCPayoff(final int trial, final int strategy, final int payoff, final double value) {
    this.trial = trial;
    this.strategy = strategy;
    this.payoff = payoff;
    this.value = value;
  }

  @Override
  public String toString() {
    return String.format("%d:   Strategy: %d,  Payoff: %d,  (%f) |", this.trial, this.strategy, this.payoff, this.value);
  }

  @Override
  public int getTrial() {
    return this.trial;
  }

  /**
   * The strategy is not part of IMCBase, so only code holding an MCPayoff can read it.
   */
  public int getStrategy() {
    return this.strategy;
  }

  @Override
  public int getIndex() {
    return this.payoff;
  }

  @Override
  public double getValue() {
    return this.value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.payoff;
    result = prime * result + this.strategy;
    result = prime * result + this.trial;
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    final MCPayoff other = (MCPayoff) obj;
    if (this.payoff != other.payoff)
      return false;
    if (this.strategy != other.strategy)
      return false;
    if (this.trial != other.trial)
      return false;
    return true;
  }

  @Override
  public int compareTo(final MCPayoff payoff) {
    // Orders by trial, then strategy, then payoff number, so (1, 2, 0) sorts before (1, 3, 0),
    // which sorts before (2, 0, 0). The value plays no part, matching equals.
    if (this.trial > payoff.getTrial())
      return 1;
    if (this.trial < payoff.getTrial())
      return -1;
    if (this.strategy > payoff.getStrategy())
      return 1;
    if (this.strategy < payoff.getStrategy())
      return -1;
    if (this.payoff > payoff.getIndex())
      return 1;
    if (this.payoff < payoff.getIndex())
      return -1;
    return 0;
  }

}
