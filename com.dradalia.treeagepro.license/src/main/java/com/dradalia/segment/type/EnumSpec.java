package com.dradalia.segment.type;

/**
 * Describes how the constants of one enum map to bits of an {@link EnumSetCodec} segment. The
 * value an EnumSetCodec decodes is itself an EnumSpec whose {@link #getConstants()} lists the
 * constants whose bits are set.
 */
public interface EnumSpec {

	/**
	 * Any constant of the described enum; its declaring class gives the full set of constants.
	 */
	Enum getSample();

	/**
	 * Position of the constant, starting at 1: constant n is bit n - 1 of the segment.
	 */
	int indexOf(Enum val);

	/**
	 * The constants held.
	 */
	Enum[] getConstants();
}
