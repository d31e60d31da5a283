package com.dradalia.treeagepro.core.util;

import com.dradalia.treeagepro.preferences.NumericFormatPrefs;

import java.io.Serializable;
import java.util.Objects;

/**
 * Contains numeric formatting information provided by the user. 
 *<br><br>
 * @param trailingZeroes true if trailing zeroes are shown.
 * @param thousandsSeparator true if user wants calculated results to contain a thousands separator.
 * @param decimalPlaces the number of decimal places
 * @param type see enum presented in {@link NumericFormatPrefs}  - defaults to <code>showExactly</code>
 * <br>
 */
public record NumericFormatInfo(boolean trailingZeroes, boolean thousandsSeparator, int decimalPlaces, NumericFormatPrefs.ChopOff type) implements Serializable {

    /**
     * Shared default with no trailing zeroes, no thousands separator, 9 decimal places and exact
     * display.
     */
    public static final NumericFormatInfo DEFAULT = new NumericFormatInfo(false, false, 9, NumericFormatPrefs.ChopOff.showExactly);

    /**
     * The constructor for the NumericFormatInfo Record.
     * @param type the number type to be used in numeric formatting - see {@link NumericFormatPrefs.ChopOff}
     */
    public NumericFormatInfo {
        // This check runs on every construction path, including the copy constructor and
        // deserialization, which always goes through the canonical constructor.
        Objects.requireNonNull(type, "type must not be null");
    }

    /**
     * Creates a new  NumericFormatInfo record from an existing record while allowing to configure a different
     * value for {@code decimalPlaces}.
     *
     * @param from          major fields of this record are copied from
     * @param decimalPlaces value to be used to replace the value in {@code from}
     */
    public NumericFormatInfo(NumericFormatInfo from, int decimalPlaces) {
        // Delegating keeps the null check on type, and a null from throws NullPointerException.
        this(from.trailingZeroes, from.thousandsSeparator, decimalPlaces, from.type);
    }

    /**
     * Returns {@code true} if this NumericFormatInfo selects numbers to be formatted as percentages.
     * Otherwise returns {@code false}.
     *
     * @return {@code true} if this NumericFormatInfo selects numbers to be formatted as percentages
     */
    public boolean percentageFormat() {
        // Only showInPercent counts as a percentage format, and every other ChopOff value gives
        // false.
        if (type == NumericFormatPrefs.ChopOff.showInPercent)
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        // The %d conversion needs getNumericName() to return an integer type. Any other type
        // throws IllegalFormatConversionException when toString runs.
        return "{trailingZeroes: %b, thousandsSeparator: %b, decimalPlaces: %d, percentageFormat: %b, showType: %d}"
                .formatted(trailingZeroes, thousandsSeparator, decimalPlaces, percentageFormat(), type.getNumericName());
    }
}
