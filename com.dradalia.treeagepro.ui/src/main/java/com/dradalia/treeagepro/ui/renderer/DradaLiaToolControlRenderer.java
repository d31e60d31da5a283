/*
 * Renders tool controls while pinning folder trim elements to a fixed window side and customizing
 * the perspective switcher. Before any widget is built, elements whose ids mark them as bottom or
 * right folder items are moved into the matching trim bar if they sit in another one, and no
 * widget is created for them in the bar they were found in. The perspective switcher has its bar
 * and popup menu adjusted around the standard widget creation.
 */
package com.dradalia.treeagepro.ui.renderer;

import com.dradalia.treeagepro.ui.perspectives.PerspectivesBarCustomizer;
import com.dradalia.treeagepro.ui.util.PlayerModelUtil;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.workbench.renderers.swt.ToolControlRenderer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class DradaLiaToolControlRenderer extends ToolControlRenderer {

    @Override
    public Object createWidget(MUIElement element, Object parent) {
        // Looked up first because moving a misplaced element needs this window's bottom or right
        // trim bar.
        MTrimmedWindow window = (MTrimmedWindow) modelService.getTopLevelWindowFor(element);

        // keep bottom folder trim elements in the bottom trim bar
        if (element.getElementId().startsWith("com.dradalia.treeagepro.ui.folder.Bottom")) {
            MTrimBar trimBar = (MTrimBar) (MUIElement) element.getParent();
            if (trimBar.getSide() != SideValue.BOTTOM) {
                trimBar.getChildren().remove(element);
                // Inserted at index 0 so the element becomes the first item of the bottom trim;
                // returning null skips creating a widget in the bar it was found in.
                modelService.getTrim(window, SideValue.BOTTOM).getChildren().add(0, (MTrimElement) element);
                return null;
            }
        }

        // keep right folder trim elements in the right trim bar
        if (element.getElementId().startsWith("com.dradalia.treeagepro.ui.folder.Right")) {
            MTrimBar trimBar = (MTrimBar) (MUIElement) element.getParent();
            if (trimBar.getSide() != SideValue.RIGHT) {
                trimBar.getChildren().remove(element);
                // Same move as for the bottom folder, placing the element first in the right trim
                // bar.
                modelService.getTrim(window, SideValue.RIGHT).getChildren().add(0, (MTrimElement) element);
                return null;
            }
        }

        if (element.getElementId().equals("PerspectiveSwitcher")) {
            WorkbenchWindow window2 = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            final PerspectivesBarCustomizer perspectivesBarCustomizer = new PerspectivesBarCustomizer(window2);
            // Bar customization is skipped for the player model and must run before the superclass
            // builds the widget; the popup menu is customized in both cases.
            if (!PlayerModelUtil.isPlayerModel() && element.getElementId().equals("PerspectiveSwitcher")) {
                perspectivesBarCustomizer.customize();
            }
            Object widget = super.createWidget(element, parent);
            // The toolbar is reached as the first child of the first child of the composite
            // returned by the superclass.
            perspectivesBarCustomizer.customizePopupMenu((ToolBar) ((Composite) (((Composite) widget)).getChildren()[0]).getChildren()[0]);
            return widget;
        }

        // Any other tool control, and folder elements already on their proper side, get the
        // standard rendering.
        return super.createWidget(element, parent);
    }

}
