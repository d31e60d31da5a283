/*
 * Creates text shape views that take their line colour, font and font colour from the appearance
 * preferences, through the shared helper and its font cache.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import org.eclipse.gmf.runtime.diagram.ui.view.factories.TextShapeViewFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;

public class TreeTextShapeViewFactory extends TextShapeViewFactory {

	protected void initializeFromPreferences(View view) {
		TreeBasicNodeViewFactory.FontDataLibrary.initializeFromPreferences((IPreferenceStore) getPreferencesHint().getPreferenceStore(), view);
	}
}
