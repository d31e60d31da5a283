/*
 * Groups child descriptors under one read-only entry: each descriptor given to
 * addPropertyDescriptor is added to a CompositePropertySource, and that source is itself the value
 * getPropertyValue returns, so the property view can expand it into the children.
 */
package com.dradalia.treeagepro.ui.properties.descriptors;

import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.CompositePropertySource;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CompositePropertyDescriptor extends PropertyDescriptor implements ICompositeSourcePropertyDescriptor {
    /**
     * Created once in the constructor and handed out unchanged on every read, including after
     * children are added later.
     */
    private final CompositePropertySource source;
    
    /**
     * Constructor for CompositePropertyDescriptor object
     * @param id id
     * @param displayName displayName
     */
    public CompositePropertyDescriptor(final Object id, final String displayName) {
        super(id, displayName);
        source = new CompositePropertySource(null);
    }
    
    public void addPropertyDescriptor(final ICompositeSourcePropertyDescriptor descriptor) {
        source.addPropertyDescriptor(descriptor);
    }
    
    @Override
    public Object getPropertyValue() {
        return source;
    }

    /**
     * Setting, resetting and changing the read-only flag are all ignored, in line with isReadOnly
     * always returning true.
     */
    @Override
    public void setPropertyValue(final Object value) {
        //do nothing
    }

    @Override
    public void resetPropertyValue() {
        //do nothing
    }
    
    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void setReadOnly(final boolean readOnly) {
        //do nothing
    }
}
