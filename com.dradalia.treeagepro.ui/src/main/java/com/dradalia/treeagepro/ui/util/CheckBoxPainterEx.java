/*
 * Paints NatTable checkbox cells with two icons loaded through the core UI plugin's Activator
 * instead of the painter's own images. Both getImage overloads choose between the same pair, so
 * only the checked state decides the picture.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.core.ui.Activator;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.swt.graphics.Image;

public final class CheckBoxPainterEx extends CheckBoxPainter {
	

	public CheckBoxPainterEx(boolean clickable) {
		super(clickable);
	}
	
	/**
	 * Both images are fetched once per painter, when the instance fields initialize after
	 * super(clickable) returns.
	 */
	private final Image checkedImg = Activator.getPlugin().getImage("icons/checked.png");
	
	private final Image uncheckedImg = Activator.getPlugin().getImage("icons/unchecked.png");
	
	@Override
	public Image getImage(boolean checked) {
		return checked ? checkedImg : uncheckedImg;
	}

	@Override
	protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
		final boolean checked = isChecked(cell, configRegistry);
		return checked ? checkedImg : uncheckedImg;
	}

}
