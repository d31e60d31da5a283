package com.dradalia.treeagepro.util.math;

/**
 * Value i corresponds to bit i of the int form and to the enum constant with ordinal i.
 */
public class BitVect32 {
	
public boolean[] values;
	
/**
 * Constructor
 * 
 * @param size The size of the boolean array alias
 */
public BitVect32(int size) {
	values = new boolean[size];
}

/**
 * Gets a boolean value at the location specified by the enum object
 * 
 * @param idx Indexed enum to read from
 * @return A boolean value at {@code idx.ordinal()}
 */
public boolean hasValue(Enum<?> idx) {
		// The ordinal must be below the array size, or the access throws
		// ArrayIndexOutOfBoundsException.
		return values[idx.ordinal()];
}

/**
 * Mutates a value based off an expected bit
 * 
 * @param idx A value in an enum to set
 * @param value A value to set true or false
 */
public void setHasValue(Enum<?> idx, boolean value) {
	values[idx.ordinal()] = value;
}

/**
 * Sets the boolean array based off an expression of an integer, as if it were ORed
 * 
 * @param value The integer expression of the boolean array
 */
public void set(int value) {
	// Only sets entries, never clears them: values {F, T, F} with set(5) become {T, T, T}.
	for (int i = 0; i < values.length; i++) {
		if ((value & (1 << i)) != 0) {
			values[i] = true;
		}
	}
} 

/**
 * Gets the integer expression of the boolean array, with bit i set when value i is true
 * 
 * @return The integer expression of the boolean array
 */
public int get() {
	// Inverse of set on a cleared vector: {T, F, T} gives 5.
	int rtn = 0;
	for (int i = 0; i < values.length; i++) {
		if (values[i])
			rtn += 1 << i;
	}
	return rtn;
}

}
