/*
 * Tornado text report for incremental cost; only getAttribute is overridden, and everything else
 * comes from TornadoTextReport.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoTextReport;

public final class TornadoIncrCostTextReport extends TornadoTextReport {

  @Override
  protected Attributes getAttribute() {
    return Attributes.INCRCOST;
  }
}
