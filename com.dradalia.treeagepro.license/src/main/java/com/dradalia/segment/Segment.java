package com.dradalia.segment;

import com.dradalia.segment.type.Codec;

/**
 * A named part of a record: the byte positions it reads, in order, and the codec that turns
 * those bytes into a value. Made by {@link SegmentBuilder}.
 */
public final class Segment {

	private final String name;
	private final int[] indices;
	private final Codec codec;

	Segment(String name, int[] indices, Codec codec) {
		this.name = name;
		this.indices = indices;
		this.codec = codec;
	}

	Value decode(byte[] data) {
		byte[] bytes = new byte[indices.length];
		for (int i = 0; i < indices.length; i++) {
			bytes[i] = data[indices[i]];
		}
		return new Value(name, codec.decode(bytes));
	}
}
