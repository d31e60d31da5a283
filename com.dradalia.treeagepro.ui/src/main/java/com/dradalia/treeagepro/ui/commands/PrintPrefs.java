/*
 * Constants shared by the print settings: two integer codes choosing whether a tree prints as a
 * diagram or as a text tree, and string keys naming text mode, scale, orientation and fit
 * settings.
 */
package com.dradalia.treeagepro.ui.commands;

/**
 * Print settings constants
 */
public class PrintPrefs {

	public static final int TREE_VIEW_DIAGRAM = 0;

	public static final int TREE_VIEW_TEXT_TREE = 1;

	public static final String TEXT_MODE = "text_mode";

	public static final String SCALE_FACTOR = "scale_factor";

	public static final String PAGE_ORIENTATION = "page_orientation";

	public static final String FIT_HEIGHT = "fit_height";

	public static final String FIT_WIDTH = "fit_width";

	public static final String FIT_SCALE = "fit_scale";
}
