/*
 * Subclasses the SWT custom tab folder so callers can change the selected tab and choose whether
 * listeners receive a Selection event for the change.
 */
package com.dradalia.treeagepro.ui.editors.multipage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class TabFolder extends CTabFolder {

	public TabFolder(Composite parent, int style)
	{
		super(parent, style);
	}

	public void setSelection(int index, boolean notify)
	{
		int oldIndex = getSelectionIndex();
		super.setSelection(index);
		// No event is sent if the selection ends up unchanged, for example when re-selecting the
		// current tab, or if no tab is selected.
		if (notify && getSelectionIndex() != oldIndex && getSelectionIndex() != -1)
		{
			Event event = new Event();
			event.item = getItem(getSelectionIndex());
			notifyListeners(SWT.Selection, event);
		}
	}
}
