/*
 * Copies the tree's calculation preferences (rollback mode, payoff roles, optimal-path types,
 * weights, discounting, number formats and regional settings) from the preference set cache into
 * public fields. setToDefault seeds every field and creates the arrays and number-format readers.
 * read then overwrites them from stored keys. read uses optPath, customPayoffNames, nf, ceNF, maNF
 * and bcNF without creating them, except to enlarge an array, so they must already exist. The
 * number of enabled payoffs, read first, sets how many per-payoff entries are read and how far the
 * arrays grow.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.Locale;

public final class TreeCalcPrefsReader extends TreePrefsReader {
    public PrefConst.RollbackCalculates rbCalc = PrefConst.RollbackCalculates.rbc_evs;
    public Boolean useUtility;
    public Boolean useMultiWeightCostInCE;
    public Boolean allowNonCoherentProbs;
    public Boolean allowTermNamePay;

    public boolean allowPayoffsPriorToTerminalNodes;

    //maxAttrToCalc depends on the number of payoffs that are enabled.
    public String markovDefaultTerminationCondition;
    public String desDefaultTerminationCondition;
    public Integer maxAttrToCalc;
    public Integer mainPayoff;
    public Integer bcCostPayoff, bcBenPayoff, ceCostPayoff, ceEffPayoff;
    public Boolean trackersEvalFirstOrderOnly;
    public Boolean reportExtraAttr;
    //advanced options dialog
    public Boolean monteAdvOptsSave;
    public Boolean monteAdvOptsPreOptimize;
    public Integer monteAdvOptsSizeMemBreak;

    public String[] customPayoffNames;

    public NumericFormatPrefs[] nf;
    public NumericFormatPrefs ceNF, maNF, bcNF;
    private RegionalSettings regionalSettings;

    public PrefConst.OptType[] optPath;
    public PrefConst.OptType multiAttrOptPath;
    public PrefConst.CalcType calculationMethod;
    public boolean isWCC;

    public String[] multiWeight;
    public String[] discountRates;
    public String markovCycleLength;
    public String desTimeUnit;

    public Boolean pythonEnabled;

    @Override
    protected void read(String name) {
        rbCalc = TreePreferencesUtils.getPrefEnum(
        		getPrefSetCache(), "rollbackCalc", PrefConst.RollbackCalculates.values(), rbCalc);

        // Every per-payoff loop and array resize below depends on this count, so it must be read
        // before them.
        maxAttrToCalc = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefSetCache);

        mainPayoff = TreePreferencesUtils.getInt(prefSetCache, "mainPayoff");
        bcBenPayoff = TreePreferencesUtils.getInt(prefSetCache, "bcBenPayoff");
        bcCostPayoff = TreePreferencesUtils.getInt(prefSetCache, "bcCostPayoff");
        ceCostPayoff = TreePreferencesUtils.getInt(prefSetCache, "ceCostPayoff");
        ceEffPayoff = TreePreferencesUtils.getInt(prefSetCache, "ceEffPayoff");
        calculationMethod = TreePreferencesUtils.getPrefEnum(
        		getPrefSetCache(), "calcType", PrefConst.CalcType.values(), calculationMethod);
        isWCC = getBoolean("wccEnabled");
        multiAttrOptPath = TreePreferencesUtils.getPrefEnum(
        		getPrefSetCache(), "optimalPathMultiAttribute", PrefConst.OptType.values(), multiAttrOptPath);
        // The array only grows and never shrinks. With the default 9 slots and 4 enabled payoffs,
        // keys optType1 to optType4 are read, and slots 4 to 8 keep whatever they held before.
        if(maxAttrToCalc > optPath.length) {
        	optPath = new PrefConst.OptType[maxAttrToCalc];
        }
        for(int i=0; i<maxAttrToCalc; ++i) {
        	optPath[i] = TreePreferencesUtils.getPrefEnum(
        			getPrefSetCache(), "optType" + (i+1), PrefConst.OptType.values(), optPath[i]);
        }

        if(maxAttrToCalc > customPayoffNames.length) {
        	customPayoffNames = new String[maxAttrToCalc];
        }
        // This loop runs over the whole array, not just the enabled payoffs, and its keys start at
        // 0. The default 9 slots read customPayoffName0 through customPayoffName8.
        for(int i=0; i<customPayoffNames.length; ++i) {
        	customPayoffNames[i] = get("customPayoffName" + i);
        }

        // initPayoffs builds a fresh array sized to the enabled count, so this array can shrink.
        multiWeight = initPayoffs("attributeWeight");

        // When global discounting is off, these three fields are not touched and keep their
        // earlier values.
        if(getBoolean("useGlobalDiscounting")) {
	        discountRates = initPayoffs("globalDiscountingDiscountRate");
	        markovCycleLength =
	        		Strings.emptyToNull(
	        				get("globalDiscountingMarkovCycleLength"));
	        desTimeUnit =
	        		Strings.emptyToNull(
	        				get("globalDiscountingDESTimeUnit"));
        }

        // These fallback strings match the ones setToDefault assigns.
        markovDefaultTerminationCondition =
        		get("markovDefaultTerminationCondition", "_stage = 120");
        desDefaultTerminationCondition =
        		get("desDefaultTerminationCondition", "_time >= 120");


        // The existing format readers are kept by copying them into the larger array, and only the
        // added slots get new readers. For example, with 4 defaults and 6 enabled payoffs, slots 0
        // to 3 are copied and slots 4 and 5 are created.
        if(maxAttrToCalc > nf.length) {
        	NumericFormatPrefs[] nto = new NumericFormatPrefs[maxAttrToCalc];
        	NumericFormatPrefs[] nfo = nf;
        	System.arraycopy(nfo, 0, nto, 0, nfo.length);
        	for (int i = nfo.length; i < maxAttrToCalc; i++) {
        		nto[i] = new NumericFormatPrefs(getPrefSetCache());
        	}
        	nf = nto;
        }

        // Every slot must be non-null here. Keys use the 1-based suffixes forPayoff1, forPayoff2
        // and so on.
        for (int i=0; i<nf.length; ++i) {
        	nf[i].read("forPayoff" + (i+1));
        }
        ceNF.read("forCostEffectiveness");
        maNF.read("forMultiAttribute");
        bcNF.read("forBenefitCost");

        trackersEvalFirstOrderOnly = getBoolean("evaluateTrackersFirstOrderOnly");
        reportExtraAttr = getBoolean("calculateExtraPayoffs");

        // The current field value is passed to getPrefIfSet along with the key.
        useUtility = getPrefIfSet("useRiskFunction", useUtility);
        useMultiWeightCostInCE = getPrefIfSet(
        		"useAttributesWeights", useMultiWeightCostInCE);
        allowNonCoherentProbs = getPrefIfSet(
        		"allowProbabilitiesNotSumTo1", allowNonCoherentProbs);

        allowPayoffsPriorToTerminalNodes =
        		getBoolean("allowPayoffsPriorToTerminalNodes");

        // Regional settings are rebuilt last, replacing the value from setToDefault or
        // setIntlStuff. The number-format readers above were built with the earlier settings.
        RegionalSettingsPrefs regionalSettingsPrefs =
        		new RegionalSettingsPrefs(this);
        regionalSettingsPrefs.read("");
        regionalSettings = regionalSettingsPrefs.getRegionalSettings();
    }

    /**
     * Reads the keys name1 through nameN, where N is maxAttrToCalc, and turns empty strings into
     * null. For example, with 3 payoffs and the name "attributeWeight", it reads attributeWeight1,
     * attributeWeight2 and attributeWeight3.
     */
    private String[] initPayoffs(String name) {
    	String[] newMultiWeight = new String[maxAttrToCalc];
        for(int i=0; i<newMultiWeight.length; ++i) {
        	newMultiWeight[i] =
        			Strings.emptyToNull(get(name + (i+1)));
        }
		return newMultiWeight;
    }

    @Override
    protected void setToDefault() {
        rbCalc = PrefConst.RollbackCalculates.rbc_evs;
        mainPayoff = 1;
        bcBenPayoff = 1;
        bcCostPayoff = 2;
        ceCostPayoff = 1;
        ceEffPayoff = 2;
        calculationMethod = PrefConst.CalcType.ct_simple;
        // Only slot 0 gets a type. Slots 1 to 8 stay null until read fills the enabled ones.
        optPath = new PrefConst.OptType[9];
        optPath[0] = PrefConst.OptType.opt_low;
        multiAttrOptPath = PrefConst.OptType.opt_low;

        // This default sets the initial length of nf below. read later compares the enabled count
        // against these lengths.
        maxAttrToCalc = 4;
        multiWeight = null;
        discountRates = null;
        // Without a preference cache, the settings fall back to the JVM's default locale.
        regionalSettings = (getPrefSetCache() == null)
        		? new RegionalSettings(Locale.getDefault())
        		: getPrefSetCache().getRegionalSettings();
        nf = new NumericFormatPrefs[maxAttrToCalc];
        for (int i = 0; i < nf.length; ++i) {
        	nf[i] = new NumericFormatPrefs(this, regionalSettings);
        }
        ceNF = new NumericFormatPrefs(this, regionalSettings);
        maNF = new NumericFormatPrefs(this, regionalSettings);
        bcNF = new NumericFormatPrefs(this, regionalSettings);
        customPayoffNames = new String[9];
        trackersEvalFirstOrderOnly = false;
        reportExtraAttr = false;
        monteAdvOptsSave = false;
        monteAdvOptsPreOptimize = false;
        monteAdvOptsSizeMemBreak = -1;
        useUtility = false;
        useMultiWeightCostInCE = false;
        allowNonCoherentProbs = false;
        allowTermNamePay = false;
        markovDefaultTerminationCondition = "_stage = 120";
        desDefaultTerminationCondition = "_time >= 120";
    }

    /**
     * The next read replaces this value at its end.
     */
    public void setIntlStuff(RegionalSettings regionalSettings) {
        this.regionalSettings = regionalSettings;
    }

    /**
     * Gets the regional settings.
     * @return the regional settings
     */
    public RegionalSettings getRegionalSettings() {
        return regionalSettings;
    }
}
