package com.dradalia.treeagepro.ui.saveimage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Sub classes {@link ScaledGraphics} just the ensure the font height is also scaled with the
 * scaling factor. This can be used for creating a scaled image graphics that takes mapping modes
 * into account.
 */
public class MapModeScaledGraphics extends ScaledGraphics {
	private final float mapModeScale;
	private final Map<FontData, Font> scaledFonts = new HashMap<FontData, Font>();

	/** Creates a new scaled graphics instance. */
	public MapModeScaledGraphics(final Graphics g, final float mapModeScale) {
		super(g);
		this.mapModeScale = mapModeScale;
	}

	@Override
	public void setFont(final Font font) {
		// Only the first FontData is scaled, and the height is truncated, e.g. 9 at scale 1.5
		// gives 13.
		final FontData fontData = font.getFontData()[0];
		fontData.setHeight((int) (fontData.getHeight() * mapModeScale));
		// Display.getCurrent() needs the UI thread. Each scaled Font is cached and disposed with
		// this graphics.
		Font scaledFont = scaledFonts.get(fontData);
		if (scaledFont == null) {
			scaledFont = new Font(Display.getCurrent(), fontData);
			scaledFonts.put(fontData, scaledFont);
		}
		super.setFont(scaledFont);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (final Font scaledFont : scaledFonts.values()) {
			scaledFont.dispose();
		}
		scaledFonts.clear();
	}
}
