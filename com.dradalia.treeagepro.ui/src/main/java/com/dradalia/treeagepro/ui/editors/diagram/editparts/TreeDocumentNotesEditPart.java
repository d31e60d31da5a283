/*
 * Diagram layer that holds note and note-attachment views and refreshes every child note whenever
 * the "fontNote_1_0_0" tree preference changes. One listener instance is attached in activate and
 * handed to detach in deactivate, using the same key, so it can be removed.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.notation.View;

public class TreeDocumentNotesEditPart extends LayerEditPart {

	/**
	 * Kept as one final instance so the object passed to detach is the very one passed to attach.
	 */
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Every child is cast to NoteEditPart, so a child of any other class would fail here
			// with a ClassCastException.
			for (@SuppressWarnings("unchecked")
			Iterator<NoteEditPart> iter = getChildren().iterator(); iter.hasNext();) {
				NoteEditPart editPart = iter.next();
				editPart.refresh();
			}
		}
	};

	public TreeDocumentNotesEditPart(View view) {
		super(view);
	}

	@Override
	public boolean isSupportedType(String viewType) {

		// Only these two view types pass; a null viewType returns false rather than throwing.
		return ViewType.NOTE.equals(viewType) || ViewType.NOTEATTACHMENT.equals(viewType);
	}

	@Override
	public void activate() {
		super.activate();
		// The parent must be a TreeDocumentEditPart. Activation and deactivation both tolerate
		// null preferences.
		TreePreferences preferences = EditorsUtil.getTreePreferences((TreeDocumentEditPart) getParent());

		if (preferences != null) {
			preferences.attach("fontNote_1_0_0", listener);
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		TreePreferences preferences = EditorsUtil.getTreePreferences((TreeDocumentEditPart) getParent());
		if (preferences != null) {
			preferences.detach("fontNote_1_0_0", listener);
		}
	}
}
