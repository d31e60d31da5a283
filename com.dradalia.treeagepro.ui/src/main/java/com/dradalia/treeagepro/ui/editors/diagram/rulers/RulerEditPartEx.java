/*
 * Supplies the ruler edit part, which offers no interaction: it installs no policies, cannot be
 * selected and provides no drag tracker.
 */
package com.dradalia.treeagepro.ui.editors.diagram.rulers;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.internal.ui.rulers.RulerEditPart;

public class RulerEditPartEx extends RulerEditPart{

	public RulerEditPartEx(Object model) {
		super(model);
	}

	/**
	 * Left empty so that the ruler handles no requests at all.
	 */
	protected void createEditPolicies() {
	}
	
	public boolean isSelectable()
	  {
	    return false;
	  }

	public DragTracker getDragTracker(Request req)
	  {
	    return null;
	  }
	
	public void setSelected(int value)
	  {
	    // isSelectable always returns false here, so selection and focus changes are never passed
	    // on to the superclass.
	    if (isSelectable())
	      super.setSelected(value);
	  }

	  public void setFocus(boolean focus)
	  {
	    if (isSelectable())
	      super.setFocus(focus);
	  }

}
