package com.dradalia.treeagepro.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents a pair of objects, both types are allowed to be the same.
 * 
 * @param <A>
 *            the first type
 * @param <B>
 *            the second type
 */
public record Pair<A, B>(A left, B right) implements Serializable {

	/**
	 * @param left
	 *            the left object inside this {@link Pair}
	 * @param right
	 *            the right object inside this {@link Pair}
	 * @throws NullPointerException
	 *             if either <code>left</code> or <code>right</code> are <code>null</code>.
	 */
	public Pair {
		// Both parts are required, so equals and hashCode never see null.
		Objects.requireNonNull(left, "Left must not be null");
		Objects.requireNonNull(right, "Right must not be null");
	}

	/**
	 * XOR of both parts' hashes; this agrees with the record's equals, which compares both parts.
	 */
	@Override
	public final int hashCode() {
		return left.hashCode() ^ right.hashCode();
	}
}
