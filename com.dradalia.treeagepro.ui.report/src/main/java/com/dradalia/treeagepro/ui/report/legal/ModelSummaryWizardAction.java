/*
 * Opens a `ModelSummaryWizardDialog` for the current tree diagram editor. The action is enabled
 * only when the license allows editing and printing and has an active maintenance or annual term,
 * the action is not rolled back, and the part is a tree diagram editor with a diagram edit part
 * and a document that has an active root node.
 */
package com.dradalia.treeagepro.ui.report.legal;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.TreeDiagramAction;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that opens the {@code ModelSummaryWizardDialog} for the active tree diagram editor.
 */
public final class ModelSummaryWizardAction extends TreeDiagramAction {
    /**
     * @param part
     *             the workbench page
     */
    public ModelSummaryWizardAction(IWorkbenchPage part) {
        super(part);
    }

    @Override
    protected Request createTargetRequest() {
        // No GEF request is built for this action; running it only opens a dialog.
        return null;
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    protected boolean calculateEnabled() {
        // The license checks come first and each one can disable the action before the part is
        // inspected.
        if (!LicenseModeUtil.canEdit()) {
            return false;
        }
        if (!LicenseModeUtil.isPrintAllowed(false)) {
            return false;
        }
        if (!LicenseModeUtil.isActiveMaintenanceOrAnnual(false)) {
            return false;
        }
        if (isRolledBack()) {
            return false;
        }
        final IWorkbenchPart wp = getWorkbenchPart();
        // The pattern binding both checks the part type and gives `editor` for the checks that
        // follow.
        if (!(wp instanceof TreeDiagramEditor editor)) {
            return false;
        }
        if (editor.getDiagramEditPart() == null) {
            return false;
        }
        final TreeDocument treeDocument = EditorsUtil.getTreeDiagramDocument(editor);
        // A document without an active root node leaves the action disabled, because there is no
        // model to summarise.
        return treeDocument != null && treeDocument.getActiveRootNode() != null;
    }

    @Override
    protected void doRun(IProgressMonitor monitor) {
        // The cast relies on `calculateEnabled` having required a `TreeDiagramEditor` part.
        final TreeDiagramEditor editor = ((TreeDiagramEditor) getWorkbenchPart());
        final var wizardDialog = new ModelSummaryWizardDialog(editor);
        wizardDialog.open();
    }
}
