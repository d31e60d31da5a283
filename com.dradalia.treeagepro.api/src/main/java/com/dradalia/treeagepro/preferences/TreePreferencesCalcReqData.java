/*
 * A mutable holder for the preference values that a calculation needs: regional settings, the
 * calculation type, payoff indices, attribute weights, discount rates and a set of flags. Callers
 * fill it through the setters and the calculation reads it through the getters; nothing is
 * validated or derived here, and no setter depends on another. Unset fields keep Java defaults
 * (false, 0, or null for arrays, enums and settings), except the debugging state, which is created
 * on first read.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.treeagepro.util.math.RegionalSettings;

/**
 * Preference data required by calculations.
 */
public final class TreePreferencesCalcReqData {
  private RegionalSettings regionalSettings;
  private boolean isMultiAttr;
  private double markovCycleLength;
  private double desTimeUnit;
  /**
   * Stored and returned by reference, so edits a caller makes to the array after setWeights or
   * after getWeights show up here too; its length is not checked against numWeights.
   */
  private double[] weights;
  /**
   * Also kept by reference, with the same sharing as weights.
   */
  private double[] discountRates;
  private boolean suppressClonesDynamically;
  private boolean isCE;
  private boolean isWCC;
  private boolean reportExtraAttr;
  /**
   * Payoff indices are plain numbers with no range check; they stay 0 until set.
   */
  private int costPayoff;
  private int effPayoff;
  private int benPayoff;
  /**
   * Held as a short, so callers passing a larger int must cast it down themselves.
   */
  private short maxAttrToCalc;
  private short numWeights;
  private boolean allowNonCoherentProbs;
  private boolean evalProbReturnCache;
  /**
   * Stays null until setCalcType is called, so readers that switch on it must handle that case.
   */
  private PrefConst.CalcType calcType;
  /**
   * Like calcType, optPath and rbcalc are null until their setters run.
   */
  private PrefConst.OptType optPath;
  private PrefConst.RollbackCalculates rbcalc;
  private boolean forceFullCalc;
  private boolean probsOk;
  private boolean evNeedBranches;
  
  public enum ExpValType {ev_normal, ev_rollback}

  private DebuggingState debuggingState;

  public RegionalSettings getRegionalSettings() {
    return regionalSettings;
  }
  
  public void setRegionalSettings(RegionalSettings regionalSettings) {
    this.regionalSettings = regionalSettings;
  }
  
  public boolean isMultiAttr() {
    return isMultiAttr;
  }
  
  public void setMultiAttr(boolean isMultiAttr) {
    this.isMultiAttr = isMultiAttr;
  }
  
  public double getMarkovCycleLength() {
    return markovCycleLength;
  }
  
  public void setMarkovCycleLength(double markovCycleLength) {
    this.markovCycleLength = markovCycleLength;
  }
  
  public double getDESTimeUnit() {
    return desTimeUnit;
  }
  
  public void setDESTimeUnit(double desTimeUnit) {
    this.desTimeUnit = desTimeUnit;
  }
  
  public double[] getWeights() {
    return weights;
  }
  
  /**
   * No copy is taken; the caller's array becomes this object's weights.
   */
  public void setWeights(double[] weights) {
    this.weights = weights;
  }
  
  public double[] getDiscountRates() {
    return discountRates;
  }
  
  public void setDiscountRates(double[] discountRates) {
    this.discountRates = discountRates;
  }
  
  public boolean isSuppressClonesDynamically() {
    return suppressClonesDynamically;
  }
  
  public void setSuppressClonesDynamically(boolean suppressClonesDynamically) {
    this.suppressClonesDynamically = suppressClonesDynamically;
  }
  
  public boolean isCE() {
    return isCE;
  }
  
  public void setCE(boolean isCE) {
    this.isCE = isCE;
  }
  
  public boolean isWCC() {
    return isWCC;
  }
  
  public void setWCC(boolean isWCC) {
    this.isWCC = isWCC;
  }
  
  public boolean isReportExtraAttr() {
    return reportExtraAttr;
  }
  
  public void setReportExtraAttr(boolean reportExtraAttr) {
    this.reportExtraAttr = reportExtraAttr;
  }
  
  public boolean isAllowNonCoherentProbs() {
    return allowNonCoherentProbs;
  }
  
  public void setAllowNonCoherentProbs(boolean allowNonCoherentProbs) {
    this.allowNonCoherentProbs = allowNonCoherentProbs;
  }
  
  public int getCostPayoff() {
    return costPayoff;
  }
  
  public void setCostPayoff(int costPayoff) {
    this.costPayoff = costPayoff;
  }
  
  public int getEffPayoff() {
    return effPayoff;
  }
  
  public void setEffPayoff(int effPayoff) {
    this.effPayoff = effPayoff;
  }
  
  public int getBenPayoff() {
    return benPayoff;
  }
  
  public void setBenPayoff(int benPayoff) {
    this.benPayoff = benPayoff;
  }
  
  public short getMaxAttrToCalc() {
    return maxAttrToCalc;
  }
  
  public void setMaxAttrToCalc(short maxAttrToCalc) {
    this.maxAttrToCalc = maxAttrToCalc;
  }
  
  public short getNumWeights() {
    return numWeights;
  }
  
  public void setNumWeights(short numWeights) {
    this.numWeights = numWeights;
  }
  
  public boolean isEvalProbReturnCache() {
    return evalProbReturnCache;
  }
  
  public void setEvalProbReturnCache(boolean evalProbReturnCache) {
    this.evalProbReturnCache = evalProbReturnCache;
  }
  
  public PrefConst.OptType getOptPath() {
    return optPath;
  }
  
  public void setOptPath(PrefConst.OptType optPath) {
    this.optPath = optPath;
  }
  
  public void setRbcalc(PrefConst.RollbackCalculates rbcalc) {
    this.rbcalc = rbcalc;
  }
  
  public PrefConst.RollbackCalculates getRbcalc() {
    return rbcalc;
  }

  public void setCalcType(PrefConst.CalcType calcType) {
    this.calcType = calcType;
  }

   /**
   * Simple, CostEffectiveness, etc.
   *
   * @return the calculation type that was set.
   */
  public PrefConst.CalcType getCalcType() {
    return calcType;
  }

  public void setForceFullCalc(boolean forceFullCalc) {
    this.forceFullCalc = forceFullCalc;
  }

  public boolean isForceFullCalc() {
    return forceFullCalc;
  }

  public void setProbsOk(boolean probsOk) {
    this.probsOk = probsOk;
  }

  public boolean isProbsOk() {
    return probsOk;
  }

  public void setEVNeedBranches(boolean evNeedBranches) {
    this.evNeedBranches = evNeedBranches;
  }

  public boolean getEVNeedBranches() {
    return evNeedBranches;
  }

  /** Gets the debugging state, creating a default one if it was not set. */
  public DebuggingState getDebuggingState() {
    // A missing state is replaced by a default one and a warning goes to standard error; because
    // the new object is kept, the warning prints only once, unless setDebuggingState(null) clears
    // it again.
    if (debuggingState == null) {
      debuggingState = new DebuggingState();
      System.err.println("Warning: debugging state was not set");
    }
    return debuggingState;
  }

  public void setDebuggingState(DebuggingState debuggingState) {
    this.debuggingState = debuggingState;
  }
}
