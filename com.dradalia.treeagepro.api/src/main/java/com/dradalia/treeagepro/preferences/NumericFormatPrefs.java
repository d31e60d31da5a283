/*
 * Holds the numeric formatting preferences for one kind of value: expected values, probabilities,
 * time and axis labels, a scale (thousands, millions, percent) and a units type with tag text.
 * read loads these from the preferences cache under a caller-given key prefix, while the
 * probability and time settings use unprefixed, shared keys. Formatting calls delegate to the held
 * NumericFormatting instance and pass this object in for decorated output. The static setDefaults
 * registers default values: plain keys go to PrefConst, and keys of the form
 * "forPayoff<number>..." go to a local regex-keyed table that getDefault and isNFParameter query.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class NumericFormatPrefs extends TreePrefsReader {

    public enum QuantityType {
        unitsType_none, unitsType_currency, unitsType_prefix, unitsType_suffix;

        /**
         * The match ignores case. Unknown or null text gives unitsType_none.
         */
        public static QuantityType getByName(String text) {
            for (QuantityType type : QuantityType.values()) {
                if (type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return unitsType_none;
        }

    }

    /**
     * Each constant carries an integer key (0, 3, 6, 9 or -2) for getByNumericName and a label for
     * display.
     */
    public enum ChopOff {
        showExactly(0, "Exactly"),
        showInThousands(3, "In thousands (K)"),
        showInMillions(6, "In millions (M)"),
        showInBillions(9, "In billions (B)"),
        showInPercent(-2, "In percent (%)");

        private final Integer numericName;
        private final String displayName;

        public Integer getNumericName() {
            return numericName;
        }

        public String getDisplayName() {
            return displayName;
        }

        ChopOff(Integer name, String displayName) {
            this.numericName = name;
            this.displayName = displayName;
        }

        /**
         * Looks up by the integer key, so 6 gives showInMillions. Any unmatched value falls back
         * to showExactly.
         */
        public static ChopOff getByNumericName(int numericName) {
            for (ChopOff chopOff : ChopOff.values()) {
                if (chopOff.numericName == numericName) {
                    return chopOff;
                }
            }
            return showExactly;
        }

        /**
         * Matches the enum constant name ignoring case, as stored under the chopOffKMBPercent key.
         * Unknown or null text gives showExactly.
         */
        public static ChopOff getByName(String text) {
            for (ChopOff value : values()) {
                if (value.name().equalsIgnoreCase(text)) {
                    return value;
                }
            }
            return showExactly;
        }

    }

    private static final Integer DEFAULT_NF_DECIMAL_PLACES = 2;
    public final static String DEC_PLACES_PROBS = "DecPlacesProb";
    public final static String PROB_SHOW_AS_PERCENT = "ProbShowAsPercent";
    public final static String PROB_TRAIL_ZEROS = "probDecTrailZeros";
    public final static String DEC_PLACES_TIME = "decPlacesTime";
    public final static String TIME_TRAIL_ZEROS = "timeDecTrailZeros";

    public final static String V_IN_PERCENT = ChopOff.showInPercent.name();
    public final static String V_IN_BILLIONS = ChopOff.showInBillions.name();
    public final static String V_IN_MILLIONS = ChopOff.showInMillions.name();
    public final static String V_IN_THOUSANDS = ChopOff.showInThousands.name();
    public final static String V_EXACTLY = ChopOff.showExactly.name();
    public final static String V_CUSTOM_SUFFIX = QuantityType.unitsType_suffix.name();
    public final static String V_CUSTOM_PREFIX = QuantityType.unitsType_prefix.name();
    public final static String V_CURRENCY = QuantityType.unitsType_currency.name();
    public final static String V_NO_UNITS = QuantityType.unitsType_none.name();


    public final static String NF_UNITS_TAG_STR = "unitsText";
    public final static String NF_UNITS_TYPE = "unitsType";
    public final static String NF_AXIS_SIG_DIGS = "axisDecPlaces";
    public final static String NF_CHOP_OFF = "chopOffKMBPercent";
    public final static String NF_PR_SIG_DIGS = "probDecPlaces";
    public final static String NF_EV_SIG_DIGS = "evDecPlaces";
    public final static String NF_EV_TRAIL_ZEROS = "evDecTrailZeros";
    public final static String NF_THOUSANDS_SEP = "thousandsSep";
    public final static String NF_IS_AXIS = "isAxis";

    private Boolean thousandsSep;
    private Boolean isAxis;
    private ChopOff chopOff;
    private Integer prSigDigs;
    private boolean probShowAsPercent;
    private Boolean probTrailZeros;
    private int timeDecimalPlaces;
    private boolean timeTrailZeros;
    private Integer evSigDigs;
    private Boolean evTrailZeros;
    private Integer axisSigDigs;
    private QuantityType quantity;
    private String tagStr;

    private NumericFormatting nf;

    /**
     * Only the formatting engine is taken from src, and it is shared rather than copied. The new
     * object has no parent reader, prSigDigs is 3, and the other boxed fields stay null until read
     * or a setter fills them.
     */
    public NumericFormatPrefs(boolean isAxis, NumericFormatPrefs src) {
        this(isAxis, null, src.getNumericFormatting());
    }

    public NumericFormatPrefs(TreeCalcPrefsReader parent, RegionalSettings regionalSettings) {
        this(false, parent, new NumericFormatting(regionalSettings));
    }

    public NumericFormatPrefs(TreePreferencesCache prefsCache) {
        super(prefsCache);
        nf = new NumericFormatting(prefsCache.getRegionalSettings());
    }

    /**
     * Sets only the engine, axis flag and prSigDigs, and leaves the other boxed fields null.
     */
    private NumericFormatPrefs(boolean isAxis, TreeCalcPrefsReader parent, NumericFormatting nfSettings) {
        super(parent);
        nf = nfSettings;
        this.isAxis = isAxis;
        prSigDigs = 3;
    }

    /**
     * The only constructor that gives every field a value. clone depends on it so that the copy
     * starts complete before its fields are overwritten.
     */
    public NumericFormatPrefs(NumericFormatting nfSettings) {
        nf = nfSettings;
        isAxis = false;
        quantity = QuantityType.unitsType_currency;
        chopOff = ChopOff.showExactly;
        thousandsSep = true;
        evSigDigs = 2;
        evTrailZeros = false;
        prSigDigs = 3;
        probShowAsPercent = false;
        probTrailZeros = false;
        timeDecimalPlaces = 3;
        setTimeTrailZeros(false);
        axisSigDigs = 0;
        tagStr = "";
    }

    public NumericFormatting getNumericFormatting() {
        return nf;
    }

    @Override
    public void read(String prefix) {
        isAxis = getPrefIfSet(prefix + NF_IS_AXIS, false);
        thousandsSep = getPrefIfSet(prefix + NF_THOUSANDS_SEP, true);

        // The stored value is text and is parsed with Integer.valueOf, so non-numeric text throws
        // NumberFormatException. When the key is unset it falls back to "2".
        evSigDigs = Integer.valueOf(getPrefIfSet(prefix + NF_EV_SIG_DIGS, Integer.toString(DEFAULT_NF_DECIMAL_PLACES)));
        evTrailZeros = getPrefIfSet(prefix + NF_EV_TRAIL_ZEROS, false);
        // Replaces the engine passed to any constructor with one built from the cache's current
        // regional settings.
        nf = new NumericFormatting(getPrefSetCache().getRegionalSettings());

        // The probability and time keys are not prefixed, so every prefix reads the same shared
        // values.
        prSigDigs = Integer.valueOf(getPrefIfSet(DEC_PLACES_PROBS, Integer.toString(3)));
        probShowAsPercent = getPrefIfSet(PROB_SHOW_AS_PERCENT, false);
        probTrailZeros = getPrefIfSet(PROB_TRAIL_ZEROS, false);
        timeDecimalPlaces = Integer.parseInt(getPrefIfSet(DEC_PLACES_TIME, "3"));
        setTimeTrailZeros(getPrefIfSet(TIME_TRAIL_ZEROS, false));
        chopOff = ChopOff.getByName(getPrefIfSet(prefix + NF_CHOP_OFF, ChopOff.showExactly.name()));

        axisSigDigs = Integer.valueOf(getPrefIfSet(prefix + NF_AXIS_SIG_DIGS, Integer.toString(0)));
        // When the key is unset the fallback is currency, but stored text that names no constant
        // becomes unitsType_none through getByName.
        quantity = QuantityType.getByName(getPrefIfSet(prefix + NF_UNITS_TYPE, QuantityType.unitsType_currency.name()));
        tagStr = get(prefix + NF_UNITS_TAG_STR);
    }

    @Override
    protected void setToDefault() {
    }

    @Override
    public NumericFormatPrefs clone() {
        // The copy shares the same NumericFormatting instance, so changes made through that engine
        // are seen by both objects.
        NumericFormatPrefs copy = new NumericFormatPrefs(nf);
        copy.thousandsSep = thousandsSep;
        copy.isAxis = isAxis;
        copy.chopOff = chopOff;
        copy.prSigDigs = prSigDigs;
        copy.probShowAsPercent = probShowAsPercent;
        copy.probTrailZeros = probTrailZeros;
        copy.timeDecimalPlaces = timeDecimalPlaces;
        copy.timeTrailZeros = timeTrailZeros;
        copy.evSigDigs = evSigDigs;
        copy.evTrailZeros = evTrailZeros;
        copy.axisSigDigs = axisSigDigs;
        copy.quantity = quantity;
        copy.tagStr = tagStr;
        return copy;
    }

    public void setThousandsSep(boolean sep) {
        thousandsSep = sep;
    }

    public void setIsAxis(boolean isAxis) {
        this.isAxis = isAxis;
    }

    public void setAxisSigDigs(int sigDigs) {
        axisSigDigs = sigDigs;
    }

    public void setChopOff(ChopOff chopOff) {
        this.chopOff = chopOff;
    }

    public String formatAxisNum(double d) {
        return getString(d);
    }

    public String decorateEV(double d) {
        return formatEV(d, true);
    }

    public String formatEV(double a, boolean decorate) {
        // Without decoration the value goes through getString, which ignores every digit and units
        // setting here.
        return decorate ? nf.decorateEV(this, a) : getString(a);
    }

    public String formatInt(double a, boolean decorate) {
        return decorate ? nf.decorateInt(this, a) : getString(a);
    }

    public String formatProb(double a, boolean decorate) {
        return decorate ? nf.decorateProb(this, a) : getString(a);
    }

    public String getString(double a, int numDigits) {
        return nf.formatDouble(a, numDigits);
    }

    public String getString2(double a) {
        return Double.toString(a);
    }

    public String getString(double a) {
        // Always passes 9 as the digit count, whatever the EV, probability or axis digits are set
        // to.
        return nf.roundStringDouble(a, 9);
    }

    /**
     * Makes the axis use the same digit count as EV values (isEV true) or probabilities.
     */
    public void becomeAxis(boolean isEV) {
        isAxis = true;
        axisSigDigs = isEV ? evSigDigs : prSigDigs;
    }

    public void setIsAxis(Boolean val) {
        isAxis = val;
    }

    public Boolean getIsAxis() {
        return isAxis;
    }

    public Integer getAxisSigDigs() {
        return axisSigDigs;
    }

    public void setEvSigDigs(int sigDigs) {
        evSigDigs = sigDigs;
    }

    public Integer getEvSigDigs() {
        return evSigDigs;
    }

    public void setProbShowAsPercent(boolean b) {
        probShowAsPercent = b;
    }

    public void setPrSigDigs(int val) {
        prSigDigs = val;
    }

    public Integer getPrSigDigs() {
        return prSigDigs;
    }

    public void setTimeDecimalPlaces(int value) {
        timeDecimalPlaces = value;
    }

    public int getTimeDecimalPlaces() {
        return timeDecimalPlaces;
    }

    public Boolean getThousandsSep() {
        return thousandsSep;
    }

    public ChopOff getChopOff() {
        return chopOff;
    }

    public void setQuantity(QuantityType val) {
        quantity = val;
    }

    public QuantityType getQuantity() {
        return quantity;
    }

    public void setTagStr(String val) {
        tagStr = val;
    }

    public String getTagStr() {
        return tagStr;
    }

    /**
     * Registers the eight per-prefix defaults with PrefConst for one fixed prefix. The thousands
     * separator defaults to on only for the business product, and the probability and axis digits
     * are fixed at 3 and 2.
     */
    private static void defaultNumericFormatting(String prefix, Integer sigDigs, String quantity) {
        PrefConst.putDefault(prefix + NF_EV_SIG_DIGS, sigDigs);
        PrefConst.putDefault(prefix + NF_EV_TRAIL_ZEROS, true);
        PrefConst.putDefault(prefix + NF_PR_SIG_DIGS, 3);
        PrefConst.putDefault(prefix + NF_AXIS_SIG_DIGS, 2);
        PrefConst.putDefault(prefix + NF_THOUSANDS_SEP, ProductType.get() == ProductType.BUSINESS);
        PrefConst.putDefault(prefix + NF_CHOP_OFF, V_EXACTLY);
        PrefConst.putDefault(prefix + NF_UNITS_TYPE, quantity);
        PrefConst.putDefault(prefix + NF_UNITS_TAG_STR, "");
    }

    /**
     * Maps a case-insensitive regex predicate to a default value's text. It is filled only by
     * setDefaults, so lookups before that find nothing.
     */
    private static final Map<Predicate<String>, String> DEFAULTS = new HashMap<>();

    /**
     * Returns the first entry whose pattern is found in param, or "" if none matches. Example: in
     * the business product, "forPayoff2thousandsSep" or "FORPAYOFF2THOUSANDSSEP" gives "true"; an
     * unmatched key gives "".
     */
    public static String getDefault(String param) {
        return DEFAULTS.entrySet().stream()
                .filter(e -> e.getKey().test(param))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse("");
    }

    /**
     * True only for keys matching one of the forPayoff patterns. The other prefixes' defaults go
     * to PrefConst and are not in this table.
     */
    public static boolean isNFParameter(String param) {
        return DEFAULTS.keySet().stream().anyMatch(p -> p.test(param));
    }

    private static void putDefaultPattern(String pattern, Object defaultValue) {
        // asPredicate tests with find, so the pattern may match anywhere inside the key, not only
        // the whole key.
        DEFAULTS.put(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).asPredicate(), defaultValue.toString());
    }

    static void setDefaults() {
        boolean isBusiness = ProductType.get() == ProductType.BUSINESS;

        // Payoff slots use a numbered prefix, so one pattern covers every slot: 0 EV digits for
        // the business product and 2 otherwise.
        putDefaultPattern("forPayoff\\d+" + NF_EV_SIG_DIGS, isBusiness ? 0 : DEFAULT_NF_DECIMAL_PLACES);
        putDefaultPattern("forPayoff\\d+" + NF_EV_TRAIL_ZEROS, true);
        putDefaultPattern("forPayoff\\d+" + NF_PR_SIG_DIGS, 3);
        putDefaultPattern("forPayoff\\d+" + NF_AXIS_SIG_DIGS, 2);
        putDefaultPattern("forPayoff\\d+" + NF_THOUSANDS_SEP, isBusiness);
        putDefaultPattern("forPayoff\\d+" + NF_CHOP_OFF, V_EXACTLY);
        putDefaultPattern("forPayoff\\d+" + NF_UNITS_TYPE, isBusiness ? V_CURRENCY : V_NO_UNITS);
        putDefaultPattern("forPayoff\\d+" + NF_UNITS_TAG_STR, "");


        defaultNumericFormatting("forCostEffectiveness", DEFAULT_NF_DECIMAL_PLACES, V_NO_UNITS);
        defaultNumericFormatting("forBenefitCost", DEFAULT_NF_DECIMAL_PLACES, V_CURRENCY);
        defaultNumericFormatting("forMultiAttribute", DEFAULT_NF_DECIMAL_PLACES, V_NO_UNITS);

        PrefConst.putDefault(PROB_SHOW_AS_PERCENT, false);
        PrefConst.putDefault(PROB_TRAIL_ZEROS, true);
        // The business product defaults to 2 probability decimal places, other products to 3.
        PrefConst.putDefault(DEC_PLACES_PROBS, isBusiness ? 2 : 3);
        PrefConst.putDefault(DEC_PLACES_TIME, 3);
        PrefConst.putDefault(TIME_TRAIL_ZEROS, false);
    }

    public Boolean getProbShowAsPercent() {
        return probShowAsPercent;
    }

    public Boolean getProbTrailZeros() {
        return probTrailZeros;
    }

    public void setEvTrailZeros(Boolean val) {
        evTrailZeros = val;
    }

    public Boolean getEvTrailZeros() {
        return evTrailZeros;
    }

    public boolean getTimeTrailZeros() {
        return timeTrailZeros;
    }

    public void setTimeTrailZeros(boolean timeTrailZeros) {
        this.timeTrailZeros = timeTrailZeros;
    }
}
