package com.dradalia.segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a fixed-size record layout. Subclasses fill {@link #segments} (the list position of a
 * segment is its key) and set {@link #keySize}, the record length in bytes.
 */
public abstract class AbstractDecoder {

	protected final List<Segment> segments = new ArrayList<>();

	protected int keySize;

	/**
	 * Decodes every segment of the record.
	 *
	 * @return one value per segment, at the segment's key
	 * @throws IllegalArgumentException if the record is shorter than {@link #keySize}
	 */
	public List<Value> decode(byte[] data) {
		if (data == null || data.length < keySize) {
			throw new IllegalArgumentException("record needs " + keySize + " bytes");
		}
		List<Value> values = new ArrayList<>(segments.size());
		for (Segment segment : segments) {
			values.add(segment.decode(data));
		}
		return values;
	}
}
