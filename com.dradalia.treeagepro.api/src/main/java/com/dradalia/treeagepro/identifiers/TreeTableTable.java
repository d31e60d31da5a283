/*
 * Stores each table definition under its lower-cased name and returns the definition passed in.
 */
package com.dradalia.treeagepro.identifiers;

public class TreeTableTable extends DradaLiaCaseInsensitiveTable<TreeTableDefinition> {

    public TreeTableDefinition addTreeTable(TreeTableDefinition table) {
        super.table.put(table.getName().toLowerCase(), table);
        return table;
    }

}
