package com.dradalia.segment.type;

/**
 * Filler of the given number of bytes; it carries no value and decodes as null.
 */
public final class NullCodec implements Codec {

	@SuppressWarnings("unused")
	private final int size;

	public NullCodec(int size) {
		this.size = size;
	}

	@Override
	public Object decode(byte[] bytes) {
		return null;
	}
}
