/*
 * Carries the sensitivity output and tree preferences cache from RegionIsocontoursBuilder to
 * IsocontoursProvider, which reads both through the getters.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.region;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

/**
 * Holds the sensitivity output and tree preferences used by IsocontoursProvider.
 *
 */
public class EditChartIsocontoursInput {
  
  private SensitivityOutput tempSensitivityOutput;
  private TreePreferencesCache tempTreePreferencesCache;
  
  public EditChartIsocontoursInput(SensitivityOutput sensitivityOutput, 
      TreePreferencesCache treePreferencesCache) 
  {
    // Both values are stored as given, with no null check. IsocontoursProvider substitutes a
    // default preferences cache when the cache is null.
    tempSensitivityOutput = sensitivityOutput;
    tempTreePreferencesCache = treePreferencesCache;
  }
  
  public SensitivityOutput getTempSensitivityOutput() {
    return tempSensitivityOutput;
  }
  
  public TreePreferencesCache getTempTreePreferencesCache() {
    return tempTreePreferencesCache;
  }
  
 }
