/*
 * Immutable record of one distribution's sampled value in one trial, used as both key and value in
 * the MCResults maps. Equality and hashing use only the trial and distribution number, so a lookup
 * probe built with a NaN value still finds the stored record.
 */
package com.dradalia.treeagepro.report.filter;

public final class MCDist implements Comparable<MCDist>, IMCBase {

  private final int trial;
  private final int distNum;
  private final double value;

  /**
   * @param trial
   *      trial iteration
   * @param distNum
   *      dist num
   * @param value
   *      value
   */
  public MCDist(final int trial, final int distNum, final double value) {
    this.trial = trial;
    this.distNum = distNum;
    this.value = value;
  }

  @Override
  public String toString() {
    return String.format("%d:  Dist num: %d    %f ", this.trial, this.distNum, this.value);
  }

  @Override
  public int getTrial() {
    return this.trial;
  }

  @Override
  public int getIndex() {
    return this.distNum;
  }

  @Override
  public double getValue() {
    return this.value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.distNum;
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
    final MCDist other = (MCDist) obj;
    if (this.distNum != other.distNum)
      return false;
    if (this.trial != other.trial)
      return false;
    return true;
  }

  @Override
  public int compareTo(final MCDist dist) {
    // Orders by trial first, then distribution number, so (2, 7) sorts before (3, 1). The value is
    // ignored, which keeps ordering consistent with equals.
    if (this.trial > dist.getTrial())
      return 1;
    if (this.trial < dist.getTrial())
      return -1;
    if (this.distNum > dist.getIndex())
      return 1;
    if (this.distNum < dist.getIndex())
      return -1;
    return 0;
  }

}
