package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.util.UtilityMethods;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Caches tree preferences.
 */
public final class TreePreferencesCache implements TreePreferencesGetter, Serializable {
  private static final int DEFAULT_MAX_FRACTION_DIGITS = 12;

  /**
   * get() looks up lower-cased keys, so only entries stored under lower-case keys can be found
   * here.
   */
  private Map<String, String> prefsSetMapIgnoreCase;
  /**
   * Transient, so values set through the volatile accessors are not serialized. Keys here are
   * case-sensitive, unlike get().
   */
  private transient HashMap<String, String> volatilePrefsSetMap;
  private RegionalSettings regionalSettings;
  private NumericFormatting numericFormatting;

  private int id = 0;

  @SuppressWarnings("unused")
  public TreePreferencesCache() {
  }

  private TreePreferencesCache(
      final int id,
      final HashMap<String, String> prefsSetMapIgnoreCase,
      final HashMap<String, String> volatilePrefsSetMap,
      final NumericFormatting numericFormatting
  ) {
    this.id = id;
    this.prefsSetMapIgnoreCase = new HashMap<>(prefsSetMapIgnoreCase);
    this.volatilePrefsSetMap = new HashMap<>(volatilePrefsSetMap);
    this.numericFormatting = numericFormatting;
    // Re-derived from the copied preferences rather than shared. The maps are assigned first so
    // this instance already holds them.
    this.regionalSettings = new RegionalSettingsPrefs(this).getRegionalSettings();
  }

  public TreePreferencesCache(TreePreferencesSet prefSet) {
    init(prefSet);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    volatilePrefsSetMap = new HashMap<>();
  }

  private void init(TreePreferencesSet prefSet) {
    // id stays 0 for a null set or for one without a container.
    if (prefSet != null && prefSet.eContainer() != null) {
      id = prefSet.eContainer().hashCode();
    }
    prefsSetMapIgnoreCase = new HashMap<>();
    volatilePrefsSetMap = new HashMap<>();
    update(prefSet);
  }

  public void update(TreePreferencesSet prefSet) {
    // Cleared first so that keys missing from the new set, including values added through
    // putPreference, do not survive an update.
    prefsSetMapIgnoreCase.clear();
    if (prefSet != null) {
      for (Map.Entry<String, Preference> prefEntry : prefSet.getMapIgnoreCase().entrySet()) {
        final String key = prefEntry.getKey();
        prefsSetMapIgnoreCase.put(key, prefEntry.getValue().getValue());
      }
      // Computed only after the map is filled, since this cache is passed in as the source. With a
      // null set both fields keep their earlier values, and after init they stay null.
      regionalSettings = new RegionalSettingsPrefs(this).getRegionalSettings();
      NumericFormatPrefs format = new NumericFormatPrefs(this);
      // Number formatting always comes from the "forPayoff1" preferences, whichever payoff is
      // active.
      format.read("forPayoff1");
      numericFormatting = format.getNumericFormatting();
    }
  } // update

  /**
   * Override the tree's real preference value.
   *
   * @param key What to override.
   * @param value For example, "false"
   * @return the previous value after overriding (for reverting).
   */
  public String putPreference(String key, String value) {
    // Lower-cased to match the lookup in get(), so the key must not be null. Returns null when
    // nothing was stored before.
    return prefsSetMapIgnoreCase.put(key.toLowerCase(), value);
  }

  /**
   * Get the value of a tree preference.
   *
   * @param key What to get.
   * @return the stored value, otherwise the default value of the preference.
   */
  @Override
  public String get(String key) {
    final String lowKey = UtilityMethods.fastLowCase(key);
    if (prefsSetMapIgnoreCase.containsKey(lowKey)) {
      final String value = prefsSetMapIgnoreCase.get(lowKey);
      // A stored cost-effectiveness calcType reads as simple while CE is disabled. The stored
      // value itself is left unchanged.
      if (
          PrefConst.V_COST_EFFECTIVENESS.equals(value)
          && UtilityMethods.fastLowCase("calcType").equals(lowKey)
          && !SemanticUtil.isCEEnabled()
          ) {
        return PrefConst.V_SIMPLE;
      } else if (value != null) {
        return value;
      }
    }
    // Absent keys and keys mapped to null fall back to the preference default.
    return PrefConst.getDefault(key);
  }

  public boolean getVolatileBoolean(String key) {
    String valueString = volatilePrefsSetMap.get(key);
    if (valueString == null) {
      valueString = PrefConst.getDefault(key);
    }
    // Only "true", in any case, gives true. An unset key without a default gives false, and so
    // does the "null" stored by setVolatileBoolean(key, null).
    return Boolean.parseBoolean(valueString);
  }

