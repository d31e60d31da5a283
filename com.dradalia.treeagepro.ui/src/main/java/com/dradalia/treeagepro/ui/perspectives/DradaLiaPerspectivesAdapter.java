package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * A custom perspective adapter. Gets called when the user changes current perspective. In the
 * adapter we then fire an update of a source variable representing the currently active perspective.
 * Listeners are then notified with a special variable changed event and can decide what to do next.
 */
public class DradaLiaPerspectivesAdapter extends PerspectiveAdapter {
    /**
     * Get called when user switches perspective. Accepts a perspective descriptor of a perspective
     * being activated and its workbench page.
     * @param page a workbench page.
     * @param perspectiveDescriptor a perspective being activated.
     */
    @Override
    public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor perspectiveDescriptor) {
        super.perspectiveActivated(page, perspectiveDescriptor);
        // Requires an active workbench window and a provider registered under PERSPECTIVE_KEY that
        // is a DradaLiaPerspectiveSourceProvider. Otherwise this throws a NullPointerException or
        // ClassCastException and no listener is notified.
        final ISourceProviderService sourceProviderService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getService(ISourceProviderService.class);
        ((DradaLiaPerspectiveSourceProvider) sourceProviderService
                .getSourceProvider(DradaLiaPerspectiveSourceProvider.PERSPECTIVE_KEY))
                        .perspectiveChanged(perspectiveDescriptor.getId());
    }
}
