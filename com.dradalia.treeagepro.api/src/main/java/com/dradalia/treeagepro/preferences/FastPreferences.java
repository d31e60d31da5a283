/*
 * Caches five font preference strings from a TreePreferences as plain fields. The constructor
 * registers a listener whose callback re-reads all five on a change, then loads them once itself.
 */
package com.dradalia.treeagepro.preferences;

import java.beans.PropertyChangeEvent;

final class FastPreferences {
    String fontNode;
    String fontProbability;
    String fontDefault;
    String fontVariable;
    String fontEV;

    FastPreferences(final TreePreferences prefs) {
        prefs.addPropertyChangeListener(new TreePreferenceListener("*", 1) {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                FastPreferences.this.init(prefs);
            }
        });
        init(prefs);
    }

    private void init(TreePreferences prefs) {

        fontNode = prefs.get("fontNode_1_0_0");
        fontProbability = prefs.get("fontProbability_1_0_0");
        fontDefault = prefs.get("fontDefault_1_0_0");
        fontVariable = prefs.get("fontVariable_1_0_0");
        fontEV = prefs.get("fontEV_1_0_0");
    }
}
