/*
 * Holds the property keys for the state diagram display options and the helpers around them:
 * createNodes builds the single preference page from the active editor's properties,
 * initPreferences fills in defaults, and getEditorProperties finds the Properties object in a
 * model's resource. Values are kept in the map as the strings "true" or "false".
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.stdx.editor.StateDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

public class StatePreferencesManager extends PreferenceManager {

	public static final String PREF_SHOW_STATE_ID = "prefShowStateId";
	public static final String PREF_SHOW_STATE_ARC_NAME = "prefShowStateArcName";

	public void createNodes() {
		// Assumes the active editor is a StateDiagramEditor; when it has no properties no page is
		// added and the dialog has nothing to show.
		Properties editorProperties = ((StateDiagramEditor) CommonEditorsUtil.getActiveEditor()).getProperties();
		if (editorProperties == null) return;
		
		StatePreferencesPage statePage = new StatePreferencesPage(editorProperties);
		PreferenceNode preferencesNode = new PreferenceNode("stateContextId");
		preferencesNode.setPage(statePage);
		addToRoot(preferencesNode);
	}

	public static Properties getEditorProperties(EObject object) {
		if (object.eResource() == null) {
			return null;
		}

		// Walks the whole resource tree and returns the first Properties found; null when there is
		// none or the object has no resource.
		TreeIterator<EObject> allContents = object.eResource().getAllContents();
		while (allContents.hasNext()) {
			EObject next = allContents.next();
			if (next instanceof Properties)
				return (Properties) next;
		}
		return null;
	}

	public static void initPreferences(DiagramEditor editor) {
		Properties properties = editor.getProperties();
		String value = (String) properties.getMap().get(PREF_SHOW_STATE_ARC_NAME);
		// Missing or empty values default to "true"; an existing "false" is kept.
		if (value == null || value.isEmpty()) {
			properties.getMap().put(PREF_SHOW_STATE_ARC_NAME, String.valueOf(true));
		}
		value = (String) properties.getMap().get(PREF_SHOW_STATE_ID);
		if (value == null || value.isEmpty()) {
			properties.getMap().put(PREF_SHOW_STATE_ID, String.valueOf(true));
		}
	}
}
