/*
 * Command handler that opens the workbook export wizard in the active shell, but only when the
 * active editor is a tree diagram editor. Enablement and the menu tooltip both come from the same
 * license lookup.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.report.dialogs.WorkbookExportWizardDialog;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class WorkbookExportWizardHandler extends AbstractHandler implements IElementUpdater {

    public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.file.workbookExportWizard";

    @Override
    public Object execute(ExecutionEvent aEvent) throws ExecutionException {
        // If another kind of editor is active, or none, the handler returns without opening a
        // dialog.
        if (!(CommonEditorsUtil.getActiveEditor() instanceof TreeDiagramEditor)) {
            return null;
        }

        new WorkbookExportWizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).open();

        return null;
    }

    @Override
    public boolean isEnabled() {
        // The lookup result is cast to Boolean, so it must be a non-null Boolean.
        return (Boolean) LicenseManager.get(496844354);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void updateElement(UIElement aUiElement, Map aParameters) {
        // Calls isEnabled again so the tooltip follows the current license state.
        aUiElement.setTooltip(isEnabled() ? "Export Model Scenarios to Excel" : "Your license does not authorize this function");
    }
}
