/*
 * Contract for a toolbar item tied to a tree document: createToolItem builds it, and update sets
 * its enabled state from isEnabled, which is true by default.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeDocument;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public interface IToolBarItemProvider {
    void createToolItem(ToolBar bar, Composite composite, TreeDocument td);

    ToolItem getToolItem();

    TreeDocument getTreeDocument();

    default boolean isEnabled() {
        return true;
    }

    default void update() {
        getToolItem().setEnabled(isEnabled());
    }

    default void provideSelectionListener(SelectionListener listener, boolean left) {
        // Providers that accept a listener must override this; the default throws.
        throw new UnsupportedOperationException();
    }

    default boolean isAvailable() {
        return true;
    }
}
