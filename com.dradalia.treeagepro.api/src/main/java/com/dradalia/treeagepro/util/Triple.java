package com.dradalia.treeagepro.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * <p>An immutable triple of three non-null values.</p>
 *
 * @param <A> Type A
 * @param <B> Type B
 * @param <C> Type C
 */
@Deprecated
public final class Triple<A, B, C> implements Serializable {
	private final A val1;
	private final B val2;
	private final C val3;
	
	private Triple(final A val1, final B val2, final C val3) {
		// Nulls are rejected here, so equals and hashCode can call methods on the values without
		// checks.
		this.val1 = Objects.requireNonNull(val1);
		this.val2 = Objects.requireNonNull(val2);
		this.val3 = Objects.requireNonNull(val3);
	}
	
	public static <A, B, C> Triple<A, B, C> triple(A val1, B val2, C val3) {
		return new Triple<A, B, C>(val1, val2, val3);
	}
	
	public A get1() {
		return val1;
	}
	
	public B get2() {
		return val2;
	}
	
	public C get3() {
		return val3;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (obj == this) {
		    return true;
		}
		
		// Generic arguments are erased, so only the runtime values decide equality, whatever the
		// declared type parameters.
		if (obj instanceof Triple<?, ?, ?>) {
			
			Triple<?, ?, ?> other = (Triple<?, ?, ?>) obj;
			
			if (!this.val1.equals(other.val1) ||
					!this.val2.equals(other.val2) ||
					!this.val3.equals(other.val3)) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * @return int The hash code of the contained values.
	 */
	@Override
	public int hashCode() {
		// Arrays.hashCode depends on order, so (a, b, c) and (b, a, c) usually hash differently;
		// it agrees with equals.
		return Arrays.hashCode(new Object[] { val1, val2, val3 });
	}

	/**
	 *
	 * @return String The three values, surrounded by the
	 * {@link Triple}
	 */
	@Override
	public String toString() {
		return "Triple(" + val1 + ", " + val2 + ", " + val3 + ")";
	}
	
}
