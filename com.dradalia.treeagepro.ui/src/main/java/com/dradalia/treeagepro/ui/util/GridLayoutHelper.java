package com.dradalia.treeagepro.ui.util;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Chained setters for the GridLayout of a composite: onGridLayout(c).numColumns(2).marginWidth(0).
 * Each setter changes the layout in place, so no apply step is needed.
 */
public final class GridLayoutHelper {
	private final GridLayout layout;

	private GridLayoutHelper(GridLayout layout) {
		this.layout = layout;
	}

	/**
	 * Works on the composite's GridLayout; a composite without one gets a new GridLayout first.
	 */
	public static GridLayoutHelper onGridLayout(Composite composite) {
		Layout current = composite.getLayout();
		if (current instanceof GridLayout gridLayout) {
			return new GridLayoutHelper(gridLayout);
		}
		return applyGridLayout(composite);
	}

	/**
	 * Gives the composite a new default GridLayout, replacing any layout it had.
	 */
	public static GridLayoutHelper applyGridLayout(Composite composite) {
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		return new GridLayoutHelper(gridLayout);
	}

	public GridLayoutHelper numColumns(int numColumns) {
		layout.numColumns = numColumns;
		return this;
	}

	public GridLayoutHelper columnsEqualWidth(boolean equalWidth) {
		layout.makeColumnsEqualWidth = equalWidth;
		return this;
	}

	public GridLayoutHelper horizontalSpacing(int spacing) {
		layout.horizontalSpacing = spacing;
		return this;
	}

	public GridLayoutHelper verticalSpacing(int spacing) {
		layout.verticalSpacing = spacing;
		return this;
	}

	public GridLayoutHelper marginWidth(int margin) {
		layout.marginWidth = margin;
		return this;
	}

	public GridLayoutHelper marginHeight(int margin) {
		layout.marginHeight = margin;
		return this;
	}

	public GridLayoutHelper marginLeft(int margin) {
		layout.marginLeft = margin;
		return this;
	}

	public GridLayoutHelper marginRight(int margin) {
		layout.marginRight = margin;
		return this;
	}

	public GridLayoutHelper marginTop(int margin) {
		layout.marginTop = margin;
		return this;
	}

	public GridLayoutHelper marginBottom(int margin) {
		layout.marginBottom = margin;
		return this;
	}
}
