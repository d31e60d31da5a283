/*
 * Links the H2 Procedures isocontour mechanism to this module. Each time the edit-chart input is
 * set, the builder registers itself as Procedures' IsocontoursDataBuilder. When fillTable is
 * called, it creates an IsocontoursProvider, whose constructor does the whole table fill.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.nway;

import com.dradalia.h2.Procedures;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.region.EditChartIsocontoursInput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.region.IsocontoursProvider;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Extracting (region) contours data that will be supplied to H2Procedures.  
 * @see Procedures.IsocontoursDataBuilder
 *
 */
public class RegionIsocontoursBuilder extends Procedures.IsocontoursDataBuilder {
  private EditChartIsocontoursInput editChartInput;

  public RegionIsocontoursBuilder(SensitivityOutput sensitivityOutput, TreePreferencesCache treePrefsCache) {
    super();
    setEditChartInput(new EditChartIsocontoursInput(sensitivityOutput, treePrefsCache));
  }
  
  protected RegionIsocontoursBuilder() {
    super();
    setEditChartInput(null);
  }

  protected void setEditChartInput(EditChartIsocontoursInput input) {
    this.editChartInput = input;
    // Registration happens in the setter, so both constructors register this instance through the
    // static Procedures setter.
    Procedures.IsocontoursDataBuilder.setIsocontoursDataBuilder(this);
  }

  protected boolean fillTable(
      Statement st, ResultSet is, Double[] thresholds, String ecName, String ctName) 
  {
    // Constructing the provider fills the table. The object is not kept, and because the provider
    // logs SQL errors itself, true is returned in every case.
    new IsocontoursProvider(st, is, thresholds, ecName, ctName, editChartInput);
    return true;
  }
}