  public void setVolatileBoolean(String key, Boolean value) {
    volatilePrefsSetMap.put(key, String.valueOf(value));
  }

  public String getVolatileString(String key) {
    return volatilePrefsSetMap.get(key);
  }

  public void setVolatileString(String key, String value) {
    // Null keys are ignored, but null values are stored.
    if (key != null) {
      volatilePrefsSetMap.put(key, value);
    }
  }

  @Override
  public TreePreferencesCache clone() {
    // The maps are copied, but numericFormatting is shared between the clone and this cache.
    return new TreePreferencesCache(
        id,
        new HashMap<>(prefsSetMapIgnoreCase),
        new HashMap<>(volatilePrefsSetMap),
        numericFormatting
    );
  }

  /** Get list of all preference names in the cache. */
  public String[] getAllPreferenceNames() {
    // Order is unspecified because the backing map is a HashMap.
    return prefsSetMapIgnoreCase.keySet().toArray(new String[0]);
  }


  public RegionalSettings getRegionalSettings() {
    return regionalSettings;
  }

  // parseDouble and formatRegional
  public Double parseDouble(String a) {
    // Needs numericFormatting, which is set only by update with a non-null set, by the copying
    // constructor or by setNumericFormattingHelper.
    return numericFormatting.parseDouble(a);
  }

  public String formatRegional(double a, int numFractionDigits) {
    return numericFormatting.formatDouble(a, numFractionDigits);
  }

  public String formatRegional(double a) {
    return numericFormatting.formatDouble(a, DEFAULT_MAX_FRACTION_DIGITS);
  }

  /**
   * Like formatRegional but uses the compact format.
   */
  public String formatRegionalCompact(double a) {
    return numericFormatting.formatDoubleCompact(a, DEFAULT_MAX_FRACTION_DIGITS);
  }

  public void setNumericFormattingHelper(NumericFormatting numericFormatting) {
    this.numericFormatting = numericFormatting;
  }

  @Override
  public NumericFormatting getNumericFormattingHelper() {
    return this.numericFormatting;
  }

  public int getId() {
    return id;
  }

  /**
   * Payoff name without units.
   */
  public String getPayoffName(PrefConst.Attributes aa) {
    return getPayoffName(aa, false);
  } // getPayoffName

  /**
   * Get the user-defined name of one of the payoffs, for example, "Cost, $".
   *
   * @param aa Which payoff? Could be user defined, or we could be in simple mode, or CE mode.
   * @param addUnits true to get "Cost, $", false to get "Cost".
   * @return e.g. "Cost, $" or "Cost"
   */
  public String getPayoffName(PrefConst.Attributes aa, boolean addUnits) {
    String r;
    switch (aa) {
      case INCR:
        r = getMainPayoffName("Value", addUnits);
        break;
      case EV:
        r = getMainPayoffName("Expected Value", addUnits);
        break;
      case EFF:
        // fall thru
      case INCREFF:
        r = getEffName(addUnits);
        break;
      case COST:
        // fall thru
      case INCRCOST:
        r = getCostName(addUnits);
        break;
      case NMB:
        // fall thru
      case INMB:
        r = getNMBName(addUnits);
        break;
      case AVERAGE_CE: // fall thru
      case ICE:
        r = getCEName(aa.getTitle(), addUnits);
        break;
      default:
        r = aa.getTitle();
        break;
    }
    // ICE never gets the prefix. For another incremental attribute, "Cost, $" becomes "Incremental
    // Cost, $".
    boolean incr = aa.isIncremental() && aa != PrefConst.Attributes.ICE;
    return incr ? "Incremental " + r : r;
  }


  /**
   * Name of the main payoff for simple, benefit-cost and multi-attribute calculations.
   */
  public String getMainPayoffName(
      String l_name,
      boolean addUnits
  ) {
    String r;
    String unitKey;
    final PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(this);
    // Only simple, multi-attribute and benefit-cost are handled here; any other method throws.
    switch (calcType) {
      case ct_simple:
        final int curPayoff = activePayoff();
        final boolean useCustomPayoffNames
            = getBoolean("useCustomPayoffNames");
        if (useCustomPayoffNames) {
          final String key = "customPayoffName" + curPayoff;
          final String value = get(key);
          // A null or empty custom name falls back to l_name. For payoff 2 the name key is
          // "customPayoffName2" and the units come from "forPayoff2".
          r = (value != null && !value.isEmpty()) ? value : l_name;
        } else {
          r = l_name;
        }
        unitKey = "forPayoff" + curPayoff;
        break;
      case ct_multiAttr:
        r = l_name;
        unitKey = "forMultiAttribute";
        break;
      case ct_benCost:
        r = l_name;
        unitKey = "forBenefitCost";
        break;
      default:
        throw new IllegalStateException("Unexpected calculation method: " + calcType);
    }
    return appendUnitsToPayoffName(r, unitKey, addUnits);
  }

