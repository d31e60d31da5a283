/*
 * Base for panels that build SWT controls for a table, exchange their settings as a string map,
 * and hold a provider and name assigned by callers.
 */
package com.dradalia.treeagepro.ui.dialogs.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.tables.AbstractTableProvider;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * A dialog panel used to configure a table provider. 
 */
public abstract class AbstractTableProviderConfigPanel {

    private AbstractTableProvider provider;
    private String name;
    
    public AbstractTableProviderConfigPanel() {
    }
    
    public abstract void createPanel(Composite parent, Table table);    
    
    /**
     * Settings pass in and out as string keys and values, so each subclass picks its own keys.
     */
    public abstract void setConfig(Map<String, String> config);
    
    public abstract Map<String, String> getConfig();
    
    public abstract String getPassword();
    
    /**
     * Returns null until setProvider is called, because the constructor leaves the provider unset.
     */
    public AbstractTableProvider getProvider() {
        return provider;
    }
    public void setProvider(AbstractTableProvider provider) {
        this.provider = provider;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    
    
}
