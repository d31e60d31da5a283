/*
 * Holds number-format conventions: grouping and decimal separators, a currency symbol, whether
 * that symbol precedes the amount, and a locale. They are either derived from a Locale through the
 * JDK formatters or given as strings, keeping only each separator's first character.
 */
package com.dradalia.treeagepro.util.math;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public final class RegionalSettings implements Serializable {
	public static final char PERCENT = '%';
	public static final String EXPONENT = "e";
	public static final char BILL_TRAIL_LOWERCASE = 'b';
	public static final char MILL_TRAIL_LOWERCASE = 'm';
	public static final char THOUS_TRAIL_LOWERCASE = 'k';

	private final Locale locale;
	private final char groupingSeparator;
	private final char decimalSeparator;
	private final String currencySymbol;
	private final boolean currencyLeads;

	public RegionalSettings(Locale locale) {

		this.locale = Objects.requireNonNull(locale);

		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
		this.currencySymbol = currencyFormatter.getCurrency().getSymbol(locale);
		// Formats 5 in the locale's currency style and checks the prefix; for Locale.US, "$5.00"
		// starts with "$", so the symbol leads.
		this.currencyLeads = currencyFormatter.format(5).startsWith(currencySymbol);

		// The cast assumes the locale's general number format is a DecimalFormat; otherwise a
		// ClassCastException is thrown.
		DecimalFormat decimalFormatter = (DecimalFormat) NumberFormat.getInstance(locale);
		DecimalFormatSymbols symbols = decimalFormatter.getDecimalFormatSymbols();
		this.groupingSeparator = symbols.getGroupingSeparator();
		this.decimalSeparator = symbols.getDecimalSeparator();

	}
	public RegionalSettings(String groupingSeparator, String decimalSeparator, String currencySymbol, boolean currencyLeads) {
		// The locale does not follow the given separators; it is the JVM default at construction
		// time.
		this.locale = Locale.getDefault();
		// A space is kept as grouping separator even though it counts as empty
		this.groupingSeparator = StringUtil.isEmpty(groupingSeparator) && (Strings.isNullOrEmpty(groupingSeparator) || groupingSeparator.charAt(0) != ' ') ? 0 : groupingSeparator.charAt(0);
		// There is no space exception here, so a value StringUtil treats as empty, such as a
		// single space, yields char 0.
		this.decimalSeparator = StringUtil.isEmpty(decimalSeparator) ? 0 : decimalSeparator.charAt(0);
		this.currencySymbol = currencySymbol;
		this.currencyLeads = currencyLeads;
	}

	public Locale getLocale() {
		return locale;
	}

	public char getGroupingSeparator() {
		return groupingSeparator;
	}

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public boolean isCurrencyLeads() {
		return currencyLeads;
	}

	@Override
	public int hashCode() {
		return Objects.hash(currencyLeads, currencySymbol, decimalSeparator, groupingSeparator, locale);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof RegionalSettings))
			return false;
		RegionalSettings other = (RegionalSettings) obj;
		return currencyLeads == other.currencyLeads && Objects.equals(currencySymbol, other.currencySymbol) && decimalSeparator == other.decimalSeparator
				&& groupingSeparator == other.groupingSeparator && Objects.equals(locale, other.locale);
	}
}
