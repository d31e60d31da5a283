package com.dradalia.treeagepro.preferences;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.transaction.util.TransactionUtil;

/**
 * A class for accessing a tree's preferences.
 * <p>
 * A {@link TreePreferences} object takes a copy of a chosen
 * {@link TreePreferencesSet} from the associated {@link TreeDocument}. It
 * allows modification of the copied preference set and applies the changes back
 * to the {@link TreeDocument}.
 */
public class TreePreferences {
	/**
	 * Fired once at the end of every setPrefsSet, after the per-key events.
	 */
	public static final String PREFERENCES_TREE_UPDATE_ALL = "*";

	protected final TreeDocument doc;
	private TreePreferencesSet prefsSet;
	private final TreePreferencesCache prefsCache;
	private final PropertyChangeSupport propertyListeners;
	private final FastPreferences fastCache;

	/**
	 * Creates a {@link TreePreferences} for the given {@link TreeDocument}.
	 * <p>
	 * {@link #onInitialize()} is only called if the {@link TreeDocument} has
	 * an editing domain.
	 * 
	 * @param doc
	 *            the {@link TreeDocument}
	 */
	public TreePreferences(TreeDocument doc) {
		this.doc = doc;
		// Holds a private copy of the active set, or null when the document has none.
		prefsSet = doc.getActivePreferencesSet() == null ? null
				: TreePreferencesUtils.copyPreferences(doc
						.getActivePreferencesSet());
		prefsCache = new TreePreferencesCache(prefsSet);
		propertyListeners = new PropertyChangeSupport(this);

		// Called before fastCache is assigned, so an override of onInitialize sees fastCache as
		// null.
		if (TransactionUtil.getEditingDomain(doc) != null) {
			onInitialize();
		}

		fastCache = new FastPreferences(this);
	}

	/**
	 * The preferences an editor or other adaptable holds, or null; see
	 * {@link TreePreferencesRegistry#getTreePreferences(IAdaptable)}.
	 */
	public static TreePreferences getTreePreferences(IAdaptable adaptable) {
		return TreePreferencesRegistry.getTreePreferences(adaptable);
	}

	/**
	 * Called when the preferences have been initialized.
	 */
	public void onInitialize() {
		// do nothing
	}

	/**
	 * Called when the preferences have been removed from their document.
	 */
	public void onRemove() {
		// do nothing
	}

	/**
	 * Writes a copy of the document's active preferences set back to the
	 * {@link TreeDocument}.
	 */
	public void commit() {
		// getPrefsSet returns the document's active set, not the local copy held in prefsSet.
		doc.setActivePreferencesSet(TreePreferencesUtils
				.copyPreferences(getPrefsSet()));
	}

	/**
	 * Synchronize the references to the preferences set. The reference is
	 * gotten from the {@link TreeDocument} and a copy of that set is then
	 * created and stored in {@link TreePreferences}.
	 */
	synchronized void setPrefsSet() {
		// Replaces the local copy with a copy of the document's active set and fires one event per
		// key whose value changed. The local copy must be non-null.
		TreePreferencesSet old = doc.getActivePreferencesSet();
		// Holds the values of the local copy before replacement.
		Map<String, String> oldMap = new HashMap<String, String>(200);

		for (Map.Entry<String, Preference> entry : prefsSet.getMapIgnoreCase()
				.entrySet()) {
			oldMap.put(entry.getKey(), entry.getValue().getValue());
		}

		prefsSet = TreePreferencesUtils.copyPreferences(old);

		// The cache is refreshed before any event fires, so listeners that call get() see the new
		// values.
		updateValuesCache();

		for (Map.Entry<String, Preference> entry : old.getMapIgnoreCase().entrySet()) {
			// Removing the key leaves only keys missing from the document's set in oldMap. A key
			// new to the document fires with an old value of null.
			String oldPref = oldMap.remove(entry.getKey());
			String newPref = entry.getValue().getValue();

			if (!Objects.equal(oldPref, newPref))
				firePreferenceChange(entry.getKey(), oldPref, newPref);
		}

		// Keys that disappeared fire with a new value of null.
		for (Map.Entry<String, String> entry : oldMap.entrySet()) {
			firePreferenceChange(entry.getKey(), entry.getValue(), null);
		}
		// Fires even with both values null, since PropertyChangeSupport skips only equal non-null
		// values.
		firePreferenceChange(PREFERENCES_TREE_UPDATE_ALL, null, null);
	}

	/**
	 * Update the internal preferences cache.
	 */
	public void updateValuesCache() {
		prefsCache.update(prefsSet);
	}

	/**
	 * Fire a property change event for a given preference.
	 * 
	 * @param name
	 *            the name of the preference that changed
	 * @param oldValue
	 *            the old value for the preference
	 * @param newValue
	 *            the new value for the preference
	 */
	private void firePreferenceChange(String name, Object oldValue,
			Object newValue) {
		// Names are lowercased here and in attach/detach, so listeners match regardless of the
		// key's case.
		propertyListeners.firePropertyChange(name.toLowerCase(), oldValue,
				newValue);
	}

