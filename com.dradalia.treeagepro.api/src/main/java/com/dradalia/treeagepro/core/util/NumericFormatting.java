package com.dradalia.treeagepro.core.util;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Class to format numbers in line with current regional and number formatting settings
 *
 */
public final class NumericFormatting implements Serializable {

	/**
	 * Built from the default locale when the class loads. It must stay above DEFAULT and
	 * SCI_NOTATION_DIGITS_PATTERN, because static fields initialize in textual order and both of
	 * those read it.
	 */
	public static final RegionalSettings COMPUTER_SETTINGS = new RegionalSettings(Locale.getDefault());
	public static final NumericFormatting DEFAULT = new NumericFormatting(COMPUTER_SETTINGS);

	/**
	 * Regexes for plain digit strings and for numbers in scientific notation (computer decimal separator).
	 */
	public static final Pattern SIMPLE_DIGITS_PATTERN = Pattern.compile("[\\d]+");
	/**
	 * The decimal separator is escaped with a backslash so that '.' matches literally. Either the
	 * digits before or the digits after the separator may be empty, so "1.e5" and ".5e5" both
	 * match; the exponent is required.
	 */
	public static final Pattern SCI_NOTATION_DIGITS_PATTERN = Pattern.compile(
					"(?:[-]?\\d*\\" + COMPUTER_SETTINGS.getDecimalSeparator() + "?\\d+[eE][+-]?\\d+)|"
									+ "(?:[-]?\\d+\\" + COMPUTER_SETTINGS.getDecimalSeparator() + "?\\d*[eE][+-]?\\d+)");

	// This is Regional Settings object specifying format for this instance and required by this class
	private final RegionalSettings settings;

	// string regex tokens
	private final String numberPart;
	private final String kTHOUSAND;
	private final String mMILLION;
	private final String bBILLION;
	private final String pPERCENT;

	/**
	 * A null settings falls back to the computer's settings. The regex tokens below depend only on
	 * settings, which is why equals and hashCode compare settings alone.
	 */
	public NumericFormatting(RegionalSettings settings) {

		this.settings = settings != null ? settings : COMPUTER_SETTINGS;

		// The '.' in the template becomes the regional separator, so with ',' the token matches
		// "2,5" rather than "2.5". Group 1 of each token below wraps the whole number, including
		// any exponent.
		numberPart = "(([0-9]+(\\.[0-9]*)?)|(\\.[0-9]+))([eE][+-]?[0-9]+)?".replace('.', this.settings.getDecimalSeparator());

		kTHOUSAND = "\\b(" + numberPart + ")\\s*[kK]\\b";
		mMILLION = "\\b(" + numberPart + ")\\s*[mM]\\b";
		bBILLION = "\\b(" + numberPart + ")\\s*[bB]\\b";
		// No trailing \b here, because '%' is not a word character and a boundary after it would
		// fail at the end of the string.
		pPERCENT = "\\b(" + numberPart + ")\\s*[%]";

	}

	private static DecimalFormat getComputerFormatUS() {
		return (DecimalFormat) NumberFormat.getInstance(Locale.US);
	}

