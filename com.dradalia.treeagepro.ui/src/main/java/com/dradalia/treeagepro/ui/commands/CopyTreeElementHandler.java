/*
 * Copies tree elements from the active properties view through the copy-paste handler of its
 * current tab. getTreeElementsEditor walks from the active part to the property page, to its
 * current tab and to that tab's first section, then returns the section's handler. execute calls
 * fireCopy on that handler, and isEnabled asks whether copy is allowed. If any step of the walk
 * fails, execute does nothing and isEnabled reports false.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.editors.diagram.sheets.PropertiesBrowserPageEx;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.VariablesNodeSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.BlendingsSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeTablesSection;
import com.dradalia.treeagepro.ui.views.PropertySheet;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabContents;

public class CopyTreeElementHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
      ITreeElementsCopyPasteHandler treeElementsEditor = getTreeElementsEditor();
      if (treeElementsEditor != null) {
        treeElementsEditor.fireCopy();
      }
      return null;
    }

    @Override
    public boolean isEnabled() {
      ITreeElementsCopyPasteHandler treeElementsEditor= getTreeElementsEditor();
      if (treeElementsEditor != null && treeElementsEditor.isCopyButtonEnabled()) {
        return true;
      }
      return false;
    }

    /**
     * Protected so the paste subclass reuses the same lookup. Returns null unless the active part
     * is a PropertySheet whose page is a PropertiesBrowserPageEx with a current tab. It calls
     * getActiveWorkbenchWindow without a null check, so an active window is expected.
     */
    protected ITreeElementsCopyPasteHandler getTreeElementsEditor() {
      IWorkbench workbench = PlatformUI.getWorkbench();
      final IPartService partSvc = workbench.getActiveWorkbenchWindow().getPartService();
      if (partSvc.getActivePart() instanceof PropertySheet) {
        PropertySheet currentView = (PropertySheet) partSvc.getActivePart();
        IPage page = currentView.getCurrentPage();
        if (page instanceof PropertiesBrowserPageEx) {
          PropertiesBrowserPageEx propPage = (PropertiesBrowserPageEx) page;
          TabContents contents = propPage.getCurrentTab();
          if (contents != null) {
            // Only the tab's first section is examined. Each section type yields its handler
            // differently, and a BlendingsSection is itself the handler.
            ISection section = contents.getSectionAtIndex(0);
            if (section instanceof AbstractTreeElementsSection) {
              AbstractTreeElementsSection treeElementsSection = (AbstractTreeElementsSection) section;
              return treeElementsSection.getTreeElementsEditor();
            } else if (section instanceof TreeTablesSection) {
              TreeTablesSection treeElementsSection = (TreeTablesSection) section;
              return treeElementsSection.getTreeTablesEditor();
            } else if (section instanceof BlendingsSection) {
              return (BlendingsSection) section;
            } else if (section instanceof VariablesNodeSection) {
              VariablesNodeSection variablesNodeSection = (VariablesNodeSection) section;
              return variablesNodeSection.getCopyPasteHandler();
            }
          }
        }
      }
      return null;
    }

}
