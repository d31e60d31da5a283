/*
 * Base for name-keyed variable tables. getVariable lowercases the requested name, so subclasses
 * must store entries under lowercase keys for lookups to match. The name and value views are live
 * views of the map.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.evaluation.Variable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DradaLiaCaseInsensitiveTable<T extends Variable> {

    protected final Map<String, T> table;

    public DradaLiaCaseInsensitiveTable() {
        table = new HashMap<>();
    }

    public T getVariable(String id) {
        return table.get(id.toLowerCase());
    }

    public Set<String> getNamesLowerCase() {
        return table.keySet();
    }

    public Collection<T> getVariables() {
        return table.values();
    }
}
