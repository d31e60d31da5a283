/*
 * Formats payoff axis labels with a DecimalDigitFormat built from the payoff's preferences; it
 * extends the BIRT specifier directly, so no fraction digits or units are recorded on it.
 */
package com.dradalia.treeagepro.report.util;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.birt.chart.model.attribute.impl.NumberFormatSpecifierImpl;

/**
 * Formats payoff values with the payoff's configured decimal digit format.
 */
class PayoffFormatter extends NumberFormatSpecifierImpl {

  private final MathUtils.DecimalDigitFormat format;

  private final TreePreferencesCache prefs;

  PayoffFormatter(final MathUtils.DecimalDigitFormat format, final TreePreferencesCache prefs) {
    this.format = format;
    this.prefs = prefs;
  }

  public String format(final double payoff, final ULocale locale) {
    // The locale is ignored; the output depends only on the given format.
    return format.format(payoff);
  }

  @Override
  public PayoffFormatter copyInstance() {
    return new PayoffFormatter(format, prefs);
  }

}
