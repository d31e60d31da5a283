// Stand-in for GMF's IDiagramPreferenceSupport: a root edit part that carries the diagram's preference hint
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;

public interface IDiagramPreferenceSupport {

	void setPreferencesHint(PreferencesHint preferenceHint);

	PreferencesHint getPreferencesHint();
}
