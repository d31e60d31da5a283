/*
 * Supplies the single font preference page for the active influence diagram and holds static
 * helpers for the diagram's Properties object. createNodes reads the properties from the active
 * editor and registers one page under the root. getEditorProperties finds the Properties object
 * among a resource's contents. initPreferences fills in missing node and arc font entries with
 * platform defaults. The font entries live under PREF_FONT_NODE and PREF_FONT_ARC, the same keys
 * the page reads and writes.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

/**
 * Preferences manager for influence diagrams; also used to get the <code>Properties</code> of a model
 * @see InfluencePreferencesPage
 */
public class InfluencePreferencesManager extends PreferenceManager {

    public static final String PREF_FONT_NODE = "prefFontNode";
    public static final String PREF_FONT_ARC = "prefArcNode";
    /**
     * Same string as the values in the notifications that InfluencePreferencesDialog sends to the
     * diagram views.
     */
    public static final String PROP = "prop";
       
	public InfluencePreferencesManager() {

	}

	public void createNodes() {

		// The cast requires the active editor to be an InfluenceDiagramEditor; when its properties
		// are null no page is added.
		Properties properties = ((InfluenceDiagramEditor) CommonEditorsUtil.getActiveEditor()).getProperties();
		if (properties == null) {
			return;
		}
		InfluencePreferencesPage preferencePage = new InfluencePreferencesPage(properties);
		// A single page node under the root, whose id is the given string.
		PreferenceNode attributeNode = new PreferenceNode("stateContextId");
		attributeNode.setPage(preferencePage);
		this.addToRoot(attributeNode);
	}

	public static Properties getEditorProperties(EObject eobject) {
        try {
            // Walks every object in the resource tree and returns the first Properties found. Null
            // is returned when there is no match or when any exception occurs, for example when
            // the object has no resource and eResource() is null.
            TreeIterator it = eobject.eResource().getAllContents();
            Object obj;
            do {
                if (!it.hasNext())
                    break;
                obj = (EObject) it.next();
                if (obj instanceof Properties)
                    return (Properties) obj;
            } while (true);
        } catch (Exception e) {
            return null;
        }
        return null;
    }
    
    public static void initPreferences(DiagramEditor editor) {
        // The map is changed in place, so the defaults become part of the editor's properties.
        Properties properties = editor.getProperties();
        Map m = properties.getMap();
        // The operating system only selects the default font family; each default is written in
        // PrefConst's delimited form from the family, a size and two further fields.
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            // fill in default fonts that are missing from the model
            if (m.get(PREF_FONT_NODE) == null)
                m.put(PREF_FONT_NODE, PrefConst.writeDelimitedList(new String[] { "Times New Roman", "12", "0", "0" })); //$NON-NLS-1$
            if (m.get(PREF_FONT_ARC) == null)
                m.put(PREF_FONT_ARC, PrefConst.writeDelimitedList(new String[] { "Times New Roman", "12", "0", "0" })); //$NON-NLS-1$
        } else {
            if (m.get(PREF_FONT_NODE) == null)
                m.put(PREF_FONT_NODE, PrefConst.writeDelimitedList(new String[] { "Lucida Grande", "12", "0", "0" })); //$NON-NLS-1$
            if (m.get(PREF_FONT_ARC) == null)
                m.put(PREF_FONT_ARC, PrefConst.writeDelimitedList(new String[] { "Lucida Grande", "12", "0", "0" })); //$NON-NLS-1$
        }
    }
}
