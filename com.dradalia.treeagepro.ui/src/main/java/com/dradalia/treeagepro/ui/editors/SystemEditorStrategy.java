/*
 * Maps every file that has no associated editor to the operating system's external editor. The
 * file name plays no part, and the lookup uses the running workbench's registry, not the registry
 * passed in, so each call yields the same descriptor.
 */
package com.dradalia.treeagepro.ui.editors;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IUnassociatedEditorStrategy;

public class SystemEditorStrategy implements IUnassociatedEditorStrategy
{

    public SystemEditorStrategy() {
    }

    public IEditorDescriptor getEditorDescriptor(String fileName,
        IEditorRegistry editorRegistry) throws OperationCanceledException
    {
        return PlatformUI.getWorkbench().getEditorRegistry()
            .findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
    }
}
