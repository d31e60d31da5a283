/*
 * Wraps a tree document's active preference set, a cache built from it, and property-change
 * notification keyed by lower-cased preference names. Reads go through the cache. Typed getters
 * parse the stored strings and answer payoff and calculation-type questions. setPrefsSet swaps in
 * a new set made from the defaults with the given set merged over them, refreshes the cache, then
 * notifies listeners of each changed or removed key and finally of the update-all name. Direct
 * edits to the set reach get only after updateValuesCache, which getPrefsCache and cloneCache call
 * first.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TreePreferencesBase {

  /**
   * Event name fired once, with null old and new values, after setPrefsSet installs a new non-null
   * set. PropertyChangeSupport still delivers it, because it suppresses only events whose equal
   * values are both non-null.
   */
  public static final String PREFERENCES_TREE_UPDATE_ALL = "*";

  protected TreeDocument doc;
  protected TreePreferencesSet prefsSet;
  /**
   * This cache is refreshed through update rather than replaced, so getPrefsCache always returns
   * this one object.
   */
  private final TreePreferencesCache prefsCache;
  protected PropertyChangeSupport propertyListeners;

  protected TreePreferencesBase(TreeDocument doc) {

    this.doc = doc;
    // The constructor takes the document's active set as is, without merging defaults the way
    // setPrefsSet does.
    this.prefsSet = doc.getActivePreferencesSet();
    prefsCache = new TreePreferencesCache(prefsSet);
    propertyListeners = new PropertyChangeSupport(this);
  }

  public void onInitialize() {
  }

  public void onRemove() {
  }

  protected void setPrefsSet(TreePreferencesSet treePreferencesSet) {
    // Only the stored set itself short-circuits. Because setPrefsSet stores a merged copy, passing
    // the original argument again rebuilds the set and fires the update-all event, though
    // unchanged values fire no per-key event.
    if (treePreferencesSet == prefsSet && treePreferencesSet != null) {
      return;
    }

    // A null set clears both set and cache and sends no notification at all.
    if (treePreferencesSet == null) {
      prefsSet = null;
      prefsCache.update(null);
      return;
    }

    // start from the defaults, then merge the given preferences over them
    TreePreferencesSet newPrefs = TreeFactory.eINSTANCE.createTreePreferencesSet();
    // Keys missing from the given set keep their default values in the copy.
    TreePreferencesUtils.copyPreferences(PrefConst.getDefaults(), newPrefs);
    TreePreferencesUtils.mergePreferences(treePreferencesSet, newPrefs);

    treePreferencesSet = newPrefs;

    // copy the old values for posting notifications
    Map<String, String> oldValues = prefsSet == null ? getEmptyMap()
        : new HashMap<String, String>(prefsSet.getMapIgnoreCase().size());
    // Old values are captured before prefsSet is replaced. Null preferences are skipped, so their
    // keys count as having no old value.
    if (prefsSet != null) {
      for (Map.Entry<String, Preference> e : prefsSet.getMapIgnoreCase().entrySet()) {
        if (e.getValue() == null) {
          continue;
        }
        oldValues.put(e.getKey(), e.getValue().getValue());
      }
    }

    // The new set and cache are in place before any event fires, so listeners calling get see the
    // new values.
    prefsSet = treePreferencesSet;
    updateValuesCache();

    // trigger changes
    for (Map.Entry<String, Preference> e : treePreferencesSet.getMapIgnoreCase().entrySet()) {
      // Removing matched keys leaves only keys absent from the new set for the removal loop. The
      // compare is null-safe: old "true" and new "true" fire nothing, and a key with no old value
      // fires with old null.
      String oldValue = oldValues.remove(e.getKey());
      String newValue = e.getValue().getValue();
      if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
        firePreferenceChange(e.getKey(), oldValue, newValue);
      }
    }

    // trigger removing keys
    for (Map.Entry<String, String> e : oldValues.entrySet()) {
      firePreferenceChange(e.getKey(), e.getValue(), null);
    }

    firePreferenceChange(PREFERENCES_TREE_UPDATE_ALL, null, null);
  }

  private Map<String, String> getEmptyMap() {
    return Collections.emptyMap();
  }

  public void updateValuesCache() {
    prefsCache.update(prefsSet);
  }

  public void removePropertyChangeListener(String s, PropertyChangeListener propertyChangeListener) {
    s = s.toLowerCase();
    propertyListeners.removePropertyChangeListener(s, propertyChangeListener);
  }

  protected void firePreferenceChange(String prefName, Object oldValue, Object newValue) {
    prefName = prefName.toLowerCase();
    propertyListeners.firePropertyChange(prefName, oldValue, newValue);
  }

  /**
   * Unnamed listeners receive every event, including the update-all one.
   */
  public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    propertyListeners.addPropertyChangeListener(propertyChangeListener);
  }

  /**
   * Add, remove and fire all lower-case the name, so attach("calcType", l) registers "calctype"
   * and still hears an event fired as "calcType".
   */
  public void addPropertyChangeListener(String s, PropertyChangeListener propertyChangeListener) {
    s = s.toLowerCase();
    propertyListeners.addPropertyChangeListener(s, propertyChangeListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    propertyListeners.removePropertyChangeListener(propertyChangeListener);
  }

  public String get(String prefName) {
    return prefsCache.get(prefName);
  }

  public <T extends Enum<T>> T get(String prefName, Class<T> enumClass) {

    String string = prefsCache.get(prefName);
    try {
      // A null or unknown stored name makes valueOf throw, and the default for prefName is used
      // instead.
      return Enum.valueOf(enumClass, string);
    } catch (Exception e) {
      return Enum.valueOf(enumClass, PrefConst.getDefault(prefName));
    }
  }

  public static Integer getMarkovTermCE() {
    return 0;
  }

  public static Integer getMarkovTermMultiAttr() {
    return 1;
  }

  public boolean getBoolean(String prefName) {
    // parseBoolean yields true only for "true" in any letter case. Null or any other text gives
    // false.
    return Boolean.parseBoolean(get(prefName));
  }

  public int getInt(String prefName) {
    try {
      // Null or non-numeric text, e.g. "abc", gives 0.
      return Integer.parseInt(get(prefName));
    } catch (Exception e) {
      return 0;
    }
  }

  public boolean getVolatileBoolean(String key) {
    return prefsCache.getVolatileBoolean(key);
  }

  public void setVolatileBoolean(String key, Boolean value) {
    prefsCache.setVolatileBoolean(key, value);
  }

  public TreePreferencesCache cloneCache() {
    updateValuesCache();
    return prefsCache.clone();
  }

  public void attach(String prefName, PropertyChangeListener propertyChangeListener) {
    addPropertyChangeListener(prefName, propertyChangeListener);
  }

  public void detach(String prefName, PropertyChangeListener propertyChangeListener) {
    removePropertyChangeListener(prefName, propertyChangeListener);
  }

  public boolean showNetBenefitsInRollback() {
    return getBoolean("rollbackShowNetBen");
  }

  public boolean isCostEffectivenessCalcMethod() {
    return PrefConst.V_COST_EFFECTIVENESS.equalsIgnoreCase(get("calcType"));
  }

  public boolean isSimpleCalcMethod() {
    return PrefConst.V_SIMPLE.equalsIgnoreCase(get("calcType"));
  }

  public boolean isMultiAttributeCalcMethod() {
    return PrefConst.V_MULTI_ATTRIBUTE.equalsIgnoreCase(get("calcType"));
  }

  public boolean isCEMultiCostCalcMethod() {
    return getBoolean("useAttributesWeights");
  }

  public boolean getReportExtraAttr() {
    return getBoolean("calculateExtraPayoffs");
  }

  public int getMaxAttrToCalc() {
    // Counted from the set, not the cache.
    return TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefsSet(), null);
  }

  public boolean isBenefitCostCalcMethod() {
    return PrefConst.V_BENEFIT_COST.equalsIgnoreCase(get("calcType"));
  }

  public CalcType getCalculationMethod() {
    return PrefConst.CalcType.getByName(get("calcType"));
  }

  public Integer benefitPayoffBenCost() {
    // Unlike getInt there is no fallback here: null or non-numeric text throws
    // NumberFormatException.
    return Integer.valueOf(get("bcBenPayoff"));
  }

  public Integer costPayoffBenCost() {
    return Integer.valueOf(get("bcCostPayoff"));
  }

  public Integer costPayoffCE() {
    return Integer.valueOf(get("ceCostPayoff"));
  }

  public Integer effectivenessPayoffCE() {
    return Integer.valueOf(get("ceEffPayoff"));
  }

  public Integer activePayoff() {
    return Integer.valueOf(get("mainPayoff"));
  }

  public int numberOfEnabledPayoffs() {
    return getMaxAttrToCalc();
  }

  public boolean isPayoffWeighted(int payOffIdx) {
    String property = get("attributeWeight" + payOffIdx);
    // Only these exact strings count as unweighted. Any other text, such as "0.25", counts as
    // weighted.
    if (property == null || property.isEmpty() || property.equals("0") || property.equals("0.")
        || property.equals("0,")) {
      return false;
    } else {
      return true;
    }
  }

  public String getPayoffName(int payoffNumber) {
    // Falls back to the number itself as text, e.g. "3", and follows the useCustomPayoffNames
    // preference.
    return getPayoffName(payoffNumber, String.valueOf(payoffNumber));
  }

  public String getPayoffName(int payoffNumber, String defaultName) {
    return getPayoffName(payoffNumber, defaultName, getBoolean("useCustomPayoffNames"));
  }

  public String getPayoffName(int payoffNumber, boolean useCustom) {
    return getPayoffName(payoffNumber, PrefConst.defaultPayoffName(payoffNumber), useCustom);
  }

  public String getPayoffName(int payoffNumber, String defaultName, boolean useCustom) {
    // A non-empty custom name wins over role labels. An empty or missing one falls through.
    if (useCustom) {
      // load custom name
      String payoffName = get("customPayoffName" + payoffNumber);
      if (payoffName != null && payoffName.length() > 0) {
        return payoffName;
      }
    }
    // default names
    CalcType method =
        TreePreferencesUtils.getPrefEnum(prefsCache, "calcType", CalcType.values(), null);
    // Role labels depend on the calculation type. For example, under cost-effectiveness with
    // ceCostPayoff "2", payoff 2 is named "Cost". Cost is tested first, so a payoff set as both
    // roles is called "Cost". Any other type, or a payoff with no role, gets defaultName.
    if (method == CalcType.ct_simple) {
      if (payoffNumber == getInt("mainPayoff")) {
        return "Active Payoff";
      }
    } else if (method == CalcType.ct_costEff) {
      if (payoffNumber == getInt("ceCostPayoff")) {
        return "Cost";
      }
      if (payoffNumber == getInt("ceEffPayoff")) {
        return "Effectiveness";
      }
    } else if (method == CalcType.ct_benCost) {
      if (payoffNumber == getInt("bcCostPayoff")) {
        return "Cost";
      }
      if (payoffNumber == getInt("bcBenPayoff")) {
        return "Benefit";
      }
    }
    return defaultName;
  }

  public TreePreferencesCache getPrefsCache() {
    updateValuesCache();
    return prefsCache;
  }

  public RegionalSettings getRegionalSettings() {
    return getPrefsCache().getRegionalSettings();
  }

  public TreePreferencesSet getPrefsSet() {
    return prefsSet;
  }

}
