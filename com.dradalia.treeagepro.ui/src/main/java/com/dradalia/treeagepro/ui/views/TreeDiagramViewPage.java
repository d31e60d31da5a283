/*
 * Base page for a view that follows a tree diagram editor. It keeps the editor's tree document,
 * lets subclasses register change callbacks on the editor's editing domain, and routes the view's
 * undo and redo to the editor. The constructor watches the editor's input property and reloads the
 * document through setInput, which also re-adds every listener registered so far. createControl
 * builds the root composite that subclasses fill, and dispose detaches all listeners from the
 * domain and the editor.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.DemultiplexingListener;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.Page;

public abstract class TreeDiagramViewPage extends Page {

	/**
	 * Cast from the part passed to the constructor, so a part that is not a TreeDiagramEditor
	 * fails there with a ClassCastException.
	 */
	protected final TreeDiagramEditor editor;
	protected final IViewPart view;
	protected TreeDocument treeDocument;
	private TreePreferencesCache treePreferences;

	protected Composite control;
	private final List<ResourceSetListener> treeDiagramListeners;
	private final IPropertyListener inputChangeListener;

	public TreeDiagramViewPage(final IWorkbenchPart part, final IViewPart view) {
		this.treeDiagramListeners = new ArrayList<>();
		this.editor = (TreeDiagramEditor) part;
		this.view = view;
		// Only PROP_INPUT is handled; any other property change of the editor is ignored.
		this.inputChangeListener = (source, propId) -> {
			if (IWorkbenchPartConstants.PROP_INPUT == propId) {
				setInput();
			}
		};
		// The listener is added before the first setInput, so any later input change also
		// refreshes treeDocument.
		part.addPropertyListener(inputChangeListener);
		setInput();
	}

	private void setInput() {
		treeDocument = EditorsUtil.getTreeDiagramDocument(editor);
		for (final ResourceSetListener l : treeDiagramListeners) {
			editor.getEditingDomain().addResourceSetListener(l);
		}
	}


	@Override
	public void setActionBars(final IActionBars actionBars) {
		// Binds the workbench Undo and Redo slots to the editor's GMF handlers, so undo in this
		// page acts on the editor; a slot stays unset when the editor has no handler for it.
		super.setActionBars(actionBars);
		final GlobalActionManager globalActionManager = GlobalActionManager.getInstance();
		final GlobalAction undoAction = globalActionManager.getGlobalActionHandler(editor, GlobalActionId.UNDO);
		if (undoAction != null) {
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		}
		final GlobalAction redoAction = globalActionManager.getGlobalActionHandler(editor, GlobalActionId.REDO);
		if (redoAction != null) {
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		}
	}

	@Override
	public void createControl(final Composite parent) {
		control = WidgetFactory.composite(SWT.NONE)
				.layout(DialogUtilities.createNoMarginLayout(1, false))
				.background(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND))
				.create(parent);
		// Any committed change to a tree preferences set clears treePreferences, so the next
		// getTreePreferences call builds its cache from the active set again.
		addResourceListener(
				NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET),
				() -> treePreferences = null);
	}

	@Override
	public void dispose() {
		// The listeners must leave the editing domain here, or the domain keeps calling into this
		// disposed page.
		treeDiagramListeners.forEach(l -> editor.getEditingDomain().removeResourceSetListener(l));
		editor.removePropertyListener(inputChangeListener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		// do nothing
	}

	protected void addResourceListener(final NotificationFilter filter, final Runnable action) {
		// Overriding resourceSetChanged runs the action once per change event that passes the
		// filter, rather than once per notification through handleNotification.
		final DemultiplexingListener l = new DemultiplexingListener(filter) {
			@Override
			protected void handleNotification(final TransactionalEditingDomain domain, final Notification notification) {
				// do nothing
			}

			@Override
			public void resourceSetChanged(final ResourceSetChangeEvent event) {
				action.run();
			}
		};
		treeDiagramListeners.add(l);
		editor.getEditingDomain().addResourceSetListener(l);
	}

	public TreePreferencesCache getTreePreferences() {
		// With no stored cache, each call makes a new TreePreferencesCache from the document's
		// active preferences set.
		return treePreferences != null ? treePreferences : new TreePreferencesCache(treeDocument.getActivePreferencesSet());
	}


	@Override
	public Control getControl() {
		return control;
	}

}
