/*
 * Implements the standby content contract with no behavior: each callback is empty, so the part
 * adds no widgets and keeps no state.
 */
package com.dradalia.treeagepro.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.config.IStandbyContentPart;

/**
 * Empty standby content part for the intro page.
 */
@SuppressWarnings("restriction")
public class IntroStandby implements IStandbyContentPart {
	@Override
	public void createPartControl(Composite composite, FormToolkit toolkit) {}

	@Override
	public void dispose() {}

	@Override
	public Control getControl() {
		// Returns null because createPartControl creates no control.
		return null;
	}

	@Override
	public void init(IIntroPart part, IMemento memento) throws PartInitException {}

	@Override
	public void saveState(IMemento memento) {}

	@Override
	public void setFocus() {}

	@Override
	public void setInput(Object input) {}
}
