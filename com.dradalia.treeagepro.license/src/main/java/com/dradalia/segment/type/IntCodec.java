package com.dradalia.segment.type;

/**
 * An unsigned big-endian integer of the given number of bytes, decoded as an {@link Integer}.
 * The first index of the segment holds the most significant byte.
 */
public final class IntCodec implements Codec {

	private final int size;

	public IntCodec(int size) {
		this.size = size;
	}

	@Override
	public Object decode(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}
}
