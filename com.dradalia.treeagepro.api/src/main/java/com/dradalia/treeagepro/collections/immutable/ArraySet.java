/*
 * Keeps a small persistent set in a plain array with one element per slot, and tests membership
 * linearly through Objects.equal, so null can be an element. put and remove return the receiver
 * when nothing changes and otherwise a new instance over a copied array. Removing the last element
 * yields the shared empty instance. Elements keep insertion order, and traverse passes them in
 * that order to a fugue Effect.
 */
package com.dradalia.treeagepro.collections.immutable;

import io.atlassian.fugue.Effect;
import com.google.common.base.Objects;

class ArraySet<A> {
    private static final ArraySet EMPTY;
    
    static {
        EMPTY = new ArraySet(new Object[0]);
    }
    
    /**
     * No two slots hold equal elements; the factories and put keep this rule.
     */
    private final Object[] slots;
    
    private ArraySet(final Object[] slots) {
        this.slots = slots;
    }
    
    final static <A> ArraySet<A> empty() {
        return ArraySet.EMPTY;
    }
    
    static <A> ArraySet<A> arraySet(final A elem0) {
        final Object[] newSlots = new Object[1];
        newSlots[0] = elem0;
        return new ArraySet<A>(newSlots);
    }
    
    static <A> ArraySet<A> arraySet(final A elem0, final A elem1) {
        // Equal arguments collapse to a single element, so the set never holds duplicates.
        if (Objects.equal(elem0, elem1)) {
            return arraySet(elem0);
        }
        final Object[] newSlots = new Object[2];
        newSlots[0] = elem0;
        newSlots[1] = elem1;
        return new ArraySet<A>(newSlots);
    }
    
    boolean isEmpty() {
        return this.slots.length == 0;
    }
    
    int size() {
        return this.slots.length;
    }
    
    boolean contains(final A elem) {
        for (final Object o : this.slots) {
            if (Objects.equal(elem, o)) {
                return true;
            }
        }
        return false;
    }
    
    ArraySet<A> put(final A elem) {
        final int sz = this.slots.length;
        int i = 0;
        while (i < sz) {
            if (Objects.equal(elem, this.slots[i])) {
                break;
            }
            ++i;
        }
        // The element is already present, so the same instance is returned unchanged.
        if (i < sz) {
            return this;
        }
        // A new element is appended after the existing ones, growing the array by one slot.
        final Object[] newSlots = new Object[sz + 1];
        System.arraycopy(this.slots, 0, newSlots, 0, sz);
        newSlots[sz] = elem;
        return new ArraySet<A>(newSlots);
    }
    
    ArraySet<A> remove(final A elem) {
        final int sz = this.slots.length;
        int i = 0;
        while (i < sz) {
            if (Objects.equal(elem, this.slots[i])) {
                break;
            }
            ++i;
        }
        if (i == sz) {
            return this;
        }
        // One slot with a match means the sole element goes, so the shared empty set is returned.
        if (sz == 1) {
            return empty();
        }
        final Object[] newSlots = new Object[sz - 1];
        // Copies the elements before the match and shifts the rest down by one; for example, with
        // sz 3 and i 0, slots 1-2 move to 0-1.
        System.arraycopy(this.slots, 0, newSlots, 0, i);
        System.arraycopy(this.slots, i + 1, newSlots, i, sz - 1 - i);
        return new ArraySet<A>(newSlots);
    }
    
    boolean isUnary() {
        return this.slots.length == 1;
    }
    
    /**
     * Only meaningful when isUnary holds; on an empty set, reading slot 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    A unaryElement() {
        return (A) this.slots[0];
    }
    
    void traverse(final Effect<A> e) {
        for (final Object o : this.slots) {
            e.apply((A) o);
        }
    }
}
