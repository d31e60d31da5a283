/*
 * Creates table providers from the platform extension registry. The table's data provider id is
 * matched against the id attribute of the elements registered under the tables extension point,
 * and the matching element's class attribute is instantiated. The new provider is then loaded with
 * the table and its options. Callers get null when nothing matches or when instantiation fails.
 */
package com.dradalia.treeagepro.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Helper factory class to provide access to table providers.
 */
final class TableProviderFactory
{
    private static final String EXT_TABLES_KEY = "com.dradalia.treeagepro.ext.tables";

    static AbstractTableProvider createTableProvider(Table def)
    {
        AbstractTableProvider provider = createTableProvider(def.getDataProvider());
        if (provider != null)
        {
            // Only a non-null provider is configured, so the null result reaches the caller
            // unchanged.
            provider.setConfigProperties(def);
        }
        return provider;
    }

    private static AbstractTableProvider createTableProvider(String id)
    {
        AbstractTableProvider provider = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXT_TABLES_KEY);
        for (IConfigurationElement element : elements)
        {
            if (id.equals(element.getAttribute("id")))
            {
                try
                {
                    provider = (AbstractTableProvider)element.createExecutableExtension("class");
                }
                catch (CoreException ex)
                {
                    LoggingUtil.getLog().error("", ex);
                }
                // The loop stops at the first id match even after a CoreException, so a later
                // element registered with the same id is never tried.
                break;
            }
        }
        return provider;
    }
}
