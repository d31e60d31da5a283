/*
 * Tornado text report for incremental NMB; only getAttribute is overridden, and everything else
 * comes from TornadoTextReport.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoTextReport;

public class TornadoINMBTextReport extends TornadoTextReport {

  @Override
  protected Attributes getAttribute() {
    return Attributes.INMB;
  }
}
