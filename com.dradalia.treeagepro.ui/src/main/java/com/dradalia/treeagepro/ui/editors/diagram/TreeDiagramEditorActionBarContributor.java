/*
 * Action bar contributor for TreeDiagramEditor that lets GMF set up its standard contributions and
 * then removes them all. After init the editor shows no menu entries and an empty toolbar.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramActionBarContributor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;

public class TreeDiagramEditorActionBarContributor
    extends
        DiagramActionBarContributor
{

    @Override
    protected Class<?> getEditorClass()
    {
        return TreeDiagramEditor.class;
    }

    @Override
    protected String getEditorId()
    {
        // Same string as the fully qualified name of TreeDiagramEditor.
        return "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor";
    }

    @Override
    public void init(IActionBars bars, IWorkbenchPage page)
    {
        super.init(bars, page);

        IMenuManager menuManager = bars.getMenuManager();
        // Clearing must come after super.init, which is what fills these managers; done earlier,
        // the defaults would be added back.
        menuManager.removeAll();

        menuManager.setVisible(false);
        bars.getToolBarManager().removeAll();

    }

}
