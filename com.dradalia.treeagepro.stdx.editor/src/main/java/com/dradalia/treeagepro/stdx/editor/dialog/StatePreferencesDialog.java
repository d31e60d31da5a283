/*
 * Preference dialog for the active state diagram's display options. Its manager adds the page
 * while the dialog is built, and after OK the active editor's node and connection views each
 * receive a SET notification.
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.editor.StateDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class StatePreferencesDialog extends PreferenceDialog {

	public StatePreferencesDialog(Shell parentShell, PreferenceManager pm) {
		super(parentShell, pm);
		((StatePreferencesManager) pm).createNodes();
	}

	// Notify the open editor's views so they redraw with the new settings
	@Override 
	protected void okPressed() {
		// super.okPressed runs each page's performOk first, so the properties already hold the new
		// values when the notifications go out.
		super.okPressed();
		IEditorPart editor = CommonEditorsUtil.getActiveEditor();
		if (editor instanceof StateDiagramEditor) {
			ContainerView container = ((StateDiagramEditor) editor).getModel();
			for (NodeView view : container.getNodes()) {
				view.eNotify(new ENotificationImpl((InternalEObject) container, Notification.SET, 1, "prop", "prop"));
			}
			for (ConnectionView conn : container.getConnections()) {
				conn.eNotify(new ENotificationImpl((InternalEObject) conn, Notification.SET, 2, "prop", "prop"));
			}
		}
	}
}
