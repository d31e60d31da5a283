/*
 * Formats labels on the CE_AXES charts using NumericFormatting's cost-effectiveness rules.
 */
package com.dradalia.treeagepro.report.util;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

class CostEffectFormatter extends BIRTNumberFormatSpecifier {

  CostEffectFormatter(final NumericFormatting nf, final TreePreferencesCache prefs) {
    super(nf, prefs);
    // One fixed preference prefix, not tied to a payoff number, so it reads
    // forCostEffectivenessevDecPlaces and forCostEffectivenesschopOffKMBPercent.
    final String key = "forCostEffectiveness";
    final int fd = TreePreferencesUtils.getInt(prefs, key + "evDecPlaces");
    final String units = TreePreferencesUtils.getPref(prefs, key + "chopOffKMBPercent");
    setFields(fd, units);
  }

  @Override
  public String format(final double val, final ULocale locale) {
    // Rendering comes from formatCE; the locale argument is ignored.
    return nf.formatCE(prefs, val, true);
  }

  @Override
  public CostEffectFormatter copyInstance() {
    return new CostEffectFormatter(nf, prefs);
  }

}
