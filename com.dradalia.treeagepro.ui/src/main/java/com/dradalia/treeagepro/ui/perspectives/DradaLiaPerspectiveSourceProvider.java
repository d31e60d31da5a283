package com.dradalia.treeagepro.ui.perspectives;

import java.util.Collections;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Custom source provider which notifies listeners in case of perspective changing. It is used to
 * notify views when the active perspective is changed.
 */
public class DradaLiaPerspectiveSourceProvider extends AbstractSourceProvider {

    /**
     * id of <code>currentPerspective</code> source which represents id of active perspective.
     */
    final public static String PERSPECTIVE_KEY = "com.dradalia.treeagepro.ui.currentPerspective"; //$NON-NLS-1$

    /**
     * Identifier of the perspective.
     */
    private String perspectiveId = ""; //$NON-NLS-1$

    /**
     * Returns the map of key-value pairs that represent the current state of this particular source
     * provider. The keys are Strings, and the values are Objects (can be <code>null</code>). The
     * keys can be the same as the source names (see {@link ISourceProvider#getProvidedSourceNames()}
     * ) , or they can be arbitrary, depending on the source provider.
     * <p>
     * An {@link IEvaluationService} will always ask the source provider for its current state once
     * during registration. Thereafter, the source provider is responsible for notifying the
     * evaluation service when sources have changed.
     * </p>
     *
     * @return the map of key-value pairs representing the current state of this source provider;
     *         <code>null</code> if there is no valid state. This state will remain immutable.
     */
    @Override
    public Map getCurrentState() {
        // The state handed out maps the key to the active perspective id; later changes reach
        // listeners through perspectiveChanged.
        return Collections.singletonMap(PERSPECTIVE_KEY, this.perspectiveId);
    }

    /**
     * Returns the names of the variables whose value depends on the source supplied by this
     * provider. The variable names are Strings, but those names can also be regular expressions for
     * matching. To match all variables, return an array with a single element:
     * <code>new String[] { "*" }</code>. To match sets of variables that share the same prefix,
     * return an array with a single element: <code>{ "PREFIX*" }</code>, where PREFIX is the shared
     * prefix. Determining which variables are actually affected is the responsibility of the
     * registered source providers.
     *
     * @return the names of the variables whose value depends on the source supplied by this
     *         provider; must not be <code>null</code>. This array must not contain
     *         <code>null</code> elements.
     */
    @Override
    public String[] getProvidedSourceNames() {
        // This single name is also the key the adapter uses to find the provider in
        // ISourceProviderService, and the variable fired in perspectiveChanged; all three must
        // stay equal.
        return new String[] {PERSPECTIVE_KEY };
    }

    /**
     * Perspective changed event listener. Fires source changing event when current perspective is
     * changed.
     * @param perspectiveId the perspective id.
     */
    public void perspectiveChanged(final String perspectiveId) {
        // The id starts out empty, so the first activation with a non-empty id always fires;
        // activating the same perspective again fires nothing.
        if (this.perspectiveId.equals(perspectiveId)) {
            return;
        }
        this.perspectiveId = perspectiveId;
        // Expressions that depend on PERSPECTIVE_KEY are re-evaluated with the new id as the
        // variable value.
        this.fireSourceChanged(ISources.WORKBENCH, PERSPECTIVE_KEY, this.perspectiveId);
    }

    /**
     * Disposes of this source provider. A source provider will never be used again after this method
     * is called.
     */
    @Override
    public void dispose() {

    }

}
