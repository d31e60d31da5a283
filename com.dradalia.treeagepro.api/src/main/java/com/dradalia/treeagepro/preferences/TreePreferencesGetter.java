/*
 * Gives typed and formatted read access to tree preferences on top of one abstract string lookup,
 * get. Payoff naming combines the custom-name switch, the calculation method and the configured
 * payoff indices. The numeric-format helpers map each outcome to a preference prefix and delegate
 * to TreePreferencesUtils. The static factory of adapts any TreePreferencesSet into a getter.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;

/**
 * Read access to tree preference values, with typed and formatting helpers.
 */
public interface TreePreferencesGetter {
	/** 
	 * Return the string value for the provided key.
	 * If no value is explicitly stored for the key, default value should be returned.
	 * Note that null is returned ONLY if the key has no default value.
	 *
	 * @param key the key
	 * @return the value, or the default
	 */
	public String get(String key);
	
	/**
	 * Boolean.parseBoolean gives false for null or any text other than a case-insensitive "true".
	 * The catch also turns a runtime failure inside get into false.
	 */
	default public boolean getBoolean(String key) {
		try {
			return Boolean.parseBoolean(get(key));
		} catch (RuntimeException e) {
			return false;
		}
	}
	
	/**
	 * A missing key (null) or non-numeric text makes parseInt throw, which becomes 0, so a stored
	 * "abc" also reads as 0.
	 */
	default public int getInt(String key) {
		try {
			return Integer.parseInt(get(key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Unlike getInt, these payoff-index accessors let NumberFormatException escape when the value
	 * is absent or not an integer.
	 */
	default public int activePayoff() { return Integer.parseInt(get("mainPayoff")); }
	default public int benefitPayoffBenCost() { return Integer.parseInt(get("bcBenPayoff")); }
	default public int costPayoffBenCost() { return Integer.parseInt(get("bcCostPayoff")); }
	default public int costPayoffCE() { return Integer.parseInt(get("ceCostPayoff")); }
	default public int effectivenessPayoffCE() { return Integer.parseInt(get("ceEffPayoff")); }

	default public String getPayoffName(final int payoff, String valueIfNotSpecified) {
		return getPayoffName(payoff, valueIfNotSpecified, getBoolean("useCustomPayoffNames"));
	}

	default public String getPayoffName(final int payoff, final String defaultName, String valueIfNotSpecified) {
		return getPayoffName(payoff, defaultName, valueIfNotSpecified, getBoolean("useCustomPayoffNames"));
	}

	/**
	 * Supplies "Active Payoff" as the name of the main payoff, which only takes effect under the
	 * simple calculation method.
	 */
	default public String getPayoffName(final int payoff,
			String valueIfNotSpecified, boolean useCustomPayoffNames) {
		return getPayoffName(payoff, "Active Payoff", valueIfNotSpecified,
				useCustomPayoffNames);
	}
	
	/**
	 * The name is chosen in this order: a non-empty custom name, then a fixed name tied to the
	 * calculation method, then valueIfNotSpecified. Example: under cost-effectiveness with
	 * ceCostPayoff = 1 and attribute weights on, payoff 1 matches the cost branch but gets no name
	 * there. Because the effectiveness test sits in the else branch, it falls through to
	 * valueIfNotSpecified.
	 */
	default public String getPayoffName(final int payoff, final String defaultName,
			String valueIfNotSpecified, final boolean useCustomPayoffNames) {
		if (useCustomPayoffNames) {
			// The key is built by appending the index, so payoff 2 reads customPayoffName2, and an
			// empty string counts as unset.
			String name = get("customPayoffName" + payoff);
			if (name != null && !name.isEmpty())
				return name;
		}
		
		PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(this);
		
		if (calcType == PrefConst.CalcType.ct_simple) {
			if (payoff == getInt("mainPayoff"))
				return defaultName;
		} else if (calcType == PrefConst.CalcType.ct_costEff) {
			if (payoff == getInt("ceCostPayoff")) {
				if (!getBoolean("useAttributesWeights")) {
					return "Cost";
				}
			} else if (payoff == getInt("ceEffPayoff")) {
				return "Effectiveness";
			}
		} else if (calcType == PrefConst.CalcType.ct_benCost) {
			if (payoff == getInt("bcCostPayoff"))
				return "Cost";
			else if (payoff == getInt("bcBenPayoff"))
				return "Benefit";
		}

		return valueIfNotSpecified;
	}
	
	default boolean isWCCMethod() {					
		return getBoolean("wccEnabled");
	}

	/**
	 * Cost, incremental cost and both net monetary benefit outcomes share the cost payoff format.
	 * Outcomes not listed get NumericFormatInfo.DEFAULT.
	 */
	default NumericFormatInfo getNumericFormat(final PrefConst.Attributes outcome) {
		return switch(outcome) {
		case AVERAGE_CE:
		case ICE:
			yield(getCostEffectivenessNF());
		case COST:
		case INCRCOST:
		case NMB:
		case INMB:
			yield(getCostNF());
		case EFF:
		case INCREFF:
			yield(getEffectivenessNF());
		case EV:
		case INCR:
			yield(getValueNF());
		default:
			yield(NumericFormatInfo.DEFAULT);
		};
	}

	default NumericFormatInfo getValueNF(){
		String prefPrefix = TreePreferencesUtils.getNumericFormattingPrefPrefix(this,
				TreePreferencesUtils.getPayoffPrefixByAttribute(this, PrefConst.Attributes.EV));
		return TreePreferencesUtils.getNumericFormat(this, prefPrefix);
	}

	default NumericFormatInfo getCostNF() {
		// Reads the cost-effectiveness cost payoff index whatever calculation method is active.
		return getPayoffNF(getInt("ceCostPayoff"));
	}
	
	default NumericFormatInfo getEffectivenessNF() {
		return getPayoffNF(getInt("ceEffPayoff"));
	}
	
	default NumericFormatInfo getCostEffectivenessNF() {
		return TreePreferencesUtils.getNumericFormat(this, "forCostEffectiveness");
	}
	
	default NumericFormatInfo getPayoffNF(final int payoff) {
		return TreePreferencesUtils.getNumericFormat(this, "forPayoff" + payoff );
	}
	
	default NumericFormatInfo getProbabilityNF(){
		int decimals = getInt("DecPlacesProb");
		boolean trailing = getBoolean("probDecTrailZeros");
		boolean percent = getBoolean("ProbShowAsPercent");
		return new NumericFormatInfo(
				trailing,
				false,
				decimals,
				percent ? NumericFormatPrefs.ChopOff.showInPercent : NumericFormatPrefs.ChopOff.showExactly
		);
	}

	/**
	 * Creates a new numeric formatting helper from the regional settings of these preferences.
	 */
	default NumericFormatting getNumericFormattingHelper(){
		return new NumericFormatting(RegionalSettingsPrefs.getRegionalSettings(this));
	}
	
	/**
	 * Create a TreePreferencesGetter for a TreePreferencesSet,
	 * falling back to the PrefConst defaults for unset keys.
	 */
	static TreePreferencesGetter of(TreePreferencesSet set) {
		// The lookup ignores key case. A stored preference takes precedence, and the PrefConst
		// default is consulted only when the set has no entry for the key.
		return (key) -> {
			Preference preference = set.getIgnoreCase(key);
			return (preference != null) ? preference.getValue() : PrefConst.getDefault(key);
		};
	}
}
