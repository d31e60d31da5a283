package com.dradalia.segment.type;

/**
 * A one-byte segment, decoded as a {@link Byte}.
 */
public final class ByteCodec implements Codec {

	@Override
	public Object decode(byte[] bytes) {
		return bytes[0];
	}
}
