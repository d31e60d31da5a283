package com.dradalia.treeagepro.preferences;

import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.util.ArrayList;
import java.util.List;

/**
 * Import utility reading from tree preferences.
 */
public final class TreeUtilPrefsReader extends TreePrefsReader {

	/** Indicates the utility function type */
	public enum UType {
		no_util,
		util_const,
		util_linear
	}

	public static final class UPoint { // x, u pairs used to define the piecewise linear function
		public double u = 0;
		public double x = 0;
	}

	private UType utilMethod = UType.no_util;
	private double utilCoeff;
	private List<UPoint> uList;  // list of x-u pairs, x is point, u is utility
	/**
	 * uList always holds exactly this many points.
	 */
	static public final short maxUseg = 16;  // Number of points in x-u list


	public TreeUtilPrefsReader(){}
	
	private void makeUList(){
		uList = new ArrayList<UPoint>();

        // Pre-decrement from 16 runs the loop for 15 down to 0, adding 16 points.
        short selector = maxUseg;
        while( --selector >= 0 ){
            uList.add(new UPoint());
        }
	}

	@Override
	protected void read(String startPattern) {
		
		// Any risk function value other than V_CONSTANT_RISK selects the linear method.
		// get("riskFunction") must not be null when useRiskFunction is true.
		utilMethod = getBoolean("useRiskFunction") ? ( get("riskFunction").equals(PrefConst.V_CONSTANT_RISK)? UType.util_const: UType.util_linear ) : UType.no_util;
		// The coefficient is parsed even when no risk function is in use, so it must always be
		// numeric.
		utilCoeff = Double.parseDouble( get("constantRiskCoefficient") );

		String testStr = get("LinearSegPoints"); // default handled underneath
		
		// The list survives repeated reads and setToDefault is empty. Points not overwritten by a
		// later read keep their earlier values.
		if( uList == null ){
			makeUList();
		}
		if( utilMethod.equals(UType.util_linear) ){
			updateSegments(testStr);
		}
	}

	/** Parse segment points from tab-delimited "x\tu" lines, using the regional numeric formatting.
	 * @param segStr A multiline segment string as found in the LinearSegPoints tree preference. */
	public void updateSegments(String segStr) {
		// String.lines accepts \n, \r and \r\n, so text produced by utilsToString can be fed back
		// in.
		List<List<String>> values = segStr.lines()
				.map(line -> List.of(line.split("\t")))
				.toList();
		
		updateSegments(values);
	}
	
	/**
	 * i advances only after a successful pair, so unparsable lines take no slot. Parsing stops
	 * once all maxUseg points are filled.
	 */
	public void updateSegments(List<List<String>> segValues) {
		int i = 0;
		for (List<String> line : segValues) {
			if (i == uList.size())
				break;

			try {
				Double x = getNumericFormatting().parseDouble(line.get(0));
				Double u = getNumericFormatting().parseDouble(line.get(1));

				if (x != null && u != null) {
					uList.get(i).x = x;
					uList.get(i++).u = u;
				}
			} catch(NumberFormatException | IndexOutOfBoundsException e) {
				// ignore
			}
		}
	}
	
	@Override protected void setToDefault() {
	}

	public UType getUtilMethod() {
		return utilMethod;
	}

	public double getUtilCoeff() {
		return utilCoeff;
	}
	
	/**
	 * This is the internal list itself, so changes by callers affect this reader.
	 */
	public List<UPoint> getUtilList() {
		return uList;
	}
	
	private NumericFormatting getNumericFormatting() {
		return getPrefSetCache() == null? null: getPrefSetCache().getNumericFormattingHelper();
	}
	
	/**
	 * Converts a list of points into locale specific strings for display.
	 * @param uListPts the points
	 * @param b the buffer to append to
	 * @param format the numeric formatting to use
	 */
	public static void utilsToString(List<UPoint> uListPts, StringBuffer b,
			NumericFormatting format) {
		
			// The header line comes first; each point is then written on its own CRLF-prefixed
			// line as tab-separated x and utility.
			b.append("x\tutility");
		for (UPoint u : uListPts) {
			String x = format.formatDouble(u.x, 10);
			String uu = format.formatDouble(u.u, 10);
			b.append("\r\n").append(x).append("\t").append(uu);
		}
	}
}