	private static DecimalFormat getComputerFormat() {
		return (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
	}

	/**
	 * Use java formatting rules for generating decimal format objects, but with lang/region specific info specified by a instance
	 * of RegionalSettings object
	 * 
	 */
	public DecimalFormat getFormat() {
		// Grouping is switched on only when a grouping separator is set. The 5..9 fraction digits
		// are defaults that formatNumber and formatDouble override.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(settings.getLocale());
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
		if (settings.getGroupingSeparator() != 0)
			symbols.setGroupingSeparator(settings.getGroupingSeparator());
		if (settings.getDecimalSeparator() != 0)
			symbols.setDecimalSeparator(settings.getDecimalSeparator());
		if (!StringUtil.isEmpty(settings.getCurrencySymbol()))
			symbols.setCurrencySymbol(settings.getCurrencySymbol());

		symbols.setPercent('%');
		if (!StringUtil.isEmpty("e")) {
			symbols.setExponentSeparator("e");
		}

		df.setDecimalFormatSymbols(symbols);

		df.setGroupingSize(3);
		df.setGroupingUsed(settings.getGroupingSeparator() != 0);

		df.setMinimumFractionDigits(5);
		df.setMaximumFractionDigits(9);

		return df;
	}

	/**
	 * Do formatting of numeric values according to the regional settings of this instance and the given numeric format
	 * preferences
	 */

	public String decorateEV(NumericFormatPrefs prefs, double d) {
		// Expected values keep their units type and chop-off mode.
		return formatNumber(prefs.getEvSigDigs(), prefs.getEvTrailZeros(), prefs.getThousandsSep(), prefs.getChopOff().name(),
						prefs.getQuantity().name(), prefs.getTagStr(), d);
	}

	public String decorateInt(NumericFormatPrefs prefs, double d) {
		// Whole numbers: zero decimals and no units, while grouping and chop-off still come from
		// prefs.
		return formatNumber(0, prefs.getEvTrailZeros(), prefs.getThousandsSep(), prefs.getChopOff().name(),
						NumericFormatPrefs.QuantityType.unitsType_none.name(), prefs.getTagStr(), d);
	}

	public String decorateProb(NumericFormatPrefs prefs, double d) {
		// Probabilities never use grouping or units; they are shown either exactly or as a
		// percent.
		return formatNumber(prefs.getPrSigDigs(), prefs.getProbTrailZeros(), false, prefs.getProbShowAsPercent() ? NumericFormatPrefs.ChopOff.showInPercent.name(): NumericFormatPrefs.ChopOff.showExactly.name(), null, null, d );
	}

	public String decorateVar(NumericFormatPrefs prefs, double d) {
		return formatNumber(prefs.getPrSigDigs(), false, false, null, null, null, d );
	}

	public String decorateTime(NumericFormatPrefs prefs, double d) {
		return formatNumber(prefs.getTimeDecimalPlaces(), prefs.getTimeTrailZeros(), false, null, null, null, d );
	}
	
	/**
	 * @param source
	 *          assumed to be expressed in US (computer) format &nbsp; -- &nbsp; if the user pref is European, radix-comma
	 *          must be &quot;((&quot;)-parsed, then collapsed, &quot;))&quot;)-replaced to radix-point, then tolerated by
	 *          this US parser &nbsp; -- &nbsp; if the currency symbol is trailing, it must be &quot;((&quot;)-parsed,
	 *          &quot;))&quot;)-removed, then tolerated by this US parser.
	 * @return `null` for parser failure.
	 */
	public Double parseDoubleUS(String source) {

		Double result = null;
		try {
			// Pure digit strings skip all locale handling; "007" gives 7.0.
			if (SIMPLE_DIGITS_PATTERN.matcher(source).matches()) {
				return Double.parseDouble(source);
			}
			// Single non-digit characters and the empty string fall through and yield null. A null
			// source throws inside the try and also yields null.
			if (source.length() > 1) {
				String userString = source.trim().toLowerCase();
				// After trimming, the first character must lie between '+' and '9', which allows a
				// sign, '.', ',' or a digit. Anything containing an operator is treated as an
				// expression, not a number.
				if ((userString.charAt(0) < (int) '+' || '9' < userString.charAt(0)) || containsOperator(userString)) {
					return null;
				}
				// strip any grouping separators
				String strippedString = settings.getGroupingSeparator() == '.' ? userString
								: userString.replace(settings.getGroupingSeparator(), ' ');
				if (strippedString.contains(" ")) {
					// stripped away group separators - suspicious...
					strippedString = strippedString.replace(" ", "");
				}
				char lch = strippedString.toLowerCase().charAt(strippedString.length() - 1);
				DecimalFormat df = getComputerFormatUS();
				// Input was lowercased above, so 'K', 'M' and 'B' are caught here. For example
				// "5%" gives 0.05 and "2.5k" gives 2500.
				if ('%' == lch) {
					result = parseDoubleAndMultiply(strippedString.substring(0, strippedString.length() - 1), df, 0.01d);
				} else if ('k' == lch) {
					result = parseDoubleAndMultiply(strippedString.substring(0, strippedString.length() - 1), df, 1E3d);
				} else if ('m' == lch) {
					result = parseDoubleAndMultiply(strippedString.substring(0, strippedString.length() - 1), df, 1E6d);
				} else if ('b' == lch) {
					result = parseDoubleAndMultiply(strippedString.substring(0, strippedString.length() - 1), df, 1E9d);
				} else {
					result = parseDouble(strippedString, df);
				}
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	public String formatParseableStringUS(String inString) {
		String result = inString;
		// Every '.' is replaced, so "1.5" gives "1,5" when the regional separator is ','.
		if (settings.getDecimalSeparator() != '.') {
			result = inString.replace('.', settings.getDecimalSeparator());
		}
		return result;
	}

	/**
	 * @param source
	 *          &nbsp; -- &nbsp; if the user pref is European, radix-comma must be &quot;((&quot;)-parsed, then collapsed,
	 *          &quot;))&quot;)-replaced to radix-point, then tolerated by {@link #parseComputerDouble}() &nbsp; -- &nbsp; if
	 *          the currency symbol is trailing, it must be &quot;((&quot;)-parsed, &quot;))&quot;)-removed, then tolerated by
	 *          {@link #parseComputerDouble}().
	 * @return `null` for parser failure.
	 */
	public Double parseDouble(String source) {
		Double result = null;
		try {
			if (SIMPLE_DIGITS_PATTERN.matcher(source).matches()) {
				return Double.parseDouble(source);
			}
			if (source.length() > 1) {
				String userString = source.trim().toLowerCase();

				if ((userString.charAt(0) < (int) '+' || '9' < userString.charAt(0)) || containsOperator(userString))
					return null;

				// strip any grouping separators
				String strippedString = userString.replace(settings.getGroupingSeparator(), ' ');
				if (strippedString.contains(" ")) {
					// stripped away group separators - suspicious...
					strippedString = strippedString.replace(" ", "");
				}
				// check for punctuation - remembering also possible different radix pref
				if (settings.getDecimalSeparator() != COMPUTER_SETTINGS.getDecimalSeparator()) {
					// The regional radix is mapped to the computer's radix before parsing, because
					// parseComputerDouble and SCI_NOTATION_DIGITS_PATTERN use the computer's
					// separator.
					strippedString = strippedString.replace(settings.getDecimalSeparator(), COMPUTER_SETTINGS.getDecimalSeparator());
				}

				result = parseComputerDouble(strippedString);
			}
		} catch (Exception ex) {
			LoggingUtil.getLog().debug("", ex);
			result = null;
		}
		return result;
	}

	/**
	 * Parses a string in computer format, handling trailing percent, k, m and b suffixes and scientific notation.
	 */
	private static Double parseComputerDouble(String userString) throws ParseException {
		int ln = userString.length();
		char lch = userString.substring(ln - 1).charAt(0);
		String numberString = userString.substring(0, ln - 1);
		DecimalFormat df = getComputerFormat();
		DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
		// Suffixes are checked before scientific notation. An exponent always ends in a digit, so
		// the two cases cannot overlap.
		if (sym.getPercent() == lch)
			return parseDoubleAndMultiply(numberString, df, 0.01d);
		if ('k' == lch)
			return parseDoubleAndMultiply(numberString, df, 1E3d);
		if ('m' == lch)
			return parseDoubleAndMultiply(numberString, df, 1E6d);
		if ('b' == lch)
			return parseDoubleAndMultiply(numberString, df, 1E9d);
		if (SCI_NOTATION_DIGITS_PATTERN.matcher(userString).matches()) {
			return parseComputerSciNot(userString);
		} else {
			return parseDouble(userString, df);
		}
	}

	private static Double parseDoubleAndMultiply(String userString, DecimalFormat df, double coef) throws ParseException {
		Double dbl = parseDouble(userString, df);
		if (dbl == null)
			return null;
		else
			return dbl * coef;
	}

	private static Double parseDouble(String userString, DecimalFormat df) {
		ParsePosition pp = new ParsePosition(0);
		Number num = df.parse(userString, pp);
		// Only a parse that consumes the whole string counts; "12abc" stops at index 2 and yields
		// null.
		if (pp.getIndex() == userString.length()) {
			return num.doubleValue();
		}
		return null;
	}

	private static Double parseComputerSciNot(String userString) throws NumberFormatException {
		try {
			// '+' becomes '0' so that Integer.parseInt accepts the exponent: "1.5e+3" gives
			// "1.5e03", which is 1.5 * 10^3 = 1500.
			userString = userString.replace('+', '0').toLowerCase();
			String[] reduced = userString.split("e");
			int exp = Integer.parseInt(reduced[1]);
			return getComputerFormat().parse(reduced[0]).doubleValue() * Math.pow(10.0d, exp);
		} catch (Exception ex) {
			throw new NumberFormatException();
		}
	}

	private static boolean containsOperator(String s) {
		// Scanning starts at index 1, so a leading sign is not an operator.
		for (int i = 1; i < s.length(); i++) {
			switch (s.charAt(i)) {
			case '-':
			case '+':
				// a sign right after an exponent marker that follows a digit is not an operator
				if (i > 1 && (s.charAt(i - 1) == 'e' || s.charAt(i - 1) == 'E') && s.charAt(i - 2) >= (int) '0'
								&& s.charAt(i - 2) <= (int) '9') {
					// This break leaves the switch only. Any other '+' or '-' falls through to the
					// cases below and counts as an operator, so "3-2" is rejected while "1e-5" is
					// accepted.
					break;
				}
			case '(':
			case '[':
			case '=':
			case '>':
			case '<':
			case '*':
			case '^':
			case '/':
			case '&':
			case '|':
			case ']':
				return true;
			}
		}
		return false;
	}

	/**
	 * Private method with the actual format logic, with external prefs as parameters and returns a formatted String.
	 */

	private String formatNumber(int decimalDigits, boolean zeroPadding, boolean thousands, String roundOffType,
					String postFix, String postFixText, double value) {

		if (Double.isNaN(value)) {
			return "NaN";
		}

		// -0.0 == 0d is true, and assigning the literal replaces it with +0.0, so "-0" is never
		// printed.
		if (value == 0d) {
			value = 0d; // get rid of possibility for -0.0
		}

		StringBuilder sb = new StringBuilder();
		// Get the locale aware format instance
		DecimalFormat df = getFormat();

		if (thousands != df.isGroupingUsed()) {
			df.setGroupingUsed(thousands);
		}

		df.setMaximumFractionDigits(decimalDigits);
		// Without padding, trailing zeros are dropped: with 2 digits, 1.5 prints "1.5" instead of
		// "1.50".
		df.setMinimumFractionDigits(zeroPadding ? decimalDigits : 0);

		if (Strings.isNullOrEmpty(roundOffType) || roundOffType.equalsIgnoreCase(NumericFormatPrefs.V_EXACTLY)) {
			sb.append(df.format(value));
		} else if (roundOffType.equalsIgnoreCase(NumericFormatPrefs.V_IN_PERCENT)) {
			// Scaling happens before rounding: 0.1234 with 1 digit gives "12.3%".
			value *= 100.0d;
			sb.append(df.format(value));
			sb.append('%');
		} else if (roundOffType.equalsIgnoreCase(NumericFormatPrefs.V_IN_THOUSANDS)) {
			// 2500 with 1 digit gives "2.5K".
			value /= 1000.0d;
			sb.append(df.format(value));
			sb.append(Character.toUpperCase('k'));
		} else if (roundOffType.equalsIgnoreCase(NumericFormatPrefs.V_IN_MILLIONS)) {
			value /= 1000000.0d;
			sb.append(df.format(value));
			sb.append(Character.toUpperCase('m'));
		} else if (roundOffType.equalsIgnoreCase(NumericFormatPrefs.V_IN_BILLIONS)) {
			value /= 1000000000.0d;
			sb.append(df.format(value));
			sb.append(Character.toUpperCase('b'));
		}

		if (postFix != null && !postFix.equalsIgnoreCase(NumericFormatPrefs.V_NO_UNITS)) {

			if (postFix.equalsIgnoreCase(NumericFormatPrefs.V_CURRENCY)) {
				if (settings.isCurrencyLeads()) {
					// A leading currency symbol goes after a minus sign, giving "-$5" rather than
					// "$-5".
					sb.insert(sb.charAt(0) == '-' ? 1 : 0, settings.getCurrencySymbol());
				} else {
					sb.append(settings.getCurrencySymbol());
				}
			} else {
				String postFixString = postFixText.trim();
				if (!postFixString.isEmpty()) {
					if (postFix.equalsIgnoreCase(NumericFormatPrefs.V_CUSTOM_PREFIX)) {
						sb.insert(0, postFixString);
					} else if (!Character.isDigit(postFixString.charAt(0))) {
						sb.append(" ");
						sb.append(postFixString);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Number pattern for probabilities: the probability decimal places, trailing zeros kept or
	 * not, no thousands separator (e.g. 3 places with zeros give "##0.000").
	 */
	public static String getProbFormatterString(TreePreferencesCache cache) {
		int decPlaces = TreePreferencesUtils.getInt(cache, NumericFormatPrefs.DEC_PLACES_PROBS);
		boolean decTrailZeros = TreePreferencesUtils.getBoolean(cache, NumericFormatPrefs.PROB_TRAIL_ZEROS);
		return "##0" + (decPlaces > 0 ? "." + (decTrailZeros ? "0" : "#").repeat(decPlaces) : "");
	}

	public static String getFormatterString(TreePreferencesCache cache, String prefix, boolean withoutQuantityType) {

		// figure out which preferences we need
		String specificPrefix = TreePreferencesUtils.getNumericFormattingPrefPrefix(cache, prefix);
		boolean decTrailZeros = TreePreferencesUtils.getBoolean(cache, specificPrefix + "evDecTrailZeros");
		boolean thousandsSeparator = TreePreferencesUtils.getBoolean(cache, specificPrefix + "thousandsSep");
		String roundOffTypeStr = TreePreferencesUtils.getPref(cache, specificPrefix + "chopOffKMBPercent");
		int decPlaces = TreePreferencesUtils.getInt(cache, specificPrefix + "evDecPlaces");
		// Percent forces 2 decimal places and K/M/B force 0, overriding the stored decimal-place
		// pref.
		if (!roundOffTypeStr.equalsIgnoreCase(NumericFormatPrefs.V_EXACTLY)) {
			if (roundOffTypeStr.equalsIgnoreCase(NumericFormatPrefs.V_IN_PERCENT)) {
				decPlaces = 2;
			} else {
				// K, M, B
				decPlaces = 0;
			}
		}

		return getFormatterString(cache, prefix, withoutQuantityType, decPlaces, decTrailZeros, thousandsSeparator);
	}

	public static String getFormatterString(TreePreferencesCache cache, String prefix, boolean withoutQuantityType,
					int decPlaces, boolean decTrailZeros, boolean thousandsSeparator) {

		// figure out which preferences we need
		String specificPrefix = TreePreferencesUtils.getNumericFormattingPrefPrefix(cache, prefix);
		String unitTypeStr = withoutQuantityType ? null : TreePreferencesUtils.getPref(cache, specificPrefix + "unitsType");
		String unitsTextStr = TreePreferencesUtils.getPref(cache, specificPrefix + "unitsText");


		StringBuilder formatPattern = new StringBuilder();

		// prepend the units
		if (unitTypeStr != null) {
			if (!withoutQuantityType && unitTypeStr.equalsIgnoreCase(NumericFormatPrefs.V_CUSTOM_PREFIX)) {
				formatPattern.append(unitsTextStr);
			} else if (!withoutQuantityType && unitTypeStr.equalsIgnoreCase(NumericFormatPrefs.V_CURRENCY)) {
				formatPattern.append(cache.getRegionalSettings().getCurrencySymbol());
			}
		}
		// use thousands separator or not
		if (thousandsSeparator) {
			// With thousands, 2 places and trailing zeros the result is "###,##0.00"; without
			// trailing zeros it is "###,##0.##".
			formatPattern.append("###,##0");
		} else {
			formatPattern.append("##0");
		}
		// add decimal places
		if (decPlaces > 0) {
			formatPattern.append('.');
		}
		// finally add as many zeroes as there are decimal places,
		// use trailing zeroes if needed, or # otherwise
		int c = decTrailZeros ? (int) '0' : (int) '#';
		while (decPlaces-- > 0) {
			formatPattern.append((char) c);
		}
		// add units at the end if needed
		if (!withoutQuantityType && unitTypeStr.equalsIgnoreCase(NumericFormatPrefs.V_CUSTOM_SUFFIX)) {
			// add space first
			formatPattern.append(' ');
			formatPattern.append(unitsTextStr);
		}
		return formatPattern.toString();
	}

	/**
	 * Convenience method that returns the number of significant decimal places for an EV or Payoff value, based on the
	 * preference passed
	 */
	public static int getSigDigsForPayoff(TreePreferencesCache cache, String pref) {
		int payoffIdx = TreePreferencesUtils.getInt(cache, pref);
		// A positive pref value redirects to the "forPayoff<n>" set; otherwise pref itself is used
		// as the prefix.
		if (payoffIdx > 0)
			pref = "forPayoff" + payoffIdx;
		return TreePreferencesUtils.getInt(cache, pref + "evDecPlaces");
	}

	/**
	 * format a number with NF prefs bundled in a NumericFormatInfo
	 */
	public String format(double value, NumericFormatInfo formatInfo) {
		boolean thou = formatInfo.thousandsSeparator();
		int digits = formatInfo.decimalPlaces();
		boolean zeros = formatInfo.trailingZeroes();
		String rndOff = formatInfo.type().name();
		
		return formatNumber(digits, zeros, thou, rndOff, null, null, value);
	}
	
	/**
	 * format a number with all Numeric Formatting prefs
	 */
	public String formatNumber(double value, int digits, boolean zeros, boolean thou, String rndOff, String postfix, String postfixText) {
		return formatNumber(digits, zeros, thou, rndOff, postfix, postfixText, value);
	}

	/**
	 * Formats a value according to the numeric formatting prefs stored under the given preference set prefix
	 * 
	 * @param cache
	 *          preferences to read the formatting prefs from
	 * @param value
	 *          the value to format
	 * @param setPrefix
	 *          prefix of the preference set to use
	 * @param withoutQuantityType
	 *          if the units type should not be considered
	 * @return the formatted value
	 */
	private String formatEVPayoffSet(TreePreferencesCache cache, double value, String setPrefix, boolean withoutQuantityType) {

		return formatNumber(value, TreePreferencesUtils.getInt(cache, setPrefix + "evDecPlaces"),
						TreePreferencesUtils.getBoolean(cache, setPrefix + "evDecTrailZeros"), TreePreferencesUtils
										.getBoolean(cache, setPrefix + "thousandsSep"), TreePreferencesUtils.getPref(cache,
										setPrefix + "chopOffKMBPercent"),
						withoutQuantityType ? null : TreePreferencesUtils.getPref(cache, setPrefix + "unitsType"),
						TreePreferencesUtils.getPref(cache, setPrefix + "unitsText"));
	}

	/** Formats overall tree EV. */
	public String formatMainPayoff(TreePreferencesCache cache, double value, boolean withoutQuantityType) {
		String setPrefix = TreePreferencesUtils.getNumericFormattingPrefPrefix(cache,
						TreePreferencesUtils.getPayoffPrefixByAttribute(cache, PrefConst.Attributes.EV));
		return formatEVPayoffSet(cache, value, setPrefix, withoutQuantityType);
	}

	/** Formats effectiveness payoff. */
	public String formatEffectiveness(TreePreferencesCache cache, double value, boolean withoutQuantityType) {
		// The pref holds the number of the payoff used for effectiveness.
		int payoffNum = TreePreferencesUtils.getInt(cache, "ceEffPayoff");
		String payoffPrefix = "forPayoff" + payoffNum;
		return formatEVPayoffSet(cache, value, payoffPrefix, withoutQuantityType);
	}

	/** Formats cost payoff. */
	public String formatCost(TreePreferencesCache cache, double value, boolean withoutQuantityType) {
		int payoffNum = TreePreferencesUtils.getInt(cache, "ceCostPayoff");
		String payoffPrefix = "forPayoff" + payoffNum;
		return formatEVPayoffSet(cache, value, payoffPrefix, withoutQuantityType);
	}

	/** Formats cost-effectiveness value. */
	public String formatCE(TreePreferencesCache cache, double value, boolean withoutQuantityType) {
		String payoffPrefix = "forCostEffectiveness";
		return formatEVPayoffSet(cache, value, payoffPrefix, withoutQuantityType);
	}

	/** Generic method to format Nth payoff. */
	public String formatPayoffN(TreePreferencesCache cache, int n, double value, boolean withoutQuantityType) {
		String payoffPrefix = "forPayoff" + n;
		return formatEVPayoffSet(cache, value, payoffPrefix, withoutQuantityType);
	}

	/*
	 * Just a wrapper method to be used where no preference has to be found This is the case for example when general or
	 * debug info has to be used
	 */
	public String formatVar(double value) {
		return format(value, NumericFormatInfo.DEFAULT);
	}

	/*
	 * Just a wrapper method to be used where no preference has to be found This is the case for example when general or
	 * debug info has to be used
	 */
	public String formatDouble(double value, int maxDigits) {
		return formatDouble(value, false, maxDigits, false);
	}
	
	public String formatDoubleCompact(double value, int maxDigits) {
	    // A minimum of 0 fraction digits drops trailing zeros.
	    return formatDouble(value, false, maxDigits, 0);
	}

	/** Format double number to a string according to specified precision. */
	public String formatDouble(double value, boolean sciIfSmall, int maxDigits, boolean minDigits) {
		// minDigits true pads to exactly maxDigits places.
		return formatDouble(value, sciIfSmall, maxDigits, minDigits ? maxDigits : 0);
	}

	/** Format double number to a string according to specified precision. */
	public String formatDouble(double value, boolean sciIfSmall, int maxDigits, int minDigits) {

		DecimalFormat df = getFormat();

		if (sciIfSmall && value != 0.0) {
			// Scientific form is used below 10^(1-maxDigits); with maxDigits 3 that is anything
			// smaller than 0.01 in magnitude. The fraction limits set next still apply after the
			// pattern.
			if (Math.abs(value) < Math.pow(10, 1 - maxDigits)) {
				df.applyPattern("0.#E0");
			}
		}
		df.setMinimumFractionDigits(minDigits);
		df.setMaximumFractionDigits(maxDigits);
		return df.format(value);
	}

	public String roundStringDouble(double r, int sigDigits) {
		return formatNumber(r, sigDigits, false, false, null, null, null);
	}

	public int sigDigs(double num) {
		String s = Double.toString(num);

		final int LEN = s.length();

		if (LEN == 1) {
			return 0;
		}

		// Counts the characters after the separator in Double.toString output: 1.25 gives "1.25",
		// pos 1, and 4 - 1 - 1 = 2.
		int pos = s.indexOf('.');

		if (pos < 0) {
			return 0;
		}

		return LEN - 1 - pos;
	}

	/**
	 * Rewrites regionally formatted numbers in an expression (grouping separators, currency symbol, k/m/b/% suffixes,
	 * decimal separator) into plain computer notation.
	 */
	public String replaceFormatChars(String value) {

		// A lone identifier that starts with a non-digit, or a pure digit string, is returned
		// untouched.
		if (value.matches("\\b[\\w&&\\D]{1}[\\w]*\\b") || value.matches("\\d+")) {
			// not messing with single alphaNum variable or String w/ only numeric digits names...
			return value;
		}

		value = value.replaceAll("\\\\", "/"); // invalid char issues
		value = value.replaceAll("\\s", ""); // do not use any whitespace from user inputs

		// remove delimiters first
		if (settings.getGroupingSeparator() != 0)
			value = value.replaceAll("\\" + settings.getGroupingSeparator(), "");

		if (value.contains(settings.getCurrencySymbol())) {
			// \Q...\E quotes the symbol, since symbols like '$' are regex metacharacters.
			String chrCurrencyRegex = "\\Q" + settings.getCurrencySymbol() + "\\E";
			if (isCurrencyLeads())
				value = value.replaceAll(chrCurrencyRegex + "(" + numberPart + ")", "$1");
			else
				value = value.replaceAll("(" + numberPart + ")" + chrCurrencyRegex, "$1");
		}
		// "2.5k" becomes "(2.5*1000)" and "5%" becomes "(5/100)". The parentheses keep the product
		// intact inside a larger expression.
		value = value.replaceAll(kTHOUSAND, "($1*1000)");
		value = value.replaceAll(mMILLION, "($1*1000000)");
		value = value.replaceAll(bBILLION, "($1*1000000000)");
		value = value.replaceAll(pPERCENT, "($1/100)");
		// get unlocalized radix separator
		value = value.replace(settings.getDecimalSeparator(), '.');
		return value;
	}

	// minimal forwarding methods
	public boolean isCurrencyLeads() {
		return settings.isCurrencyLeads();
	}

	public String getCurrencySymbol() {
		return settings.getCurrencySymbol();
	}

	public DecimalFormatSymbols getFormatSymbols() {
		return this.getFormat().getDecimalFormatSymbols();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(settings);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return obj instanceof NumericFormatting && Objects.equal(settings, ((NumericFormatting) obj).settings);
	}

}