  /** Get the name of the cost payoff */
  public String getCostName(boolean addUnits) {
    String r;
    String l_name;
    int costPayoffCE;
    final String key;
    final String value;
    final PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(this);
    switch (calcType) {
      case ct_costEff:
        costPayoffCE = costPayoffCE();
        final boolean useCustomPayoffNames = getBoolean("useCustomPayoffNames");
        final boolean useAttributesWeights = getBoolean("useAttributesWeights");
        // Attribute weights force the plain "Cost" name even when custom names are on. getEffName
        // has no such rule.
        if (!useCustomPayoffNames || useAttributesWeights) {
          l_name = "Cost";
        } else {
          key = "customPayoffName" + costPayoffCE;
          value = get(key);
          l_name = value;
        }
        r = l_name;
        break;
      default:
        throw new IllegalStateException("Unexpected calculation method: " + calcType);
    }
    return appendUnitsToPayoffName(r, "forPayoff" + costPayoffCE, addUnits);
  }

  /** Get the name of the effectiveness payoff */
  public String getEffName(boolean addUnits) {
    String r;
    String l_name;
    int effectivenessPayoffCE;
    final PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(this);
    switch (calcType) {
      case ct_costEff:
        effectivenessPayoffCE = effectivenessPayoffCE();
        final boolean useCustomPayoffNames = getBoolean("useCustomPayoffNames");
        if (!useCustomPayoffNames) {
          l_name = "Effectiveness";
        } else {
          final String key = "customPayoffName" + effectivenessPayoffCE;
          final String value = get(key);
          l_name = value;
        }
        r = l_name;
        break;
      default:
        throw new IllegalStateException("Unexpected calculation method: " + calcType);
    }
    return appendUnitsToPayoffName(r, "forPayoff" + effectivenessPayoffCE, addUnits);
  }

  /** get the name and optionally units of the net benefit payoff */
  public String getNMBName(boolean addUnits) {
    final String l_name = "NMB";
    if (!addUnits) {
      return l_name;
    }
    // NMB units follow the cost payoff's units.
    return appendUnitsToPayoffName(l_name, "forPayoff" + costPayoffCE(), true);
  }

  /** Name and units of the ICE payoff */
  public String getCEName(String l_name, boolean addUnits) {
    return appendUnitsToPayoffName(l_name, "forCostEffectiveness", addUnits);
  }

  /**
   * Optionally add into the name the units, for example "Value, $".
   *
   * @param shortName The short name, for example "Value" for a prefix of "forPayoff1".
   * @param prefix "forPayoff1"
   * @param includeUnits Whether to include the units in the return string (yes-true, no-false).
   * @return For example, "Value, $".
   */
  public String appendUnitsToPayoffName(
      String shortName,
      String prefix,
      boolean includeUnits
  ) {
    if (includeUnits && prefix != null) {
      String units = getPayoffUnits(prefix);
      if (units != null) {
        shortName = shortName + ", " + units;
      }
    }
    return shortName;
  }

  /**
   * Get the user-defined name of an extra payoff.
   *
   * @param payoffIndex The payoff number.
   * @param addUnits Add units in the name, like: "Value, $", not just "Value".
   * @return For example, "Value, $".
   */
  public String getExtraPayoffName(int payoffIndex, boolean addUnits) {
    String button = "Payoff " + payoffIndex;
    String value = getPayoffName(payoffIndex, button);
    return appendUnitsToPayoffName(value, "forPayoff" + payoffIndex, addUnits);
  }

  private String getPayoffUnits(String prefix) {
    // The key is the prefix plus a suffix, for example "forPayoff1unitsType".
    String unitsType = get(prefix + "unitsType");
    if (unitsType.equalsIgnoreCase(NumericFormatPrefs.V_NO_UNITS)) {
      return null;
    } else if (unitsType.equalsIgnoreCase(NumericFormatPrefs.V_CURRENCY)) {
      // Needs regionalSettings, which is set only by update with a non-null set or by the copying
      // constructor.
      return getRegionalSettings().getCurrencySymbol();
    } else {
      return get(prefix + "unitsText");
    }
  }

  public Map<String, String> getMapIgnoreCase() {
    // A read-only view: later changes to the cache show through, and callers cannot write through
    // it.
    return Collections.unmodifiableMap(prefsSetMapIgnoreCase);
  }
}
