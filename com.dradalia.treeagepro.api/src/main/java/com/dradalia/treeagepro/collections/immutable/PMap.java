package com.dradalia.treeagepro.collections.immutable;

import java.util.Optional;
import java.util.Set;

/**
 * Persistent map: {@link #put} leaves this map untouched and returns the updated one.
 */
public interface PMap<K, V> {

    /** @return a map that holds every entry of this one and the given entry, which replaces a same-keyed one */
    PMap<K, V> put(K key, V value);

    Optional<V> get(K key);

    /** @return the value, or {@code null} when the key is absent */
    V getOrNull(K key);

    boolean isEmpty();

    /** @return the keys, as an unmodifiable set */
    Set<K> keySet();
}
