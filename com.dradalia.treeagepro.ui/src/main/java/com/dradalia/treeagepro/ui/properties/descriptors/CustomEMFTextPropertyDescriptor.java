/*
 * Text-field variant of the EMF descriptor: the feature must hold a String, since values are cast
 * both on read and on write, and they pass through StringUtil in each direction while rollback and
 * read-only handling stay in the parent.
 */
package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class CustomEMFTextPropertyDescriptor extends CustomEMFPropertyDescriptor {
    public CustomEMFTextPropertyDescriptor(final Object id, final String displayName, final EObject object,
            final EStructuralFeature feature) {
        super(id, displayName, object, feature);
    }

    @Override
    public CellEditor createPropertyEditor(final Composite parent) {
        return new TextCellEditor(parent);
    }

    @Override
    public Object getPropertyValue() {
        return StringUtil.nz((String) super.getPropertyValue());
    }

    /**
     * A non-String value throws ClassCastException here, before the parent's rollback check runs.
     */
    @Override
    public void setPropertyValue(final Object value) {
        super.setPropertyValue(StringUtil.normalize((String) value));
    }
}
