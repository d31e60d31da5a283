/*
 * Reads, writes and derives tree preferences held either in a TreePreferencesSet (named Preference
 * objects found case-insensitively) or behind a TreePreferencesGetter or TreePreferencesCache.
 * Typed getters parse the stored strings into booleans, ints and enum constants, falling back to
 * per-name defaults from PrefConst or to a caller's default. Setters replace a preference through
 * putIgnoreCase only when its exact name or its value changes, and the merge and copy helpers
 * build on that. Higher-level helpers combine several preferences: the calculation type sets a
 * minimum payoff count, which together with the active payoffs yields the extra payoffs. Numeric
 * formats and debugging settings are read from prefixed keys, and willingness to pay and cohort
 * size are evaluated or parsed with the cache's numeric formatting helper.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.google.common.primitives.Ints;
import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class TreePreferencesUtils {
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private TreePreferencesUtils() {
    }

    /**
     * A missing preference reads as an empty string here, while getPrefOrNull returns null for it,
     * so only the latter can tell a missing preference from one whose value is empty.
     */
    public static String getPref(TreePreferencesSet tps, String name) {return getPref(tps, name, "");}
    public static String getPrefOrNull(TreePreferencesSet tps, String name) {return getPref(tps, name, null);}
    public static String getPref(TreePreferencesSet tps, String name, String defaultValue) {
        // The name is lower-cased before a case-insensitive lookup. A preference that exists is
        // returned as stored, even when its value is empty, so the default applies only when no
        // preference has that name.
        Preference pref = tps.getIgnoreCase(name.toLowerCase());
        if (pref != null) {
            return pref.getValue();
        }
        return defaultValue;
    }

    @Deprecated
    public static String getPref(TreePreferencesGetter tps, String name) {
        return tps.get(name);
    }

    /**
     * Returns the boolean value of the preference. When the set has no value for it,
     * the default preference value is used; false on any error.
     */
    public static boolean getBoolean(TreePreferencesSet tps, String settingName) {
        try {
            // A missing preference comes back from getPref as an empty string, so missing and
            // empty values both take the branch below.
            String ranStr = StringUtil.nz(getPref(tps, settingName));
            // Missing or empty value: look up the default by the lower case name
            if (ranStr.isEmpty())
                ranStr = getDefaultPrefString(settingName.toLowerCase(), "");
            // Boolean.parseBoolean is true only for "true" in any letter case. For example, "TRUE"
            // gives true, while "yes", "1" or an empty PrefConst default give false.
            return Boolean.parseBoolean(ranStr);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This function employs a provided 'defaultValue' returned if preference was not found.
     */
    public static boolean getBoolean(TreePreferencesSet tps, String settingName, boolean defaultValue) {
        try {
            String ranStr = StringUtil.nz(getPref(tps, settingName));
            // An empty or missing value returns the caller's default, unlike the two-argument
            // overload, which consults the PrefConst default.
            if (ranStr.isEmpty())
                return defaultValue;
            return Boolean.parseBoolean(ranStr);
        } catch (Exception e) {
            // Any exception yields false here, whatever defaultValue was passed.
            return false;
        }
    }

    public static boolean getBoolean(TreePreferencesGetter tps, String settingName, boolean defaultValue) {
        try {
            String ranStr = tps.get(settingName);
            // Null and empty values are treated alike and both yield the caller's default.
            if (Strings.isNullOrEmpty(ranStr))
                return defaultValue;
            return Boolean.parseBoolean(ranStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Deprecated
    public static boolean getBoolean(TreePreferencesGetter tps, String settingName) {
        return tps.getBoolean(settingName);
    }

    /**
     * Parses a numeric string; otherwise maps "true" to 1 and anything else to 0. For example, "7"
     * gives 7, "TRUE" gives 1, "abc" gives 0, and null gives 0, because Integer.parseInt throws on
     * it and Boolean.parseBoolean(null) is false.
     */
    private static int parseInt(String intStringValue) {
        try {
            return Integer.parseInt(intStringValue);
        } catch (Exception e1) {
            try {
                return Boolean.parseBoolean(intStringValue) ? 1 : 0;
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    public static int getInt(TreePreferencesSet tps, String settingName) {
        // A missing preference reads as "", which parseInt turns into 0.
        return parseInt(getPref(tps, settingName));
    }

    public static int getInt(TreePreferencesGetter tps, String settingName) {
        return parseInt(tps.get(settingName));
    }

    public static int getInt(TreePreferencesGetter tps, String settingName, int defaultValue) {
        try {
            // Unlike parseInt above, there is no boolean fallback: "true", null or any other
            // non-integer value returns defaultValue.
            return Integer.parseInt(tps.get(settingName));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(TreePreferencesSet tps, String settingName, int defaultValue) {
        try {
            // A missing preference reads as "", which fails to parse and so returns defaultValue.
            return Integer.parseInt(getPref(tps, settingName));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void removePreferences(TreePreferencesSet tps, String prefixName) {
        // Every preference whose name starts with the prefix, in any case, is removed, including
        // one named exactly the prefix. For example, the prefix "customPayoffName" removes both
        // "customPayoffName1" and "CUSTOMPAYOFFNAME2", and an empty prefix removes every
        // preference.
        String prefixLower = prefixName.toLowerCase();
        tps.getPrefs().removeIf(p -> p.getName().toLowerCase().startsWith(prefixLower));
    }

    /** Add new preference or update existing one with new value.
     * If preference with the same case-insensitive name exists, use exact name
     * and replace existing value */
    public static boolean setPref(TreePreferencesSet tps, String name, String value) {
        Preference pref = tps.getIgnoreCase(name);
        // A write happens when the preference is missing, when the stored name differs only in
        // case, or when the value differs. For example, a stored "calcType" set again as
        // "CalcType" with the same value is rewritten so that the new spelling is kept, and the
        // method returns true.
        if (pref == null || !Objects.equals(pref.getName(), name) || !Objects.equals(pref.getValue(), value)) {
            // A fresh Preference is built and handed to putIgnoreCase rather than mutating the
            // existing object.
            Preference newPref = TreeFactory.eINSTANCE.createPreference();
            newPref.setName(name);
            newPref.setValue(value);
            tps.putIgnoreCase(newPref);
            return true;
        }
        return false;
    }

    public static boolean setPrefBoolean(TreePreferencesSet tps, String name, boolean value) {
        return setPref(tps, name, Boolean.toString(value));
    }
    public static boolean setPrefBoolean(TreePreferencesSet tps, String name, Number value) {
        // Only the integer part counts: 2 gives true, while 0.7 has intValue 0 and so gives false.
        return setPrefBoolean(tps, name, value.intValue() != 0);
    }
    public static boolean setPrefInt(TreePreferencesSet tps, String name, int value) {
        return setPref(tps, name, Integer.toString(value));
    }

    public static String getPrefOrDefault(TreePreferencesSet tps, String name, String defaultValue) {
        Preference pref = tps.getIgnoreCase(name);
        // A missing preference, an empty value or the literal "null" (case-sensitive here) falls
        // back to the PrefConst default, and then to defaultValue.
        if (pref == null || pref.getValue().isEmpty() || pref.getValue().equals("null")) {
            return getDefaultPrefString(name, defaultValue);
        }
        // A stored cost-effectiveness calcType (name matched in any case) is reported as simple
        // while SemanticUtil.isCEEnabled() is false. The stored value itself is left unchanged.
        if (PrefConst.V_COST_EFFECTIVENESS.equals(pref.getValue()) && "calcType".equalsIgnoreCase(name)) {
            if (!SemanticUtil.isCEEnabled()) {
                return PrefConst.V_SIMPLE;
            }
        }
        return pref.getValue();
    }

    private static String getDefaultPrefString(String name, String defaultValue) {
        // if the preferences set has no entry for the attribute, use the default value
        // from the prefstxt
        String value = PrefConst.getDefault(name);
        // The PrefConst default wins when it is non-empty. A null defaultValue returns the
        // PrefConst result as it is, even if that is null or empty. For example, if getDefault
        // gives "" and defaultValue is "1", the result is "1"; if defaultValue is null, the result
        // is "".
        if ((value != null && !value.isEmpty()) || defaultValue == null)
            return value;
        return defaultValue;
    }

    public static String getPrefOrDefault(TreePreferencesGetter tps, String name, String defaultValue) {
        String val = tps.get(name);
        // Unlike the set overload, "null" is matched ignoring case here, and there is no
        // cost-effectiveness check on calcType.
        if (val == null || val.isEmpty() || val.equalsIgnoreCase("null")) {
            return getDefaultPrefString(name, defaultValue);
        }
        return val;
    }

    /**
     * Resolves the preference value to an enum constant by its string form or ordinal,
     * falling back to a match by name, then to the given default. */
    public static <T extends Enum<T>> T getPrefEnum(TreePreferencesGetter tps,
                                                String name, T[] possibleValues,
                                                T defaultValue) {
        String checkValue = tps.get(name);
        // An empty value returns defaultValue at once, and that default may be null.
        if(checkValue.isEmpty()) {return defaultValue;}
        try {
            // The first match is against each constant's toString. A value that matches none of
            // them is then tried as an ordinal.
            for(T val: possibleValues) {
                if(checkValue.equals(val.toString())) {
                    return val;
                }
            }
            // A numeric string selects by ordinal. For example, "2" gives possibleValues[2], while
            // "-1" or an index past the end throws and is handled by the catch below.
            return possibleValues[Integer.parseInt(checkValue)];
        }
        catch (RuntimeException ignored) {
            // This path is reached on a non-numeric value or a bad index. With no default the
            // first constant is used; otherwise the value is matched against enum names, and the
            // default is used when nothing matches.
            if(defaultValue == null) {
                return possibleValues[0];
            }
            else if (checkValue.equals(defaultValue.name())) {
                return defaultValue;
            }
            else {
                for(T val: possibleValues) {
                    if(checkValue.equals(val.name())) {
                        return val;
                    }
                }
                return defaultValue;
            }
        }
    }

    ///stores the current defaults of the localization prefs in this treePrefsSet
    public static void setupSerializedPrefs(TreePreferencesSet tps) {
        // Writes the current PrefConst defaults for both names into the set through setPref, so
        // the set holds them explicitly.
        for (String prefName : new String[]{"locale", "useCustomRegionalNumericSettings"})
            setPref(tps, prefName, PrefConst.getDefault(prefName));
    }

    public static double getWTP(TreeNode temp, TreePreferencesCache pref) {
        // The evaluator is bound to the given node and to the cache's numeric formatting helper,
        // so the willingness-to-pay expression is evaluated in that node's context.
        Evaluator eval = Evaluator.create(temp, pref.getNumericFormattingHelper());

        String wtpString = pref.get("willingnessToPay");
        double wtp = 0;
        // An empty expression, or one whose evaluation throws, leaves the result at 0. A failure
        // is logged rather than passed to the caller.
        if (!StringUtil.isEmpty(wtpString)) {
            try {
                wtp = eval.evaluateNumeric(wtpString);
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        }
        return wtp;
    }

    public static NumericFormatInfo getWTPFormat(TreePreferencesGetter pref) {
        // Uses the "forCostEffectiveness" prefix, so the keys read are, for example,
        // "forCostEffectivenessevDecPlaces" and "forCostEffectivenessthousandsSep".
        return getNumericFormat(pref, "forCostEffectiveness");
    }

    public static String formatWTP(TreePreferencesCache pref, double wtp) {
        return pref.getNumericFormattingHelper().format(wtp, getWTPFormat(pref));
    }

    /**
     * The willingness to pay evaluated at the document's first root and formatted for display.
     */
    public static String parseWillingnessToPay(TreeDocument document, TreePreferencesCache pref) {
        // With no roots, a null node is passed on to getWTP.
        TreeNode root = document.getRoots().isEmpty() ? null : document.getRoots().get(0);
        return formatWTP(pref, getWTP(root, pref));
    }

    /**
     * Formatter for numbers shown with the numeric formatting of the given preference prefix
     * (e.g. "forPayoff2"), without units.
     */
    public static MathUtils.DecimalDigitFormat getFormat(TreePreferencesCache prefs, String prefix) {
        // The digit trimmer is created first and then given the pattern that NumericFormatting
        // builds for the prefix, together with the cache's numeric formatting helper.
        MathUtils.DecimalDigitFormat format = MathUtils.createDigitTrimmer(false);
        format.setFormatPattern(NumericFormatting.getFormatterString(prefs, prefix, true), prefs.getNumericFormattingHelper());
        return format;
    }

    public static MathUtils.DecimalDigitFormat getFormatByAttribute(TreePreferencesCache prefs, PrefConst.Attributes attr) {
        // The attribute is first mapped to a preference name, for example EFF to "ceEffPayoff",
        // and that name is then used as the formatting prefix.
        return getFormat(prefs, getPayoffPrefixByAttribute(prefs, attr));
    }

    public static TreePreferencesSet getByNameID(String nameID, List<TreePreferencesSet> prefsets) {
        for(TreePreferencesSet tps: prefsets) {
            // The name ID must match exactly, with case sensitivity. The first matching set in
            // list order is returned, or null if none matches.
            if(StringUtil.nz(tps.getNameID()).equals(nameID)) {
                return tps;
            }
        }
        return null;
    }

    /**
     * Copies all preferences from source settings set to target one, overwriting values if they exist.
     *
     * @param from where to get preferences
     * @param to where to merge preferences
     */
    public static void mergePreferences(TreePreferencesSet from, TreePreferencesSet to) {
        for (Preference pref : from.getPrefs()) {
            final var name = pref.getName();
            final var value = pref.getValue();
            // Writes only when the target lacks the name or holds a different value. A target
            // preference whose name differs only in case but holds the same value therefore keeps
            // its own spelling.
            var dest = to.getIgnoreCase(name);
            if (dest == null || !dest.getValue().equals(value))
                setPref(to, name, value);
        }
    }

    /**
     * Clears target preferences and copies all preferences from source settings set.
     * @param from where to get preferences
     * @param to where to put preferences
     */
    public static void copyPreferences(TreePreferencesSet from, TreePreferencesSet to) {
        // Clearing first makes the target hold only the source's preferences, with no leftovers
        // from before.
        to.getPrefs().clear();
        mergePreferences(from, to);
    }

    /**
     *  Creates a new preferences set with the same name ID, comment, and label as the source one, and fills it
     *  with all preferences from source. */
    public static TreePreferencesSet copyPreferences(TreePreferencesSet src) {
        // The new set is created through TreeFactory. Only its name ID, comment, label and
        // preferences are filled from the source.
        TreePreferencesSet dst = TreeFactory.eINSTANCE.createTreePreferencesSet();
        dst.setNameID(src.getNameID());
        dst.setComment(src.getComment());
        dst.setLabel(src.getLabel());
        copyPreferences(src, dst);
        return dst;
    }

    /**
     * Makes the target a full copy of the source: its name ID, comment, label and all preferences.
     */
    public static void copyPreferencesFull(TreePreferencesSet from, TreePreferencesSet to) {
        // The metadata is copied first, and then the preference list is cleared and refilled from
        // the source.
        to.setNameID(from.getNameID());
        to.setComment(from.getComment());
        to.setLabel(from.getLabel());
        copyPreferences(from, to);
    }

    public static PrefConst.CalcType getCalculationMethod(TreePreferencesSet tps) {
        // Goes through getPrefOrDefault, so a missing calcType takes the PrefConst default and
        // cost-effectiveness reads as simple when it is not enabled. The getter overload below
        // reads the raw value instead.
        return PrefConst.CalcType.getByName(getPrefOrDefault(tps, "calcType", ""));
    }

    public static PrefConst.CalcType getCalculationMethod(TreePreferencesGetter pref) {
        return PrefConst.CalcType.getByName(pref.get("calcType"));
    }


    /**
     * The switch expression must cover every CalcType constant, so a new constant needs a case
     * here. Simple needs 1 payoff, cost-effectiveness and benefit-cost need 2, and multi-attribute
     * needs 3.
     */
    private static int getMinNumOfPayoffs(PrefConst.CalcType calcType) {
        return switch (calcType) {
            case ct_simple -> 1;
            case ct_costEff, ct_benCost -> 2;
            case ct_multiAttr -> 3;
        };
    }

    public static int getNumberOfEnabledPayoffs(TreePreferencesSet tps) {
        int minNumOfPayoffs = getMinNumOfPayoffs(PrefConst.CalcType.getByName(getPrefOrDefault(tps, "calcType", null)));
        // The stored count is raised to the minimum for the calculation type. For example, a
        // cost-effectiveness set storing "1" gives 2, storing "5" gives 5, and a missing value
        // gives the minimum itself. A non-numeric stored value makes Integer.parseInt throw.
        return Math.max(minNumOfPayoffs, Integer.parseInt(getPref(tps, "numberOfEnabledPayoffs", Integer.toString(minNumOfPayoffs))));
    }

    /**
     * With a calculation type given, its minimum payoff count applies instead of the set's own
     * type; null uses the set's type.
     */
    public static int getNumberOfEnabledPayoffs(TreePreferencesSet tps, PrefConst.CalcType calcType) {
        if (calcType == null)
            return getNumberOfEnabledPayoffs(tps);
        // The passed type decides the minimum here, so a caller can ask for the count under a type
        // other than the one stored in the set.
        int minNumOfPayoffs = getMinNumOfPayoffs(calcType);
        return Math.max(minNumOfPayoffs, Integer.parseInt(getPref(tps, "numberOfEnabledPayoffs", Integer.toString(minNumOfPayoffs))));
    }

    public static int getNumberOfEnabledPayoffs(TreePreferencesGetter tps, PrefConst.CalcType calcType) {
        if (calcType == null)
            return getNumberOfEnabledPayoffs(tps);
        int minNumOfPayoffs = getMinNumOfPayoffs(calcType);
        // Through getPrefOrDefault, an empty or "null" count falls back to a non-empty PrefConst
        // default before the minimum string is used.
        return Math.max(minNumOfPayoffs, Integer.parseInt(getPrefOrDefault(tps, "numberOfEnabledPayoffs", Integer.toString(minNumOfPayoffs))));
    }

    public static int getNumberOfEnabledPayoffs(TreePreferencesGetter tps) {
        int minNumOfPayoffs = getMinNumOfPayoffs(getCalculationMethod(tps));
        return Math.max(minNumOfPayoffs, Integer.parseInt(getPrefOrDefault(tps, "numberOfEnabledPayoffs", Integer.toString(minNumOfPayoffs))));
    }

    public static boolean calculateExtraPayoffs(TreePreferencesGetter tps) {
        return tps.getBoolean("calculateExtraPayoffs");
    }

    private static List<Integer> getAllEnabledPayoffs(TreePreferencesGetter tps) {
        // Enabled payoffs are numbered from 1 up to the count inclusive. For example, a count of 3
        // gives [1, 2, 3].
        return IntStream.rangeClosed(1, getNumberOfEnabledPayoffs(tps)).boxed().toList();
    }

    public static List<Integer> getEnabledPayoffs(TreePreferencesGetter tps) {
        // Returns an empty list unless calculateExtraPayoffs is set.
        return calculateExtraPayoffs(tps) ? getAllEnabledPayoffs(tps) : List.of();
    }

    public static List<Integer> getEnabledPayoffsExcept(TreePreferencesGetter tps, int... toExclude) {
        // Keeps the order of the enabled payoffs and drops any number found in toExclude.
        return getEnabledPayoffs(tps).stream().filter(p -> !Ints.contains(toExclude, p)).toList();
    }

    public static List<Integer> getAllExtraPayoffs(TreePreferencesGetter tps) {
        // This ignores the calculateExtraPayoffs flag, unlike getExtraPayoffs. For example, with 4
        // enabled payoffs and cost-effectiveness using payoffs 1 and 2, the result is [3, 4].
        var activePayoffs = getActivePayoffs(tps);
        return getAllEnabledPayoffs(tps).stream().filter(p -> !activePayoffs.contains(p)).toList();
    }

    public static List<Integer> getExtraPayoffs(TreePreferencesGetter tps) {
        // The active payoffs are turned into an int array for the varargs exclusion. The result is
        // therefore empty whenever extra payoffs are switched off.
        return getEnabledPayoffsExcept(tps, MathUtils.mapArrayToInt(getActivePayoffs(tps).toArray(new Integer[0])));
    }

    public static List<Integer> getPayoffs(TreeDocument document) {
        // Resolves the document's registered preferences and uses their cache.
        return getPayoffs(TreePreferencesRegistry.getTreePreferences(document).getPrefsCache());
    }
    public static List<Integer> getPayoffs(TreePreferencesGetter tps) {
        // Active payoffs come first, and the extra payoffs are appended to the mutable list from
        // getActivePayoffs. For example, with a simple calculation, main payoff 2, extras on and 3
        // enabled, the result is [2, 1, 3].
        var payoffs = getActivePayoffs(tps);
        Iterables.addAll(payoffs, getExtraPayoffs(tps));
        return payoffs;
    }

    public static ImmutableSet<Integer> getPayoffsWithDiscountingRates(TreePreferencesCache prefs) {
        var result = ImmutableSet.<Integer>builder();
        // Only with global discounting on does each "globalDiscountingDiscountRate<N>" key that
        // has a non-empty value add N. The set builder drops repeated indices.
        if (prefs.getBoolean("useGlobalDiscounting")) {
            for (PayoffsData pd : loadPayoffs(prefs, "globalDiscountingDiscountRate"))
                if (!Strings.isNullOrEmpty(pd.getValue()))
                    result.add(MathUtils.checkedCast(pd.getIndex()));
        }
        return result.build();
    }

    public static List<Integer> getM2EEnabledPayoffs(TreePreferencesGetter prefs) {
        List<Integer> payoffs = getPayoffs(prefs);
        List<Integer> result = new ArrayList<>();
        for (int payoff : payoffs) {
            // Each payoff is kept unless its "M2EP_<n>" preference says otherwise. A missing value
            // counts as true.
            if (Boolean.parseBoolean(getPrefOrDefault(prefs, "M2EP_" + payoff, "true"))) {
                result.add(payoff);
            }
        }
        return result;
    }

    public static String getPayoffNameAny(int payoffN, TreePreferencesGetter pref) {
        String name = getPayoffName(payoffN, pref);
        // An empty name falls back to a generic label. For example, payoff 3 becomes "Payoff 3".
        if (name.isEmpty()) {
            name = "Payoff " + payoffN;
        }
        return name;
    }


    public static String getPayoffName(int payoffN, TreePreferencesGetter pref) {
        // With custom names on, "customPayoffName<n>" is read and its PrefConst default is used if
        // it is empty. Otherwise the getter supplies the name.
        if (pref.getBoolean("useCustomPayoffNames")) {
            return getPrefOrDefault(pref, "customPayoffName" + payoffN, "");
        } else {
            return pref.getPayoffName(payoffN, "", "", false);
        }
    }

    /**
     * @return the payoffs used by the calculation method: main payoff for simple, cost (unless
     * attribute weights are used) and effectiveness payoffs for cost-effectiveness, benefit and cost
     * payoffs for benefit-cost; otherwise an empty list
     */
    public static List<Integer> getActivePayoffs(TreePreferencesGetter pref) {
        // A multi-attribute calculation, or any other type not listed below, returns an empty
        // list. The list is newly built and mutable, which getPayoffs relies on when it appends to
        // it.
        PrefConst.CalcType calcType = getCalculationMethod(pref);
        var result = new ArrayList<Integer>();
        if (calcType == PrefConst.CalcType.ct_simple) {
            result.add(pref.getInt("mainPayoff"));
        } else if (calcType == PrefConst.CalcType.ct_costEff) {
            if (!pref.getBoolean("useAttributesWeights")) {
                result.add(pref.getInt("ceCostPayoff"));
            }
            result.add(pref.getInt("ceEffPayoff"));
        } else if (calcType == PrefConst.CalcType.ct_benCost) {
            result.add(pref.getInt("bcBenPayoff"));
            result.add(pref.getInt("bcCostPayoff"));
        }
        return result;
    }

    public static boolean getDoDynamicTrials(TreePreferencesSet prefs) {
        // Wraps the set in a new cache and checks the set's own document.
        return getDoDynamicTrials(new TreePreferencesCache(prefs), prefs.getDocument());
    }

    ///trials are dynamic when probabilities are allowed not to sum to 1, or when
    ///any node of the active tree allows flexible probability coherency or is an
    ///entry node
    public static boolean getDoDynamicTrials(TreePreferencesGetter pref, TreeDocument td) {
        if (pref.getBoolean("allowProbabilitiesNotSumTo1")) {
            return true;
        }

        // The breadth-first walk starts at the active root node, and anyMatch stops at the first
        // qualifying node.
        if (Streams.stream(SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(td.getActiveRootNode()))
                .anyMatch(node -> node.getProbCoherency() == FlexType.ALLOW || node.getNodeSubtype() == NodeSubtype.ENTRY_NODE)) {
            return true;
        }
        return false;
    }

    public static void setNumberOfEnabledPayoff(TreePreferencesSet prefs, int value) {
        setPref(prefs, "numberOfEnabledPayoffs", String.valueOf(value));
    }

    /**
     * Sets to prefs given termCondition value, or if it's null the default
     * value corresponding to a tree type.
     *
     * @param nt NodeSubtype of a tree
     */
    public static void setDefaultTerminationCondition(TreePreferencesSet prefs, String termCondition, NodeSubtype nt) {
        // A DES tree stores its condition under the DES key, and every other subtype stores it
        // under the Markov key. Each uses its own fallback expression when termCondition is null.
        if (nt == NodeSubtype.DES_NODE)
            setPref(prefs, "desDefaultTerminationCondition", MoreObjects.firstNonNull(termCondition, "_time >= 120"));
        else
            setPref(prefs, "markovDefaultTerminationCondition", MoreObjects.firstNonNull(termCondition, "_stage = 120"));
    }

    public static List<PayoffsData> loadPayoffs(TreePreferencesCache payoffsCache, String payoffsPrefName) {
        return loadPayoffs(payoffsCache.getMapIgnoreCase(), payoffsPrefName);
    }

    public static List<PayoffsData> loadPayoffs(Map<String, String> prefMap, String payoffsPrefName) {
        // The map keys must already be lower case, as with the cache's getMapIgnoreCase map,
        // because the prefix test compares them with the lower-cased name.
        String nameLC = payoffsPrefName.toLowerCase();
        var result = Stream.<PayoffsData>builder();
        for (var entry : prefMap.entrySet()) {
            // The bare base name is skipped, because only suffixed keys carry a payoff index.
            if (!entry.getKey().startsWith(nameLC) || entry.getKey().equalsIgnoreCase(payoffsPrefName))
                continue;

            // The suffix after the base name is parsed as the payoff index. For example,
            // "globaldiscountingdiscountrate3" gives 3.0. A non-numeric suffix makes
            // Double.parseDouble throw, and the results follow the map's iteration order.
            double payoff = Double.parseDouble(entry.getKey().substring(payoffsPrefName.length()));
            result.add(new PayoffsData(payoff, null, entry.getValue()));
        }
        return result.build().toList();
    }

    public static String getNumericFormattingPrefPrefix(TreePreferencesGetter tpg, String prefPrefix) {
        // When the named preference holds a payoff number, the format keys are those of that
        // payoff. For example, "mainPayoff" = 2 gives "forPayoff2". When getInt does not give a
        // positive number, the name is used as the prefix itself.
        int payoff = tpg.getInt(prefPrefix);
        if (payoff > 0) {
            return "forPayoff" + payoff;
        } else {
            return prefPrefix;
        }
    }

    public static NumericFormatInfo getNumericFormat(TreePreferencesGetter tpg, String prefPrefix) {
        // Keys are built by appending to the prefix. For example, "forPayoff2" reads
        // "forPayoff2evDecPlaces", "forPayoff2evDecTrailZeros", "forPayoff2thousandsSep" and
        // "forPayoff2chopOffKMBPercent", and the chop-off setting defaults to showExactly.
        int dec = tpg.getInt(prefPrefix + "evDecPlaces");
        boolean trailZero = tpg.getBoolean(prefPrefix + "evDecTrailZeros");
        boolean thousands = tpg.getBoolean(prefPrefix + "thousandsSep");
        NumericFormatPrefs.ChopOff chopOff = getPrefEnum(tpg, prefPrefix + "chopOffKMBPercent",
                NumericFormatPrefs.ChopOff.values(), NumericFormatPrefs.ChopOff.showExactly);
        return new NumericFormatInfo(trailZero, thousands, dec, chopOff);
    }

    public static String getPayoffPrefixByAttribute(TreePreferencesGetter pref, PrefConst.Attributes attr) {
        PrefConst.CalcType calctype = getCalculationMethod(pref);

        // Cost-like attributes map to the cost payoff, effectiveness attributes to the
        // effectiveness payoff, and ICE to the cost-effectiveness format. Only EV depends on the
        // calculation type.
        return switch (attr) {
            case COST, NMB, INMB, INCRCOST -> "ceCostPayoff";
            case EFF, INCREFF -> "ceEffPayoff";
            case ICE -> "forCostEffectiveness";
            case EV -> switch (calctype) {
                case ct_multiAttr -> "forMultiAttribute";
                case ct_benCost -> "forBenefitCost";
                default -> "mainPayoff";
            };
            default -> "mainPayoff";
        };
    }

    public static boolean showTrackerInRankings(TreePreferencesSet prefs, Tracker tracker) {
        // The tracker's name ID is lower-cased and appended to the key. The lookup in getPref is
        // case-insensitive.
        return getBoolean(prefs, "TrackerShowInRankings" + tracker.getNameID().toLowerCase());
    }

    public static boolean showTrackerInRankings(TreePreferencesGetter prefs, String trackerNameID) {
        return prefs.getBoolean("TrackerShowInRankings" + trackerNameID.toLowerCase());
    }

    public static DebuggingState createDebuggingState(TreePreferencesGetter tpg) {
        boolean internalCalculations = tpg.getBoolean("internalCalculations");
        int globalDebug = TreePreferencesUtils.getInt(tpg, "globalDebug", 0);
        // internalCalculations raises the global debug level to 1 only when no level is set. An
        // explicit non-zero level is kept.
        if (globalDebug == 0 && internalCalculations) {
            globalDebug = 1;
        }

        boolean trialsDebug = tpg.getBoolean("trialsDebug");
        // Each debug range bound defaults to 0 when missing or not an integer.
        int trialsDebugStart = TreePreferencesUtils.getInt(tpg, "trialsDebugStart", 0);
        int trialsDebugEnd = TreePreferencesUtils.getInt(tpg, "trialsDebugEnd", 0);

        boolean samplesDebug = tpg.getBoolean("samplesDebug");
        int samplesDebugStart = TreePreferencesUtils.getInt(tpg, "samplesDebugStart", 0);
        int samplesDebugEnd = TreePreferencesUtils.getInt(tpg, "samplesDebugEnd", 0);

        boolean voiSamplesDebug = tpg.getBoolean("voiSamplesDebug");
        int voiSamplesDebugStart = TreePreferencesUtils.getInt(tpg, "voiSamplesDebugStart", 0);
        int voiSamplesDebugEnd = TreePreferencesUtils.getInt(tpg, "voiSamplesDebugEnd", 0);

        boolean markovStagesDebug = tpg.getBoolean("markovStagesDebug");
        int markovStageDebugStart = TreePreferencesUtils.getInt(tpg, "markovStagesDebugStart", 0);
        int markovStageDebugEnd = TreePreferencesUtils.getInt(tpg, "markovStagesDebugEnd", 0);

        return new DebuggingState(globalDebug, trialsDebug, trialsDebugStart, trialsDebugEnd, samplesDebug,
                samplesDebugStart, samplesDebugEnd, voiSamplesDebug, voiSamplesDebugStart, voiSamplesDebugEnd,
                markovStagesDebug, markovStageDebugStart, markovStageDebugEnd);
    }

    public static double getCohortSize(TreePreferencesCache preferences) {
        // A missing, empty or "null" value uses the PrefConst default, and then "1". The string is
        // parsed by the cache's numeric formatting helper.
        String cohortSizeStr = getPrefOrDefault(preferences, "constantCohortSize", "1");
        Double cohortSize = preferences.getNumericFormattingHelper().parseDouble(cohortSizeStr);
        // A null parse result stops the calculation with a RuntimeException that quotes the
        // offending text.
        if(cohortSize == null) {
            throw new RuntimeException("Unable to parse cohort size: " + cohortSizeStr);
        }
        return cohortSize;
    }
}
