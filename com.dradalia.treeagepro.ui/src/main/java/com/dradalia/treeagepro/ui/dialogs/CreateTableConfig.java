/*
 * Immutable settings for one rebuild of the matrix dialog's tables.
 */
package com.dradalia.treeagepro.ui.dialogs;

record CreateTableConfig(int order, boolean readOnly) {
}