	/**
	 * Add a preference change listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyListeners.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a preference change listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyListeners.removePropertyChangeListener(listener);
	}

	/**
	 * Gets a preference as a <code>String</code>.
	 * 
	 * @param name
	 *            the name of the preference
	 * @return the current value of the preference
	 */
	public String get(String name) {
		return prefsCache.get(name);
	}

	/**
	 * Gets a preference as a <code>boolean</code>.
	 * 
	 * This method delegates to {@link Boolean#parseBoolean(String)} to parse
	 * the preference.
	 * 
	 * @param name
	 *            the name of the preference
	 * @return the current value of the preference
	 */
	public boolean getBoolean(String name) {
		// A null value, or anything other than "true" ignoring case, gives false.
		return Boolean.parseBoolean(get(name));
	}

	/**
	 * Gets a preference as an <code>int</code>.
	 * 
	 * 0 will be returned if the value cannot be parsed.
	 * 
	 * @param name
	 *            the name of the preference
	 * @return the current value of the preference
	 */
	public int getInt(String name) {
		try {
			// parseInt also throws on null, so a missing or non-integer value such as "12.5" gives
			// 0.
			return Integer.parseInt(get(name));
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Gets a volatile preference value as a <code>boolean</code>.
	 * 
	 * @param name
	 *            the name of the volatile preference
	 * @return the current value of the volatile preference
	 */
	public boolean getVolatileBoolean(String name) {
		return prefsCache.getVolatileBoolean(name);
	}

	/**
	 * Sets a volatile preference value as a <code>boolean</code>.
	 * 
	 * @param name
	 *            the name of the volatile preference
	 * @param value
	 *            the new value of the volatile preference
	 */
	public void setVolatileBoolean(String name, Boolean value) {
		prefsCache.setVolatileBoolean(name, value);
	}

	/**
	 * Creates a copy of the current preferences cache and returns it.
	 * 
	 * @return the copy of the current preferences cache
	 */
	public TreePreferencesCache cloneCache() {
		// Refreshed first so the clone reflects the current local copy.
		updateValuesCache();
		return prefsCache.clone();
	}

	/**
	 * Attach a listener for a specific preference.
	 * 
	 * @param preference
	 *            the preference to listen for
	 * @param listener
	 *            the listener to attach
	 */
	public void attach(String preference, PropertyChangeListener listener) {
		propertyListeners.addPropertyChangeListener(preference.toLowerCase(),
				listener);
	}

	/**
	 * Detach a listener for a specific preference.
	 * 
	 * @param preference
	 *            the preference to detach from
	 * @param listener
	 *            the listener to detach
	 */
	public void detach(String preference, PropertyChangeListener listener) {
		propertyListeners.removePropertyChangeListener(
				preference.toLowerCase(), listener);
	}

	public boolean showNetBenefitsInRollback() {
		return getBoolean("rollbackShowNetBen");
	}

	public boolean isCostEffectivenessCalcMethod() {
		return PrefConst.V_COST_EFFECTIVENESS.equalsIgnoreCase(get("calcType"));
	}

	public boolean isWCCMethod() {
		return getBoolean("wccEnabled");
	}

	public boolean isSimpleCalcMethod() {
		return PrefConst.V_SIMPLE.equalsIgnoreCase(get("calcType"));
	}

	public boolean isMultiAttributeCalcMethod() {
		return PrefConst.V_MULTI_ATTRIBUTE.equalsIgnoreCase(get("calcType"));
	}

	public boolean isCEMultiCostCalcMethod() {
		if (isCostEffectivenessCalcMethod()
				&& getBoolean("useAttributesWeights")) {
			return true;
		}
		return false;
	}

	public boolean getReportExtraAttr() {
		return getBoolean("calculateExtraPayoffs");
	}

	/**
	 * @return <code>true</code> if the advanced tree preference
	 *         <b>Allow Payoffs Prior To Terminal Nodes</b> is set to
	 *         <code>true</code>
	 */
	public boolean getAllowPayoffsPriorToTerminalNodes() {
		return getBoolean("allowPayoffsPriorToTerminalNodes");
	}

	public int getMaxAttrToCalc() {
		// Counts from the document's active set, not the local copy.
		return TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefsSet());
	}

	public boolean isBenefitCostCalcMethod() {
		return PrefConst.V_BENEFIT_COST.equalsIgnoreCase(get("calcType"));
	}

	public PrefConst.CalcType getCalculationMethod() {
		return PrefConst.CalcType.getByName(get("calcType"));
	}

	public Integer benefitPayoffBenCost() {
		// Unlike getInt, Integer.valueOf throws NumberFormatException on a missing or non-numeric
		// value. The same holds for the getters below.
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

	public boolean customPayoffsNames() {
		return getBoolean("useCustomPayoffNames");
	}

	public boolean isPayoffWeighted(final int payoffNumber) {
        // Only null, empty, "0", "0." and "0," count as unweighted. Any other string, such as
        // "0.0", counts as weighted.
        final String weight = get("attributeWeight" + payoffNumber);
        return weight != null
        		&& !weight.isEmpty()
        		&& !weight.equals("0")
                && !weight.equals("0.")
                && !weight.equals("0,");
    }

    public String getPayoffName(final int payoffNumber) {
        return getPayoffName(payoffNumber, String.valueOf(payoffNumber));
    }

    public String getPayoffName(final int payoffNumber, final String defaultName) {
        return getPayoffName(payoffNumber, defaultName, getBoolean("useCustomPayoffNames"));
    }

    public String getPayoffName(final int payoffNumber, final boolean custom) {
        return getPayoffName(payoffNumber, PrefConst.defaultPayoffName(payoffNumber), custom);
    }
	
    /**
     * A non-empty custom name wins. Otherwise the payoff's role under the current calculation type
     * is used, then defaultName. When both roles use the same payoff, "Cost" is checked first: in
     * cost-effectiveness with ceCostPayoff and ceEffPayoff both 1, payoff 1 gives "Cost".
     */
    public String getPayoffName(final int payoffNumber, final String defaultName, final boolean customNames) {
        String payoffName;

        if (customNames) {
            payoffName = get("customPayoffName" + payoffNumber);
            //TODO: Make sure custom payoff names show up in every situation
            if (!Strings.isNullOrEmpty(payoffName)) {
                return payoffName;
            }
        }
        
        // An unrecognised calcType gives null here and falls through to defaultName.
        final PrefConst.CalcType type = TreePreferencesUtils.getPrefEnum(prefsCache, "calcType", PrefConst.CalcType.values(), null);

        if (type == PrefConst.CalcType.ct_simple) {
            if (payoffNumber == getInt("mainPayoff")) {
                return "Active Payoff";
            }
        } else if (type == PrefConst.CalcType.ct_costEff) {
            if (payoffNumber == getInt("ceCostPayoff")) {
                return "Cost";
            }
            if (payoffNumber == getInt("ceEffPayoff")) {
                return  "Effectiveness";
            }
        } else if (type == PrefConst.CalcType.ct_benCost) {
            if (payoffNumber == getInt("bcCostPayoff")) {
                return "Cost";
            }
            if (payoffNumber == getInt("bcBenPayoff")) {
                return "Benefit";
            }
        }

        return defaultName;
    }
    
    

    public List<Integer> getExtraPayoffs() {
    	return TreePreferencesUtils.getExtraPayoffs(prefsCache);
    }

    public PrefConst.DisplayPathProbabilitiesAt getDisplayPathProbabilitiesAt() {
        return PrefConst.DisplayPathProbabilitiesAt.getByProp(get("displayPathProbabilities"));
    }

    public boolean isDisplayCalculatedBranchProbabilities() {
        // rollbackCalc must have a value. Payoffs-only and maximin never display calculated
        // probabilities.
        final String rb = get("rollbackCalc");
        if (rb.equals(PrefConst.VALUE_PAYOFFS_ONLY) || rb.equals(PrefConst.VALUE_MAXIMIN)) {
            return false;
        }
        return getBoolean("displayCalculatedProbabilities");
    }
    
    /**
     * Gets the node font as a string
     */
    public String getNodeFontData() {
        // The font getters read fastCache, not prefsCache.
        return fastCache.fontNode;
    }
    
    /**
     * Gets the probability font as a string
     */
    public String getProbabilityFontData() {
        return fastCache.fontProbability;
    }
    
    /**
     * Gets the default font as a string
     */
    public String getDefaultFontData() {
        return fastCache.fontDefault;
    }
    
    /**
     * Gets the variable font as a string
     */
    public String getVariableFontData() {
        return fastCache.fontVariable;
    }
    
    /**
     * Gets the EV font as a string
     */
    public String getEVFontData() {
        return fastCache.fontEV;
    }
    
    /**
     * Returns the preferences cache
     */
    public TreePreferencesCache getPrefsCache() {
    	// Refreshed so callers see the values of the current local copy.
    	updateValuesCache();
    	return prefsCache;
    }
    
    /**
     * Returns the raw preferences set. Use with caution and only when absolutely needed.
     */
    public TreePreferencesSet getPrefsSet() {
        // This is the document's live set. Changes made through it affect the document directly,
        // not the local copy.
        return doc.getActivePreferencesSet();
    }

    /**
     * Returns a new NumericFormatting object based on the regional settings
     * of this preferences set. The returned object does not follow later
     * changes to the preferences.
     *
     * @return a NumericFormatting object
     */
    public NumericFormatting getNumericFormatting() {
    	// TODO: consider caching this object?
    	return new NumericFormatting(
    			RegionalSettingsPrefs.getRegionalSettings(TreePreferencesGetter.of(prefsSet)));
    }
}
