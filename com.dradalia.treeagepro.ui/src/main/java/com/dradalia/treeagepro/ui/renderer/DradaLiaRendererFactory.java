/*
 * Supplies the E4 workbench with custom renderers for part stacks and tool controls, leaving every
 * other model element to the standard workbench renderer factory. Each custom renderer is created
 * lazily on its first request, initialized once, then reused for all later elements of that kind.
 */
package com.dradalia.treeagepro.ui.renderer;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.renderers.swt.StackRenderer;
import org.eclipse.e4.ui.workbench.renderers.swt.ToolControlRenderer;
import org.eclipse.e4.ui.workbench.renderers.swt.WorkbenchRendererFactory;

/**
 * Customize renderers from E4 Application Model
 */
public class DradaLiaRendererFactory extends WorkbenchRendererFactory {

    /**
     * Cached renderer shared by every MPartStack; stays null until the first part stack is
     * rendered.
     */
    private StackRenderer stackRenderer;
    private ToolControlRenderer toolControlRenderer;

    /**
     * The part stack check runs before the tool control check, and the parent argument is used
     * only when delegating to the superclass.
     */
    @Override
    public AbstractPartRenderer getRenderer(MUIElement uiElement, Object parent) {
        if (uiElement instanceof MPartStack) {
            if (stackRenderer == null) {
                stackRenderer = new DradaLiaPartRenderer();
                initRenderer(stackRenderer);
            }
            return stackRenderer;
        }

        if (uiElement instanceof MToolControl) {
            if (toolControlRenderer == null) {
                toolControlRenderer = new DradaLiaToolControlRenderer();
                initRenderer(toolControlRenderer);
            }
            return toolControlRenderer;
        }

        // Elements that are neither part stacks nor tool controls get the default workbench
        // renderer.
        return super.getRenderer(uiElement, parent);
    }

}
