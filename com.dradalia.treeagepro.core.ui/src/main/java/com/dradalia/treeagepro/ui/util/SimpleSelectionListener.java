/*
 * Adapts SWT's two-method SelectionListener to a single no-argument callback, so a lambda or
 * method reference can handle selection events.
 */
package com.dradalia.treeagepro.ui.util;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

@Deprecated
public interface SimpleSelectionListener extends SelectionListener {

    @Deprecated
    default void widgetSelected(SelectionEvent event) {
        widgetSelected();
    }

    /**
     * Default selection events, such as double-click or Enter, are ignored.
     */
    @Deprecated
    default void widgetDefaultSelected(SelectionEvent event) {

    }

    @Deprecated
    void widgetSelected();

}
