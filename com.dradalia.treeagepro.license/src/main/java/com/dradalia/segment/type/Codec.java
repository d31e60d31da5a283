package com.dradalia.segment.type;

/**
 * Turns the bytes of one segment into its value. The bytes come in the order of the segment's
 * indices.
 */
public interface Codec {

	Object decode(byte[] bytes);
}
