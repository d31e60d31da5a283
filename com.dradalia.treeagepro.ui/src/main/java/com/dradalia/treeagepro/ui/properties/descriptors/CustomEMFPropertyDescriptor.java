/*
 * Exposes one structural feature of an EMF object as an editable property, reading and writing it
 * through eGet, eSet and eUnset. Writes to tree nodes are blocked with an information dialog while
 * the active tree diagram editor is in rollback mode. Tree nodes inside an external subtree are
 * read-only whatever the flag says.
 */
package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CustomEMFPropertyDescriptor extends PropertyDescriptor implements ICompositeSourcePropertyDescriptor {
    private final EObject object;
    private final EStructuralFeature feature;
    /**
     * Changed only through setReadOnly; isReadOnly ORs it with the external-subtree check, so
     * clearing it cannot make such a node editable.
     */
    private boolean readOnly;

    public CustomEMFPropertyDescriptor(final Object id, final String displayName, final EObject object,
            final EStructuralFeature feature) {
        super(id, displayName);
        this.object = object;
        this.feature = feature;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly
                || object instanceof TreeNode && SemanticUtil.isInExternalSubtree((TreeNode) object);
    }

    @Override
    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public Object getPropertyValue() {
        return object.eGet(feature);
    }

    @Override
    public void setPropertyValue(final Object value) {
        // Thanks to the short-circuit the active editor is consulted only for TreeNode objects,
        // and other objects are written directly; in rollback mode the value is dropped after the
        // dialog and the feature keeps its old value.
        if (object instanceof TreeNode
                && EditorsUtil.getActiveTreeDiagramEditor().isRollback()) {
            MessageDialog.openInformation(null, Messages.TreePreferencesDialog_rollback,
                    Messages.CustomEMFPropertyDescriptor_RollbackMustTurnedOff);
        } else {
            object.eSet(feature, value);
        }
    }

    @Override
    public void resetPropertyValue() {
        // Same rollback guard as setPropertyValue, so a reset also leaves the feature untouched
        // while rollback is on.
        if (object instanceof TreeNode
                && EditorsUtil.getActiveTreeDiagramEditor().isRollback()) {
            MessageDialog.openInformation(null, Messages.TreePreferencesDialog_rollback,
                    Messages.CustomEMFPropertyDescriptor_RollbackMustTurnedOff);
        } else {
            object.eUnset(feature);
        }
    }

    public EObject getObject() {
        return object;
    }
}
