/*
 * Draws a filled red flag on a tree node whose visibility also depends on the
 * "flagNodesWithComments" preference. activate attaches a listener for that key and reads its
 * current value, and every notification updates the flag's state and refreshes visibility;
 * deactivate detaches the listener. The flag cannot be selected.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.figures.Flag;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.notation.View;

public class TreeNodeCommentsFlagEditPart extends ShapeEditPart {
	private boolean commentsMarkerEnabled = true;

	private final PropertyChangeListener preferencesListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			setCommentsMarkerEnabled((String) evt.getNewValue());
			refreshVisibility();
		}
	};

	public TreeNodeCommentsFlagEditPart(View view) {
		super(view);
	}

	@Override
	protected IFigure createFigure() {
		Flag flag = new Flag();
		flag.setForegroundColor(ColorConstants.red);
		flag.setBackgroundColor(ColorConstants.red);
		flag.setFill(true);
        
        return flag;
	}

	@Override
	public void activate() {
		super.activate();

		TreePreferences prefs = EditorsUtil.getTreePreferences(this);
		// Unlike deactivate, this code assumes the preference set is non-null.
		prefs.attach("flagNodesWithComments", preferencesListener);
		commentsMarkerEnabled = prefs.getBoolean("flagNodesWithComments");

		refreshVisibility();
	}

	@Override
	public void deactivate() {
		TreePreferences prefs = EditorsUtil.getTreePreferences(this);
		if (prefs != null) {
			prefs.detach("flagNodesWithComments", preferencesListener);
		}
		super.deactivate();
	}
	
	@Override
	public boolean isSelectable() {
		return false;
	}

	protected void setCommentsMarkerEnabled(String property) {
		// A null new value counts as enabled; otherwise only "true", in any letter case, enables
		// the flag.
		commentsMarkerEnabled = property == null || Boolean.parseBoolean(property);
	}

	@Override
	protected void setVisibility(boolean visibility) {
		// The view's visibility is ANDed with the preference, so a disabled preference always
		// hides the flag.
		super.setVisibility(visibility && commentsMarkerEnabled);
	}
}
