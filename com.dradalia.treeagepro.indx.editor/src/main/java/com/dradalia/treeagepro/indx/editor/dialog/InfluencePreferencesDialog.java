/*
 * Preference dialog for influence diagrams whose page nodes are built by
 * InfluencePreferencesManager in the constructor. After OK commits the pages, it sends a synthetic
 * EMF notification to each node view and each connection view of the active influence diagram
 * editor.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.util.Iterator;

import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Preferences dialog for the active influence diagram editor.<br>
 * After OK is pressed, the node and connection views of the diagram are notified
 * so they can pick up the changed preferences.
 * @see InfluencePreferencesPage
 * @see InfluencePreferencesManager
 */
public class InfluencePreferencesDialog extends PreferenceDialog {

	public InfluencePreferencesDialog(Shell shell, PreferenceManager manager) {
		super(shell, manager);
		((InfluencePreferencesManager) manager).createNodes();
	}
	@Override
	protected void okPressed() {
		// The inherited okPressed first runs performOk on the pages, which writes the fonts into
		// the properties map, so views notified afterwards see the new values.
		super.okPressed();
		IEditorPart editor = CommonEditorsUtil.getActiveEditor();
		// If the active editor is not an influence diagram editor, the preferences are still saved
		// but no view is notified.
		if (editor instanceof InfluenceDiagramEditor) {
			InfluenceDiagramEditor deditor = (InfluenceDiagramEditor) editor;

			ContainerView containerview = deditor.getModel();
			Iterator<NodeView> it = containerview.getNodes().iterator();
			while (it.hasNext()) {
				NodeView nodeview = it.next();
				// Event type 1 is EMF's Notification.SET; the container view is the notifier, the
				// feature ID is 1, and old and new values are both "prop", the same string as
				// InfluencePreferencesManager.PROP.
				ENotificationImpl notification = new ENotificationImpl((InternalEObject) containerview, 1, 1, "prop", "prop");
				nodeview.eNotify(notification);
			}
			Iterator<ConnectionView> it2 = containerview.getConnections().iterator();
			while (it2.hasNext()) {
				ConnectionView connection = it2.next();
				// Connections are notified with themselves as the notifier and feature ID 3.
				ENotificationImpl notification = new ENotificationImpl((InternalEObject) connection, 1, 3, "prop", "prop");
				connection.eNotify(notification);
			}
		}
	}
}
