package com.dradalia.treeagepro.util.math;

import java.util.Locale;

/** <p>A Bin is a single increment of a range of values, holding the range bounds
 * and the number of values that fall into it.</p>
 */
public record Bin (Double x0, Double x1, Double length) {
   
   /**
    * The number of bins used by calling code.
    */
   public static final int BINS = 20;
   
   /**
    *
    * @param x0 Beginning of range
    * @param x1 End of range
    * @param length Number of values in this bin, may be null
    */
   public Bin (Double x0, Double x1, Integer length) {
      // A null count stays null, so toString writes "length": null rather than a number.
      this(x0, x1, (length == null)? null : length.doubleValue());
   }
  
  /**
   *
   * @return A string in JSON format of the fields in this record; null and NaN are written as null
   */
   @Override
   public String toString () {
      // Example output: {"x0": 0.0, "x1": 0.5, "length": 3.0}.
      return String.format(Locale.US,
              "{\"x0\": %s, \"x1\": %s, \"length\": %s}",
              formatDouble(x0),
              formatDouble(x1),
              formatDouble(length));
  }
   
   private static String formatDouble (final Double arg) {
      // NaN has no JSON literal, so it is written as null like a missing value.
      if (arg == null || Double.isNaN(arg))
         return "null";
     return arg.toString();
  }
}
