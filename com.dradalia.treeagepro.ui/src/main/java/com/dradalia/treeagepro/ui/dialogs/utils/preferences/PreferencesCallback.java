/*
 * Package-private callback interface with one hook for confirming and one for cancelling.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

interface PreferencesCallback {
    void ok();

    void cancel();
}
