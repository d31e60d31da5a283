// Stand-in for GMF's diagram IPreferenceConstants: the preference keys of diagrams
package org.eclipse.gmf.runtime.diagram.ui.preferences;

public interface IPreferenceConstants {
	String PREF_SHOW_CONNECTION_HANDLES = "Global.showConnectionHandles";
	String PREF_SHOW_POPUP_BARS = "Global.showPopupBars";
	String PREF_ENABLE_ANIMATED_LAYOUT = "Global.enableAnimatedLayout";
	String PREF_ENABLE_ANIMATED_ZOOM = "Global.enableAnimatedZoom";
	String PREF_ENABLE_ANTIALIAS = "Global.enableAntiAlias";
	String PREF_SHOW_STATUS_LINE = "Global.showStatusLine";
	String PREF_DEFAULT_FONT = "Appearance.defaultFont";
	String PREF_FONT_COLOR = "Appearance.fontColor";
	String PREF_FILL_COLOR = "Appearance.fillColor";
	String PREF_LINE_COLOR = "Appearance.lineColor";
	String PREF_NOTE_FILL_COLOR = "Appearance.noteFillColor";
	String PREF_NOTE_LINE_COLOR = "Appearance.noteLineColor";
	String PREF_LINE_STYLE = "Connectors.lineStyle";
	String PREF_SHOW_RULERS = "rulergrid.showrulers";
	String PREF_SHOW_GRID = "rulergrid.showgrid";
	String PREF_SNAP_TO_GRID = "rulergrid.snaptogrid";
	String PREF_SNAP_TO_GEOMETRY = "rulergrid.snaptogeometry";
	String PREF_GRID_SPACING = "rulergrid.gridspacing";
	String PREF_RULER_UNITS = "rulergrid.rulerunits";
	String PREF_PRINT_LANDSCAPE = "print.useLandscape";
}
