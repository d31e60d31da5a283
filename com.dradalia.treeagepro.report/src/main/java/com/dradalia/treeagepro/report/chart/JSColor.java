/*
 * Models an RGB color as an array of red, green and blue in that order. It reads from and writes
 * to the text form "rgb(r, g, b)", and converts the color to a gray of equal weighted brightness.
 * Jackson turns it into a plain JSON number array and builds it back from one. Equality and
 * hashing compare the array contents, so two instances with the same three values are
 * interchangeable as map keys.
 */
package com.dradalia.treeagepro.report.chart;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a JavaScript RGB color.
 */
public class JSColor implements Serializable {
	
	private static final long serialVersionUID = 119128262176383595L;

	/**
	 * Accepts one optional space after each comma, so "rgb(1,2, 3)" matches. It takes unsigned
	 * digits only, with no range check, so "rgb(300, 0, 0)" parses to 300.
	 */
	private static final Pattern RGB_PATTERN = Pattern.compile("rgb\\((\\d+), ?(\\d+), ?(\\d+)\\)");
	
	/**
	 * Keeps the caller's array itself, so later changes to that array show in this color and in
	 * getRGBColor. The getters read indexes 0 to 2, so the array needs at least three elements.
	 */
	private final int[] colorCode;
	
	@JsonCreator
	public JSColor(int[] rgbColor) {
		this.colorCode = rgbColor;
	}
	
	public JSColor toGrayscale() {
		return new JSColor(getGrayscaleColor());
	}
	
	public int getRed() {
		return colorCode[0];
	}

	public int getGreen() {
		return colorCode[1];
	}

	public int getBlue() {
		return colorCode[2];
	}

	public String getRGBColorString() {
		return getColorString(colorCode[0], colorCode[1], colorCode[2]);
	}
	
	public static JSColor fromRGBColorString(String rgbColorString) {
		Matcher m = RGB_PATTERN.matcher(rgbColorString);
		// matches() needs the whole string to fit, so leading or trailing text is rejected. A
		// digit run too large for an int makes parseInt throw NumberFormatException.
		if (m.matches()) {
			int r = Integer.parseInt(m.group(1));
			int g = Integer.parseInt(m.group(2));
			int b = Integer.parseInt(m.group(3));
			return new JSColor(new int[] { r, g, b });
		}
		else {
			throw new IllegalArgumentException("Invalid RGB color string: " + rgbColorString);
		}
	}
	
	private static String getColorString(int r, int g, int b) {
		return "rgb(" + r + ", " + g + ", " + b + ")";
	}
	
	@JsonValue
	public int[] getRGBColor() {
		return colorCode;
	}

	/**
	 * Example: rgb(100, 200, 50) gives 21 + 144 + 3.5 = 168.5, rounded to 169. The weights sum to
	 * 1, so white 255 stays 255.
	 */
	private int[] getGrayscaleColor() {
		// weighted luminance of the red, green and blue components
		int brightness = (int)Math.round(0.21 * colorCode[0] + 0.72 * colorCode[1] + 0.07 * colorCode[2]);
		return new int[] { brightness, brightness, brightness };
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(colorCode);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		     return true;
		if (obj == null || getClass() != obj.getClass())
		     return false;
		JSColor other = (JSColor) obj;
		return Arrays.equals(this.colorCode, other.colorCode);
	}

}
