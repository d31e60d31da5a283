/*
 * Collects a segment's name, byte positions and codec through chained setters. build refuses to
 * make a Segment until all three are set, and throws IllegalStateException otherwise.
 */
package com.dradalia.segment;

import com.dradalia.segment.type.Codec;

/**
 * Builds a {@link Segment}: name, byte positions and codec are all required.
 */
public final class SegmentBuilder {

	private String name;
	private int[] indices;
	private Codec codec;

	public SegmentBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public SegmentBuilder setIndices(int... indices) {
		// The clone keeps later writes to the caller's array out of any segment built afterwards.
		this.indices = indices.clone();
		return this;
	}

	public SegmentBuilder setCodec(Codec codec) {
		this.codec = codec;
		return this;
	}

	public Segment build() {
		if (name == null || indices == null || codec == null) {
			throw new IllegalStateException("segment needs a name, indices and a codec");
		}
		return new Segment(name, indices, codec);
	}
}
