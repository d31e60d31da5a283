/*
 * Shows the diagram's insert-node cascade menu as a pop-up and blocks until the user dismisses it.
 * Running it clears and rebuilds the active diagram editor's context menu for the current
 * selection and then looks up the submenu by a fixed path. When the rebuilt menu has no such
 * submenu, it cancels through the progress monitor. Enablement and tooltip depend only on whether
 * the first selected object is a tree node edit part.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class ShowInsertNodeAction extends SimpleDiagramAction {
	public static final String ID = "insertNode"; //$NON-NLS-1$
	public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.diagram.command.insertNode"; //$NON-NLS-1$

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		DiagramEditor diagramEditor = (DiagramEditor) getWorkbenchPage().getActiveEditor();
		EditPartViewer viewer = diagramEditor.getDiagramEditPart().getViewer();

		ContextMenuProvider menuMngr = (ContextMenuProvider) viewer.getContextMenu();
		
		// Remove all context menu items
		menuMngr.removeAll();
		
		// Recreate our flyout menu items
		try {
			// A failure while building is logged, not thrown, so the lookup below still runs and
			// may find no submenu.
			menuMngr.buildContextMenu(menuMngr);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
		
		Control control = viewer.getControl();
		
		//may be null due to the current selection
		MenuManager insertNodeMenu = (MenuManager) menuMngr.findMenuUsingPath("insertNodeMenu");
		
		if (insertNodeMenu == null) {
			// Marking the monitor cancelled records that no menu was shown for this run.
			progressMonitor.setCanceled(true);
			return;
		}
		// Create all the menuItems of the cascade menu
		Menu menu = insertNodeMenu.createContextMenu(control);
		menu.setVisible(true);
		
		Display display = menu.getDisplay();
		// A nested event loop keeps doRun from returning while the pop-up is open, sleeping when
		// no events are pending. It ends once the menu is hidden or disposed.
		while (!menu.isDisposed() && menu.isVisible()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public ShowInsertNodeAction(IWorkbenchPage page) {
		super(page);
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
	}

	public ShowInsertNodeAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
	}

	@Override
	public void refresh() {
		// Only the first selected object is checked, so a multi-selection that starts with a node
		// still enables the action.
		final boolean enabled = !getSelection().isEmpty() && (getSelectedObjects().get(0) instanceof TreeNodeEditPart);
		setEnabled(enabled);
		setToolTipText(enabled ? "Insert Node" : "You need to select the existing node");
	}
}
