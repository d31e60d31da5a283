// Stand-in for GMF's PageInfoHelper: page size and margins of diagram printing, read from a preference store (inches) and given in
// logical units of a map mode
package org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup;

import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public final class PageInfoHelper {
	public static final String PAGE_WIDTH = "print.page.width";
	public static final String PAGE_HEIGHT = "print.page.height";
	public static final String MARGIN_TOP = "print.margin.top";
	public static final String MARGIN_LEFT = "print.margin.left";
	public static final String MARGIN_BOTTOM = "print.margin.bottom";
	public static final String MARGIN_RIGHT = "print.margin.right";
	public static final String LANDSCAPE = "print.useLandscape";

	private static final double DEFAULT_MARGIN = 0.5;

	/** Page margins in logical units. */
	public static class PageMargins {
		public int left;
		public int right;
		public int top;
		public int bottom;

		@Override
		public String toString() {
			return "PageMargins(" + left + ", " + top + ", " + right + ", " + bottom + ")";
		}
	}

	private PageInfoHelper() {
	}

	/** Display pixels per inch. */
	private static int dpi() {
		Display d = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return d == null ? 96 : d.getDPI().x;
	}

	private static double get(IPreferenceStore store, String key, double fallback) {
		double v = store == null ? 0 : store.getDouble(key);
		return v > 0 ? v : fallback;
	}

	public static Point getPageSize(IPreferenceStore store, IMapMode mapMode) {
		return getPageSize(store, false, mapMode);
	}

	/** The page size as stored (the printer code stores it turned for landscape); from the defaults of the store when asked. */
	public static Point getPageSize(IPreferenceStore store, boolean fromDefaults, IMapMode mapMode) {
		double w = fromDefaults && store != null ? store.getDefaultDouble(PAGE_WIDTH) : get(store, PAGE_WIDTH, PageSetupPageType.LETTER.getWidth());
		double h = fromDefaults && store != null ? store.getDefaultDouble(PAGE_HEIGHT) : get(store, PAGE_HEIGHT, PageSetupPageType.LETTER.getHeight());
		if (w <= 0) {
			w = PageSetupPageType.LETTER.getWidth();
		}
		if (h <= 0) {
			h = PageSetupPageType.LETTER.getHeight();
		}
		int dpi = dpi();
		return new Point(mapMode.DPtoLP((int) Math.round(w * dpi)), mapMode.DPtoLP((int) Math.round(h * dpi)));
	}

	public static PageMargins getPageMargins(IPreferenceStore store, IMapMode mapMode) {
		int dpi = dpi();
		PageMargins m = new PageMargins();
		m.top = mapMode.DPtoLP((int) Math.round(get(store, MARGIN_TOP, DEFAULT_MARGIN) * dpi));
		m.left = mapMode.DPtoLP((int) Math.round(get(store, MARGIN_LEFT, DEFAULT_MARGIN) * dpi));
		m.bottom = mapMode.DPtoLP((int) Math.round(get(store, MARGIN_BOTTOM, DEFAULT_MARGIN) * dpi));
		m.right = mapMode.DPtoLP((int) Math.round(get(store, MARGIN_RIGHT, DEFAULT_MARGIN) * dpi));
		return m;
	}

	/** Paper sizes in inches by page type. */
	public static Map<PageSetupPageType, Point2D.Double> getPaperSizesMap() {
		Map<PageSetupPageType, Point2D.Double> map = new LinkedHashMap<>();
		for (PageSetupPageType t : PageSetupPageType.VALUES) {
			map.put(t, new Point2D.Double(t.getWidth(), t.getHeight()));
		}
		return map;
	}
}
