/*
 * Uses an EMF object as a report's context object: the report takes its names from the object's
 * resource, and its tree preferences come from the document that holds the object.
 * setTreePreferences finds that document through a TreeElement or a direct TreeDocument. It then
 * stores a cloned cache of the registry's preferences for that document.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;

import org.eclipse.emf.ecore.EObject;

public class EObjectReportInput extends BaseReportInput<EObject> {

    private final EObject object;

    public EObjectReportInput(EObject object, String name, long viewID) {
        super(name, EMFUtil.getResourceName(object), EMFUtil.getResourceName(object), viewID);
        this.object = object;
        setTreePreferences();
    }

    public EObjectReportInput(EObjectReportInput origInput, String name) {
        super(origInput, name);
        this.object = origInput.object;
        setTreePreferences();
    }

    public EObjectReportInput(EObjectReportInput origInput, String name, long viewID) {
        super(origInput, name, viewID);
        this.object = origInput.object;
        setTreePreferences();
    }

    @Override
    public EObject getContextObject() {
        return object;
    }

    private void setTreePreferences() {
        // For any other kind of object the document stays null, and the registry lookup is made
        // with null.
        TreeDocument treeDocument = null;
        if (object instanceof TreeElement) {
            treeDocument = ((TreeElement) object).getDocument();
        } else if (object instanceof TreeDocument) {
            treeDocument = (TreeDocument) object;
        }
        setTreePreferences(TreePreferencesRegistry.getTreePreferences(treeDocument).cloneCache());
    }
}
