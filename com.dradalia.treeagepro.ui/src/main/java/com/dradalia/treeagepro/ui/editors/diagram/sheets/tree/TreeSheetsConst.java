/*
 * Holds the constants the tree sheets share: property keys, column indices for each kind of sheet,
 * and property arrays whose order sets column order for the JFace viewers. A column index constant
 * is meant to line up with the position of its key in the matching property array, so changing one
 * requires changing the other. TreeType identifies each kind of tree sheet.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Arrays;
import java.util.List;

/**
 * Final static variables that are used within all package
 */
public final class TreeSheetsConst {

	/**
	 * Keys used as JFace column property identifiers in the property arrays below.
	 */
	public static final String DESCRIPTION = "description";
	public static final String CALCULATED_VALUE = "calculated";
	public static final String NAME = "name";
	public static final String MEAN = "mean";
	public static final String RANGE = "range";
	public static final String DIST_INDEX = "index";
	public static final String ROOT_DEFINITION = "definition";
	public static final String INITIAL_VALUE = "initialValue";
	public static final String CATEGORIES = "categories";
	public static final String DEBUG = "debug";
	public static final String DIST_RESAMPLE_AT_NODE = "resampleAtNode";
	public static final String SHOW_IN_TREE = "showInTree";
	public static final String SHOW_IN_RANKINGS = "showInRankings";
	public static final String DISTRIBUTION_TYPE = "distType";
	public static final String DISTRIBUTION_SAMPLING_RATE = "distSamplingRate";
	public static final String CATEGORY = "category";


	// sheets constants
	public static final int NAME_COLUMN = 0;
	public static final int DESCRIPTION_COLUMN = 1;
	/**
	 * Index 2 is SHOW_IN_TREE in TRACKERS_PROPERTIES and INITIAL_VALUE in GLOBALS_PROPERTIES, so
	 * one constant serves both sheets.
	 */
	public static final int SHOW_IN_TREE_OR_GLOBAL_TRACKER_INITIAL_VALUE_COLUMN = 2;
	public static final int DEFINITION_OR_SHOW_IN_RANKINGS_COLUMN = 3;
	public static final int VARIABLE_CATEGORIES_OR_INITIAL_VALUE_COLUMN = 4;
	/**
	 * Matches CATEGORIES at index 5 of TRACKERS_PROPERTIES.
	 */
	public static final int TRACKER_CATEGORIES_COLUMN = 5;
	public static final int DEBUG_COLUMN = 5;

	// Distribution section column indices
	public static final int DIST_INDEX_COLUMN = 0;
	/**
	 * Distribution indices follow DISTRIBUTIONS_PROPERTIES order, e.g. index 3 is MEAN and index 8
	 * is DIST_RESAMPLE_AT_NODE.
	 */
	public static final int DIST_NAME_COLUMN = 1;
	public static final int DIST_TYPE_COLUMN = 2;
	public static final int DIST_MEAN_COLUMN = 3;
	public static final int DIST_RANGE_COLUMN = 4;
	public static final int DIST_SAMPLING_RATE_COLUMN = 5;
	public static final int DIST_DESCRIPTION_COLUMN = 6;
	public static final int DIST_CATEGORIES_COLUMN = 7;
	public static final int DIST_RESAMPLE_AT_NODE_COLUMN = 8;
	public static final int DIST_DEBUG_COLUMN = 9;

	// category sheets constants
	public static final int CATEGORY_NAME_COLUMN = 0;
	/**
	 * Index 1 corresponds to NAME in CATEGORY_PROPERTIES.
	 */
	public static final int CATEGORY_VARIABLE_COLUMN = 1;

	// identification of tree element properties
	public static final String[] CATEGORY_PROPERTIES = new String[] { CATEGORIES, NAME };
	public static final String[] VARIABLE_PROPERTIES = new String[] { NAME, DESCRIPTION, CALCULATED_VALUE, SHOW_IN_TREE, ROOT_DEFINITION, CATEGORIES, DEBUG };
	public static final String[] TRACKERS_PROPERTIES = new String[] { NAME, DESCRIPTION, SHOW_IN_TREE, SHOW_IN_RANKINGS, INITIAL_VALUE, CATEGORIES };
	/**
	 * GlobalTrackersSection passes this array to setColumnProperties and builds one cell editor
	 * per entry, so its length sets the editor count.
	 */
	public static final String[] GLOBALS_PROPERTIES = new String[] { NAME, DESCRIPTION, INITIAL_VALUE };
	public static final String[] DISTRIBUTIONS_PROPERTIES = new String[] { DIST_INDEX, NAME, DISTRIBUTION_TYPE, MEAN, RANGE, DISTRIBUTION_SAMPLING_RATE, DESCRIPTION, CATEGORIES, DIST_RESAMPLE_AT_NODE, DEBUG };
	/**
	 * Localised labels for the sampling-rate choices, in a fixed order.
	 */
	public static final String[] DIST_SAMPLING_RATE_TYPES = new String[] {
			Messages.dlg_DistributionsSection_samplingRateEV, Messages.dlg_DistributionsSection_samplingRateStage,
			Messages.dlg_DistributionsSection_samplingRateTrial };

	/**
	 * Arrays.asList returns fixed-size views backed by the arrays above, so indexOf on these lists
	 * gives the same positions as the column constants.
	 */
	public static final List<String> VARIABLES_PROPERTIES_LIST = Arrays.asList(VARIABLE_PROPERTIES);
	public static final List<String> TRACKERS_PROPERTIES_LIST = Arrays.asList(TRACKERS_PROPERTIES);
	public static final List<String> DISTRIBUTION_PROPERTIES_LIST = Arrays.asList(DISTRIBUTIONS_PROPERTIES);

	// identification of category properties
	public static final String[] CATEGORY_COLUMN_LABELS = new String[] { Messages.dlg_VariablesTreeSection_category, Messages.dlg_VariablesTreeSection_name };

	/**
	 * Represent types of trees
	 */
	public enum TreeType {
		/**
		 * Identifies which kind of element tree a section shows; GlobalTrackersSection returns
		 * GLOBAL_TRACKERS_TREE.
		 */
		VARIABLES_TREE,
		TRACKERS_TREE,
		DISTRIBUTIONS_TREE,
		TABLES_TREE,
		CLONES_TREE,
		GLOBAL_TRACKERS_TREE,
		PART_SA
	}

	/**
	 * The private constructor stops instantiation, since the class only holds constants.
	 */
	private TreeSheetsConst(){}

}
