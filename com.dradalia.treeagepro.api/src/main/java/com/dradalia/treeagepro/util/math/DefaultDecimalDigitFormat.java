package com.dradalia.treeagepro.util.math;

import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;

/**
 * <p>A digit-trimming decimal formatter.  In SQL-compatible mode, or
 * when no formatting is given, the decimal separator is always '.';
 * otherwise the format symbols of the given formatting are used.</p>
 */
public final class DefaultDecimalDigitFormat implements MathUtils.DecimalDigitFormat {

	/**
	 * Rounds to significant digits, not decimal places: round(1234.5, 2) is 1200.0; digits 0 means
	 * unlimited precision and returns num unchanged.
	 */
	public static double round(final double num, final int digits) {
		return BigDecimal.valueOf(num).round(new MathContext(digits)).doubleValue();
	}
	
	/**
	 * <p>Returns the number of characters after the leading "0." in the
	 * string form of the absolute value, for fractional values.</p>
	 *
	 * @param val The double to check. May be any valid Java double.
	 * @return The digit count <b>if</b>
	 * <code>|val| &lt; 1 and |val| &gt; 0</code>, 0 otherwise.
	 */
	public static int sigDigsIfFraction(final double val) {
		int sigDigs = 0;
		double absVal = Math.abs(val);
		if (absVal < 1 && absVal > 0) {
			// Counts characters of Double.toString, so 0.125 gives 3, while 0.0001 renders as
			// "1.0E-4" and gives 4.
			sigDigs = Double.toString(absVal).length() - 2;
		}
		return sigDigs;
	}
	
	private DecimalFormat digitTrim;
	private boolean doThousandsSeparators;
	private String decimalPattern;
	private boolean doSQLCompatible;
	
	/**
	 * Reused by every format call, so one instance must not format on two threads at once.
	 */
	private transient StringBuffer stringBuffer = new StringBuffer();
	private transient FieldPosition fieldPosition = new FieldPosition(0);
	
	private void initPattern() {
		// Up to five fraction digits with trailing zeros dropped: 2.5 gives "2.5", 3.0 gives "3",
		// 1234.5678912 gives "1,234.56789" with separators.
		if (doThousandsSeparators) {
			decimalPattern = "###,##0.#####";
		} else {
			decimalPattern = "##0.#####";
		}
		
		// Resets the symbols to the default with '.' as separator, dropping any earlier
		// formatting.
		setFormat(null);
	}
	
	@Override
    public void setFormatPattern ( String pattern, NumericFormatting formatting )
    {
		decimalPattern = pattern;
		setFormat(formatting);
	}
	
	@Override
    public String getFormatPattern ()
    {
		return decimalPattern;
	}
	
	private DefaultDecimalDigitFormat() {
	}
	
	DefaultDecimalDigitFormat(final boolean doSQLCompatible) {
		this();
		this.doSQLCompatible = doSQLCompatible;
		this.doThousandsSeparators = false;
		initPattern();
	}
	
	@Override
    public void setFormat ( NumericFormatting formatting )
    {
		// Rebuilt from decimalPattern, so the pattern must be set before this is called.
		digitTrim = new DecimalFormat(decimalPattern);
		DecimalFormatSymbols dfs = digitTrim.getDecimalFormatSymbols();
		
		// In SQL-compatible mode the given formatting is ignored and '.' is always used.
		if (!doSQLCompatible && formatting != null) {
			dfs = formatting.getFormatSymbols();
		} else {
			dfs.setDecimalSeparator('.');
		}
		// getDecimalFormatSymbols returns a copy, so the change takes effect only once set back.
		digitTrim.setDecimalFormatSymbols(dfs);
	}
	
	@SuppressWarnings("unused")
	private void readObjectNoData() throws ObjectStreamException {
		initPattern();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		stringBuffer = new StringBuffer();
		fieldPosition = new FieldPosition(0);
		// After deserialization the default pattern replaces any pattern or formatting set through
		// setFormatPattern.
		initPattern();
	}
	
	/**
	 * <p>Format a double to its digit-trimmed format.</p>
	 * <p>Negative zero is written as 0.</p>
	 *
	 * @param obj The primitive double to encode to a human-readable string.
	 * @return A <code>String</code>, never <code>null</code>.
	 */
	@Override
	public String format(double obj) {
		// -0.0 == 0 is true, so negative zero becomes positive zero here.
		if (obj == 0) //do not get negative zero here
			obj = 0.0;
		// DecimalFormat.format appends, so text from the previous call must be cleared.
		if (!stringBuffer.isEmpty()) {
			stringBuffer.setLength(0);
		}
		// ±Double.MAX_VALUE are shown as the infinity sign.
		if (obj == Double.MAX_VALUE)
			return "\u221E";
		if (obj == -Double.MAX_VALUE)
			return "-\u221E";
		
		StringBuffer sb = digitTrim.format(obj, stringBuffer, fieldPosition);
		//small negative values may still round to "-0"
		String str = sb.toString();
		// For example, -0.000001 rounds to "-0" under five fraction digits.
		if (str.equals("-0"))
			return "0";
		return str;
	}
}
