/*
 * Keeps a small persistent map in one flat array of alternating keys and values, and finds keys by
 * linear search with Guava's Objects.equal, so a null key can match. put and remove never write to
 * the receiver's array: they return the receiver when nothing changes and otherwise a new instance
 * over a copied array. Removing the last entry gives back the shared empty instance. isUnary,
 * unaryKey and unaryValue read a one-entry map directly, and traverse hands each pair to a handler
 * in insertion order.
 */
package com.dradalia.treeagepro.collections.immutable;

import java.util.function.BiFunction;
import com.google.common.base.Objects;

class ArrayMap<A, T> {
    /**
     * Raw-typed, so this one object serves every key and value type; empty() and remove both
     * return it.
     */
    private static final ArrayMap EMPTY;
    
    static {
        EMPTY = new ArrayMap(new Object[0]);
    }
    
    // keys at even indices, each followed by its value
    private final Object[] slots;
    
    private ArrayMap(final Object[] slots) {
        this.slots = slots;
    }
    
    final static <A, T> ArrayMap<A, T> empty() {
        return ArrayMap.EMPTY;
    }
    
    static <A, T> ArrayMap<A, T> arrayMap(final A key1, final T value1) {
        final Object[] newSlots = new Object[2];
        newSlots[0] = key1;
        newSlots[1] = value1;
        return new ArrayMap<A, T>(newSlots);
    }
    
    static <A, T> ArrayMap<A, T> arrayMap(final A key1, final T value1, final A key2, final T value2) {
        final Object[] newSlots = new Object[4];
        newSlots[0] = key1;
        newSlots[1] = value1;
        newSlots[2] = key2;
        newSlots[3] = value2;
        return new ArrayMap<A, T>(newSlots);
    }
    
    boolean isEmpty() {
        return this.slots.length == 0;
    }
    
    int size() {
        // Each entry takes two slots, so a length of 6 means 3 entries.
        return this.slots.length >> 1;
    }
    
    boolean contains(final A key) {
        // Steps by two so that only key slots are compared.
        for (int sz = this.slots.length, i = 0; i < sz; i += 2) {
            if (Objects.equal(key, this.slots[i])) {
                return true;
            }
        }
        return false;
    }
    
    T getOrNull(final A key) {
        for (int sz = this.slots.length, i = 0; i < sz; i += 2) {
            if (Objects.equal(key, this.slots[i])) {
                return (T) this.slots[i + 1];
            }
        }
        // A missing key and a key mapped to null both give null here; contains tells them apart.
        return null;
    }
    
    ArrayMap<A, T> put(final A key, final T value) {
        final int sz = this.slots.length;
        int i = 0;
        while (i < sz) {
            if (Objects.equal(key, this.slots[i])) {
                break;
            }
            i += 2;
        }
        if (i < sz) {
            // This compares references, so putting the same value object again returns this
            // without copying the array.
            if (this.slots[i + 1] == value) {
                return this;
            }
            final Object[] updated = this.slots.clone();
            updated[i + 1] = value;
            return new ArrayMap<A, T>(updated);
        }
        // A new key is appended at the end, so insertion order is kept; for example, length 4
        // grows to 6, with the key at slot 4 and the value at slot 5.
        final Object[] newSlots = new Object[sz + 2];
        System.arraycopy(this.slots, 0, newSlots, 0, sz);
        newSlots[sz] = key;
        newSlots[sz + 1] = value;
        return new ArrayMap<A, T>(newSlots);
    }
    
    ArrayMap<A, T> remove(final A key) {
        final int sz = this.slots.length;
        int i = 0;
        while (i < sz) {
            if (Objects.equal(key, this.slots[i])) {
                break;
            }
            i += 2;
        }
        if (i == sz) {
            return this;
        }
        // A length of 2 with a match means the only entry is being removed.
        if (sz == 2) {
            return empty();
        }
        final Object[] newSlots = new Object[sz - 2];
        // Copies the pairs before the match, then shifts the later pairs down by two; for example,
        // with sz 6 and i 2, slots 0-1 stay and slots 4-5 move to 2-3.
        System.arraycopy(this.slots, 0, newSlots, 0, i);
        System.arraycopy(this.slots, i + 2, newSlots, i, sz - 2 - i);
        return new ArrayMap<A, T>(newSlots);
    }
    
    boolean isUnary() {
        return this.slots.length == 2;
    }
    
    /**
     * Only meaningful when isUnary holds; on an empty map, reading slot 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    A unaryKey() {
        return (A) this.slots[0];
    }
    
    T unaryValue() {
        return (T) this.slots[1];
    }
    
    /**
     * The handler's Void result is ignored.
     */
    void traverse(final BiFunction<A, T, Void> handler) {
        for (int sz = this.slots.length, i = 0; i < sz; i += 2) {
            handler.apply((A) this.slots[i], (T) this.slots[i + 1]);
        }
    }
}
