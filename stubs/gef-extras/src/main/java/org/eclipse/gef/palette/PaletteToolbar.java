/*
 * Stand-in for GEF's PaletteToolbar (GEF 3.4 and later; the served GEF is 3.2.100): a palette
 * container whose tool entries the palette shows together in one row. The 3.2 palette viewer
 * shows it as the group it extends.
 */
package org.eclipse.gef.palette;

/**
 * A palette container for a row of tools.
 */
public class PaletteToolbar extends PaletteGroup {

	public PaletteToolbar(String label) {
		super(label);
	}
}
