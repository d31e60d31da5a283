package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.ContributionItemService;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.providers.DiagramContextMenuProvider;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.internal.PopupMenuExtender;

/**
 * Context menu for the tree diagram. It removes standard GMF entries and shows nothing while the
 * editor is locked.
 */
public class DradaLiaDiagramContextMenuProvider extends DiagramContextMenuProvider {

    private final IDiagramWorkbenchPart part;

    /**
     * Contribution ids hidden from the menu, added to the inherited exclusions.
     */
    private static final Set<String> defaultExclusionList = ImmutableSet.of(
            "properties",
            "navigateMenu",
            "fileMenu",
            "editMenu",
            "filtersMenu",
            "showPropertiesViewAction",
            "addNoteLinkAction",
            "deleteFromDiagramAction",
            "deleteFromModelAction"
    );

    public DradaLiaDiagramContextMenuProvider(EditPartViewer viewer,
                                             IDiagramWorkbenchPart part) {
        super(part, viewer);
        this.part = part;
        // The union keeps the superclass exclusions as well as these.
        setExclusionSet(Sets.union(super.getExclusionSet(), defaultExclusionList));
    }

    /**
     * Do not add PopupMenuExtender to this manager.
     */
    @Override
    public void addMenuListener(IMenuListener listener) {
        // Refusing PopupMenuExtender listeners keeps workbench popup contributions out of this
        // menu.
        if (!(listener instanceof PopupMenuExtender)) {
            super.addMenuListener(listener);
        }
    }

    @Override
    public void buildContextMenu(final IMenuManager manager) {
        //Clean out pending UI events
        getViewer().flush();

        // Do not display the context menu in read only mode
        if (((TreeDiagramEditor) part).isLocked()) {
            return;
        }

        // Assumes the viewer contents' model is an EObject. Without an editing domain, no menu is
        // built.
        EObject contents = (EObject) getViewer().getContents().getModel();
        TransactionalEditingDomain ed = LicenseModeUtil.getEditingDomain(contents);
        if (ed == null) {
            return;
        }

        try {
            // Contributions are built while holding exclusive read access to the model.
            ed.runExclusive(() -> {
                try {
                    // A NullPointerException from the contribution service is ignored, so the view
                    // menu cleanup below still runs.
                    ContributionItemService.getInstance().contributeToPopupMenu(DradaLiaDiagramContextMenuProvider.this, part);
                } catch (NullPointerException ignore) {
                }

                IMenuManager viewMenuManager = manager.findMenuUsingPath("viewMenu");
                if (viewMenuManager != null) {
                    //Remove Show Ruler and Show Grid actions
                    viewMenuManager.remove("viewRulerAction");
                    viewMenuManager.remove("snapToGridAction");
                }
            });

        } catch (InterruptedException e) {
            // Restores the interrupt flag; the menu is left as it was built so far.
            Thread.currentThread().interrupt();
        }
    }
}
