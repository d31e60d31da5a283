/*
 * Locates the runner provider through the Eclipse extension registry. GET creates the provider on
 * its first get() and memoizes it, and getStoredAnalysisRunner then hands out the runner for a
 * given tree document.
 */
package com.dradalia.treeagepro.report.util;

import com.google.common.base.Suppliers;
import com.dradalia.model.tree.TreeDocument;

import java.util.function.Supplier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public interface StoredAnalysisRunnerProvider {

    /**
     * Get runner for the given tree document.
     */
    StoredAnalysisRunner getStoredAnalysisRunner(TreeDocument dradaLiaDoc);

    /** Provider created once from the first extension registered at the extension point. */
    Supplier<StoredAnalysisRunnerProvider> GET = Suppliers.memoize(() -> {
        String extensionPointId = "com.dradalia.treeagepro.report.util.storedAnalysisRunnerProvider";
        IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor(extensionPointId);
        // With no registered extension, get() throws a RuntimeException. With several extensions,
        // only the first one the registry returns is used.
        if (configurationElements.length == 0)
            throw new RuntimeException("No extension found for extension point " + extensionPointId);
        try {
            // createExecutableExtension instantiates the class named by the element's class
            // attribute, and its CoreException is rethrown unchecked.
            return (StoredAnalysisRunnerProvider) configurationElements[0].createExecutableExtension("class");
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    });
}
