package com.dradalia.segment.type;

import java.util.Arrays;

/**
 * A segment kept as raw bytes, decoded as a copy of the given number of bytes.
 */
public final class ByteArrayCodec implements Codec {

	private final int size;

	public ByteArrayCodec(int size) {
		this.size = size;
	}

	@Override
	public Object decode(byte[] bytes) {
		return Arrays.copyOf(bytes, size);
	}
}
