package com.dradalia.treeagepro.analysis.tree.internal;

import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs.MonteDownstreamDecisionTypes;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs.MonteSampleType;
import com.dradalia.treeagepro.preferences.TreePrefsReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree analysis parameters extracted from TreePrefs.
 */
public class TAnalysisParameterPrefs extends TreePrefsReader
  {
  /** Variable name for one-way sensitivity analysis */
  public String sens1;

  /** Variable names for two-way sensitivity analysis */
  public final String[] sens2 = new String[2];

  /** Variable names for three-way sensitivity analysis */
  public final String[] sens3 = new String[3];

  /** Number of second order trials */
  public int num2ndOrder;

  /** Number of first order trials */
  public int num1stOrder;

  /** True if first order trials enabled */
  public boolean run1stOrder;

  /** Sampling type */
  public MonteSampleType sampleFlag;

  /**
   * These fields are not set by read.
   */
  public MonteDownstreamDecisionTypes downstream;
  public final List<String> idents = new ArrayList<>();
  public final ArrayList<Integer> dists = new ArrayList<>();
  public int numVOI;
  public int numSetsParallelTrials;
  public int run1stOrderParallel;
  public int sumParallelTrials;

  public List<String> getIdents()
    {
    return idents;
    }

  @Override
  public void read(String destination)
    {
    sens1 = get("sens1WayVariable");
    sens2[0] = get("sens2WayVariable1");
    sens2[1] = get("sens2WayVariable2");
    sens3[0] = get("sens3WayVariable1");
    sens3[1] = get("sens3WayVariable2");
    sens3[2] = get("sens3WayVariable3");

    num2ndOrder = getIntegerPref("monteNumSamples");
    num1stOrder = getIntegerPref("monteNumTrials");
    run1stOrder = getBoolean("monteRunTrials");
    sampleFlag = MonteSampleType.getByName(get("monteSampleFlag"));
    // idents and dists are cleared before they are refilled.
    idents.clear();
    dists.clear();
    idents.addAll(splitPreference(get("monteIdentifyingVrs")));
    // Each parsed number is truncated to an int, so 2.9 becomes 2.
    for (Double dist : (List<Double>) (List) splitNumbers(get("monteSampleDistributions")))
      {
      dists.add(dist.intValue());
      }
    downstream = MonteDownstreamDecisionTypes.getByName(get("monteDownstreamMethod"));
    }

  /**
   * There are no defaults: fields keep their previous values until read runs.
   */
  @Override
  protected void setToDefault()
    {
    }
  }
