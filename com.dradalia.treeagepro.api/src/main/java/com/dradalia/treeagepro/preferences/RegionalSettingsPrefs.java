/*
 * Turns stored regional preferences into a RegionalSettings object, either from a saved locale
 * name or from separator and currency values the user set by hand. read() copies the result from
 * the inherited preference cache into a field, and the instance getter falls back to the JVM
 * default locale when that field is still null. The static helpers parse locale names and record
 * defaults taken from the JVM default locale.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class RegionalSettingsPrefs extends TreePrefsReader {
	
	/**
	 * Null until read() finds a usable result; read() can also set it back to null when the locale
	 * preference is empty or matches no locale.
	 */
	private RegionalSettings regionalSettings;
	
	public static final String LOCALE = "locale";

	// regional settings placed in preferences
	public static final String USE_CUSTOM_REGIONAL_NUMERIC = "useCustomRegionalNumericSettings";

	public static final String REGION_CURRENCY_SYMBOL_TO_THE_LEFT = "currencySymbolLeft";
	public static final String REGION_CURRENCY_SYMBOL = "currencySymbol";
	public static final String V_COMMA = ",";
	public static final String V_PERIOD_FULL_STOP = ".";
	public static final String REGION_DECIMAL_SEPARATOR = "decimalSeparator";
	public static final String REGION_THOUSANDS_SEPARATOR = "thousandsSeparator";
	
	/**
	 * Default constructor: no preference cache nor preference set.
	 */
	public RegionalSettingsPrefs() {
		this((TreePrefsReader) null);
	}
	
	/**
	 * Constructs preferences from the existing object.
	 */
	public RegionalSettingsPrefs(final TreePrefsReader other) {
		super(other);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param prefsSetCache the preference set cache, or {@code null}
	 */
	public RegionalSettingsPrefs(final TreePreferencesCache prefsSetCache) {
		super(prefsSetCache);
	}
	
	@Override
	protected void setToDefault() {
		// don't set defaults
	}
	
	@Override
	public void read(String pathID) {
		// The pathID argument is ignored; everything comes from the inherited prefSetCache.
		regionalSettings = getRegionalSettings(prefSetCache);
	}
	
	/**
	 * Lazy fallback: if read() was never called or gave null, the JVM default locale is used and
	 * kept for later calls.
	 */
	public RegionalSettings getRegionalSettings() {
		if (regionalSettings == null)
			regionalSettings = new RegionalSettings(Locale.getDefault());
		
		return regionalSettings;
	}
	
	public static RegionalSettings getRegionalSettings(final TreePreferencesGetter prefsGetter) {
		// When the custom flag is off, only the locale name matters and the four separator and
		// currency keys are not read.
		if (!prefsGetter.getBoolean(RegionalSettingsPrefs.USE_CUSTOM_REGIONAL_NUMERIC)) { // locale
			final Locale locale = parseLocale(TreePreferencesUtils.getPrefOrDefault(prefsGetter, RegionalSettingsPrefs.LOCALE, null));
			return locale == null? null : new RegionalSettings(locale);
		}
		
		// Only this key uses a plain get rather than getPrefOrDefault, so it may come back without
		// a registered default applied.
		final String numberSep = prefsGetter.get(RegionalSettingsPrefs.REGION_THOUSANDS_SEPARATOR);

		final String decimalSep = TreePreferencesUtils.getPrefOrDefault(prefsGetter, RegionalSettingsPrefs.REGION_DECIMAL_SEPARATOR, null);

		final String currencySymbol = TreePreferencesUtils.getPrefOrDefault(prefsGetter, RegionalSettingsPrefs.REGION_CURRENCY_SYMBOL, null);

		final boolean isCurrencySymbolLeft = prefsGetter.getBoolean(RegionalSettingsPrefs.REGION_CURRENCY_SYMBOL_TO_THE_LEFT);

		return new RegionalSettings(numberSep, decimalSep, currencySymbol, isCurrencySymbolLeft);
	}
	
	/**
	 * Returns null for a null or empty string or when no locale matches; an exact match on
	 * Locale.toString() wins, e.g. "de_DE".
	 */
	public static Locale parseLocale(final String localeString) {
		if (StringUtil.isEmpty(localeString)) return null;
		
		for (final Locale locale : Locale.getAvailableLocales()) {
			if (localeString.equals(locale.toString())) return locale;
		}
		
		// Check if there is a similar locale
		final String[] languageAndCountry = localeString.split("_");
		// The default locale is tried first, so "en" resolves to the default locale when its
		// language is English, otherwise to the first available English locale.
		for (final Locale locale : Lists.asList(Locale.getDefault(), Locale.getAvailableLocales())) {
			if (languageAndCountry[0].equals(locale.getLanguage()) && (languageAndCountry.length == 1 || languageAndCountry[1].equals(locale.getCountry())))
				return locale;
		}
		
		return null;
	}
	
	static void setDefaults() {
	// Regional settings
		final Locale locale = Locale.getDefault();
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		
		PrefConst.putDefault(RegionalSettingsPrefs.LOCALE, locale.toString());

		// regional settings placed in preferences
		PrefConst.putDefault(RegionalSettingsPrefs.USE_CUSTOM_REGIONAL_NUMERIC, false);

		PrefConst.putDefault(RegionalSettingsPrefs.REGION_DECIMAL_SEPARATOR, Character.toString(symbols.getDecimalSeparator()));
		PrefConst.putDefault(RegionalSettingsPrefs.REGION_THOUSANDS_SEPARATOR, Character.toString(symbols.getGroupingSeparator()));
		PrefConst.putDefault(RegionalSettingsPrefs.REGION_CURRENCY_SYMBOL, symbols.getCurrencySymbol());
		// Formats 5 as currency and checks whether the text starts with the symbol, e.g. "$5.00"
		// gives true and "5,00 €" gives false.
		PrefConst.putDefault(RegionalSettingsPrefs.REGION_CURRENCY_SYMBOL_TO_THE_LEFT,
				NumberFormat.getCurrencyInstance(locale).format(5L).startsWith(symbols.getCurrencySymbol()));
	}
}
