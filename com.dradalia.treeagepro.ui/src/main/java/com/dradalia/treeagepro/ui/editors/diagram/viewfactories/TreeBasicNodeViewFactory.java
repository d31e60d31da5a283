/*
 * Applies the appearance preferences to a notation view: the line colour goes to its line style,
 * and the default font and font colour go to its font style. The static helper is called by the
 * view factories in this package, so they all share one cache of parsed font data for the whole
 * process. A null store leaves the view unchanged, and each style is skipped when the view has
 * none.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import java.util.HashMap;

import org.eclipse.gmf.runtime.diagram.ui.view.factories.BasicNodeViewFactory;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.LineStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

public class TreeBasicNodeViewFactory extends BasicNodeViewFactory {

	public static class FontDataLibrary {
		
		// caches font data by the preference string it was parsed from
		private static final HashMap<String, FontData> fontDataLibrary = new HashMap<String, FontData>();
		
		public static void initializeFromPreferences(IPreferenceStore store, View view) {
			if (store == null)
				return;

			LineStyle lineStyle = (LineStyle) view.getStyle(NotationPackage.eINSTANCE.getLineStyle());
			if (lineStyle != null) {
				int color = FigureUtilities.RGBToInteger(PreferenceConverter.getColor(store, "Appearance.lineColor")); //$NON-NLS-1$
				lineStyle.setLineColor(color);
			}
			
			FontStyle fontStyle = (FontStyle) view.getStyle(NotationPackage.eINSTANCE.getFontStyle());
			if (fontStyle != null) {
				String fontName = store.getString("Appearance.defaultFont"); //$NON-NLS-1$
				// Only the font is cached, and the two colours are read from the store on every
				// call. A font preference string seen before reuses its earlier FontData without
				// being parsed again.
				FontData fontData = fontDataLibrary.get(fontName);
				if (fontData == null) {
					fontData = PreferenceConverter.getFontData(store, "Appearance.defaultFont"); //$NON-NLS-1$
					fontDataLibrary.put(fontName, fontData);
				}
				fontStyle.setFontName(fontData.getName());
				fontStyle.setFontHeight(fontData.getHeight());
				// Each style bit is masked on its own, so a style of SWT.BOLD | SWT.ITALIC sets
				// both flags and SWT.NORMAL (0) clears both.
				fontStyle.setBold(( fontData.getStyle() & SWT.BOLD ) != 0);
				fontStyle.setItalic(( fontData.getStyle() & SWT.ITALIC ) != 0);
				
				int fontColor = FigureUtilities.RGBToInteger(PreferenceConverter.getColor(store, "Appearance.fontColor")); //$NON-NLS-1$
				fontStyle.setFontColor(fontColor);
			} 
		}
	}
	
	protected void initializeFromPreferences(View view) {
		FontDataLibrary.initializeFromPreferences((IPreferenceStore) getPreferencesHint().getPreferenceStore(), view);
	}
}
