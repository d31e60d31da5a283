package com.dradalia.treeagepro.util;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

/**
 * <br>
 * This class is a convenience management of the various plug-in
 * resources supplied to views, dialogs, and editors.  Its only
 * functionality above and beyond that of the plug-in resource registry
 * is that it allows you to request a parse-highlight color from the registry
 * in the case you do not yet have an RGB object on hand.
 */
public final class DradaLiaResourceRegistry {
	public static final String OPTIMAL_CONNECTION_COLOR = "opt_conn_color";
	public static final String CLONE_CONNECTION_COLOR = "clone_conn_color";
	public static final String EXCLUDED_STRATEGY_COLOR = "excluded_conn_color";
	public static final String NON_OPTIMAL_COLOR = "nonopt_conn_color";
	public static final String MATCHING_PARENTHESES_COLOR = "match_parenthesis_color";
	
	/**
	 * Only getColor and the single-argument getFont check this flag; getColorByRGB and the
	 * four-argument getFont use the JFace registries directly.
	 */
	private static boolean initialized = false;
	
	/**
	 * Registers the colors used by this registry and loads the font registry.
	 */
	public static void initialize() {
		ColorRegistry reg = JFaceResources.getColorRegistry();
		// ColorRegistry.put replaces any value already under a key, so calling initialize again
		// re-registers the same RGBs.
		reg.put(OPTIMAL_CONNECTION_COLOR, new RGB(192, 192, 192));
		reg.put(CLONE_CONNECTION_COLOR, new RGB(15, 196, 29));
		reg.put(EXCLUDED_STRATEGY_COLOR, new RGB(128, 128, 128));
		reg.put(NON_OPTIMAL_COLOR, new RGB(196, 15, 29));
		reg.put(MATCHING_PARENTHESES_COLOR, new RGB(153, 204, 255));
		
		// The return value is discarded; the call only makes JFace create its font registry.
		JFaceResources.getFontRegistry();
		initialized = true;
	}
	
	/**
	 * Gets a color from the PlugIn's resource registry.  If the registry has not been
	 * initialized, its initialization routine will be called.  If the color is null,
	 * it is likely that the constant ID was not registered.
	 * 
	 * @param colorName The ID of the color to get.
	 * @return The constant hue value, or null if it cannot be found.
	 */
	public static Color getColor(String colorName) {
		if (!initialized) {
			initialize();
		}
		return JFaceResources.getColorRegistry().get(colorName);
	}
	
	/**
	 * Gets a font from the PlugIn's resource registry.  If the registry has not been
	 * initialized, its initialization routine will be called.  If the font is null,
	 * it is likely that the constant font ID was not registered.
	 * 
	 * @param fontName The ID of the font to get.
	 * @return The font, or null if it cannot be found.
	 */
	public static Font getFont(String fontName) {
		if (!initialized) {
			initialize();
		}
		return JFaceResources.getFont(fontName);
	}
	
	/**
	 * Get a color from having its RGB value on hand.  The color is registered
	 * under the RGB's string form if it is not yet present.
	 * 
	 * @param rgb The RGB value of the color.
	 * @return The registered color.
	 */
	public static Color getColorByRGB(RGB rgb) {
		// SWT's RGB.toString is the key, so equal RGBs share one entry; RGB(153, 204, 255) is
		// stored under "RGB {153, 204, 255}".
		String colorName = rgb.toString();
		ColorRegistry reg = JFaceResources.getColorRegistry();
		if(!reg.hasValueFor(colorName)) {
			reg.put(colorName, rgb);
		}
		return reg.get(colorName);
	}
	
	/**
	 * Gets a font.  If a font requested has not been previously sought, it is
	 * added to the registry.  Note that all params of the font must be
	 * considered from this point.
	 * 
	 * @param device Device on which the font should be created.
	 * @param fontName Name of the typeface.
	 * @param height The typeface height.
	 * @param style Style of the font.
	 * @return The resultant font.
	 */
	public static Font getFont(Device device, String fontName, int height, int style) {
		// The key joins name, height and style, e.g. "Courier", 10, 1 gives "Courier,10,1"; a
		// different device does not change the key.
		String fontId = fontName + "," + height + "," +style;
		if (!JFaceResources.getFontRegistry().hasValueFor(fontId)) {
			// The registry keeps only the FontData; the Font returned below is one the registry
			// creates from it, not f.
			Font f = new Font(device, fontName, height, style);
			JFaceResources.getFontRegistry().put(fontId, f.getFontData());
			f.dispose();
		}
		return JFaceResources.getFontRegistry().get(fontId);
	}
}
