/*
 * An immutable hash map is built as a 32-way trie keyed by successive 5-bit slices of each key's
 * hash. put recurses down one path of nodes, copies each node on that path, and reports through a
 * one-element array whether the key was new, which sets the new size. getOrNull walks the same
 * path until it reaches a bucket or an empty slot. keySet visits every bucket in trie slot order.
 */
package com.dradalia.treeagepro.collections.immutable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Persistent hash map: a trie over the keys' hash codes, five bits a level. Entries whose hash codes are equal share
 * one {@link ArrayMap} bucket. An update copies only the path from the root to the changed bucket.
 */
public final class PHashMap<K, V> implements PMap<K, V> {

    /**
     * A single shared empty map is used; empty() may cast it to any type because it holds no
     * entries.
     */
    private static final PHashMap<?, ?> EMPTY = new PHashMap<>(new Node(0, new Object[0]), 0);

    private final Node root;
    private final int size;

    private PHashMap(Node root, int size) {
        this.root = root;
        this.size = size;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> PHashMap<K, V> empty() {
        return (PHashMap<K, V>) EMPTY;
    }

    @Override
    public PHashMap<K, V> put(K key, V value) {
        // The recursive put sets added[0] to 1 for a new key and leaves it at 0 when the key
        // already exists, so replacing a value keeps the size.
        int[] added = {0};
        return new PHashMap<>(root.put(key, value, hash(key), 0, added), size + added[0]);
    }

    @Override
    public Optional<V> get(K key) {
        return Optional.ofNullable(getOrNull(key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public V getOrNull(K key) {
        int hash = hash(key);
        Node node = root;
        // The loop has no bound of its own; it ends at the first slot that is not a Node, either
        // an empty slot or a bucket.
        for (int shift = 0; ; shift += 5) {
            Object slot = node.slot(hash, shift);
            if (slot instanceof Node child) {
                node = child;
            } else {
                // A bucket can sit at a shallow level while sharing only the low hash bits with
                // the key, so the full hash must also match.
                return slot instanceof Bucket bucket && bucket.hash == hash ? (V) bucket.entries.getOrNull(key) : null;
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<K> keySet() {
        Set<K> keys = new LinkedHashSet<>();
        root.traverse(bucket -> bucket.entries.traverse((k, v) -> {
            keys.add((K) k);
            return null;
        }));
        return Collections.unmodifiableSet(keys);
    }

    private static int hash(Object key) {
        // A null key hashes to 0 and is stored like any other key.
        return key == null ? 0 : key.hashCode();
    }

    /** Entries with one full hash code */
    private record Bucket(int hash, ArrayMap<Object, Object> entries) {
    }

    /** A trie level: the bitmap tells which of the 32 slots are used; each used slot holds a Bucket or a Node */
    private record Node(int bitmap, Object[] slots) {

        Object slot(int hash, int shift) {
            // For example, hash 37 at shift 0 gives slot 37 & 31 = 5 and bit 32; with bitmap bits
            // 0, 3 and 5 set, the bits below 5 count 2, so the slot is at array index 2.
            int bit = 1 << ((hash >>> shift) & 31);
            return (bitmap & bit) == 0 ? null : slots[Integer.bitCount(bitmap & (bit - 1))];
        }

        Node put(Object key, Object value, int hash, int shift, int[] added) {
            int bit = 1 << ((hash >>> shift) & 31);
            int index = Integer.bitCount(bitmap & (bit - 1));
            // For an unused slot, the code inserts a new single-entry bucket at the compressed
            // index, shifts later slots right and sets the bit.
            if ((bitmap & bit) == 0) {
                added[0] = 1;
                Object[] newSlots = new Object[slots.length + 1];
                System.arraycopy(slots, 0, newSlots, 0, index);
                newSlots[index] = new Bucket(hash, ArrayMap.arrayMap(key, value));
                System.arraycopy(slots, index, newSlots, index + 1, slots.length - index);
                return new Node(bitmap | bit, newSlots);
            }
            Object slot = slots[index];
            Object replacement;
            if (slot instanceof Node child) {
                replacement = child.put(key, value, hash, shift + 5, added);
            } else {
                Bucket bucket = (Bucket) slot;
                if (bucket.hash == hash) {
                    added[0] = bucket.entries.contains(key) ? 0 : 1;
                    // Removing before putting keeps a single entry per key inside the bucket.
                    replacement = new Bucket(hash, bucket.entries.remove(key).put(key, value));
                } else {
                    // Two different hashes share this slice, so the old bucket moves one level
                    // deeper into a new node, and the key is put there; this repeats while the
                    // next slices also match.
                    Node split = new Node(0, new Object[0]);
                    split = split.putBucket(bucket, shift + 5);
                    replacement = split.put(key, value, hash, shift + 5, added);
                }
            }
            // Cloning leaves the original node unchanged for older map versions, while untouched
            // sibling slots are shared.
            Object[] newSlots = slots.clone();
            newSlots[index] = replacement;
            return new Node(bitmap, newSlots);
        }

        private Node putBucket(Bucket bucket, int shift) {
            int bit = 1 << ((bucket.hash >>> shift) & 31);
            return new Node(bit, new Object[] {bucket});
        }

        /**
         * The traversal is depth-first in slot order, so keySet order follows hash bits, not
         * insertion order.
         */
        void traverse(java.util.function.Consumer<Bucket> visitor) {
            for (Object slot : slots) {
                if (slot instanceof Node child) {
                    child.traverse(visitor);
                } else {
                    visitor.accept((Bucket) slot);
                }
            }
        }
    }
}
