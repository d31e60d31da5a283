package com.dradalia.treeagepro.preferences;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Preference keys, values and their defaults.
 */
public final class PrefConst {

    /**
     * This is assigned once in the static initialiser. The set itself stays mutable and is shared
     * by every caller of getDefaults.
     */
    private static final TreePreferencesSet DEFAULT_VALUES;

    public static final String ENABLED_PAYOFF_PREFIX = "M2EP_";
    
    /**
     * The product type property.
     */
    public static final String PRODUCT_TYPE = "com.dradalia.product.type";
    
    //declaring of all key's
    public static final String FONT_PATTERN = "{0},{1},{2},{3,number,#}";
    public static final String DELIMITER = ",";
    public static final char LEFT_BRACKET = '[';
    public static final char RIGHT_BRACKET = ']';
    public static final String VARIABLE_ATTRIBUTE_TORNADO = "tornado";
    public static final String UI_PLUGIN_ID = "com.dradalia.treeagepro.ui";

    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String STRING_SUBSTITUTION = "stringSubstitution";
    public static final String CALCULATION_METHOD = "calcType";

    public enum VarsMarkInfoDisplay {
        vHide,
        vShow,
        vHidePayoffsToo
    }

    public enum UtilityFunction {
        vConstantRisk,
        vNonConstantRisk
    }

    public enum TrackerModificationOrder {
        REVERSE_ALPHA_DEFAULT,
        FORWARD_ALPHA,
        PRIORITY_ASCENDING,
        PRIORITY_DESCENDING,
        MODEL_SIMPLE_ORDER
    }
    
    /**
     * Periods are expressions giving a fraction of a year. WEEKLY, 7/365.25, is about 0.0192, and
     * HOURLY, 1/(365.25*24), is 1/8766.
     */
    public enum TimeUnit {

        ANNUAL("Annual", "1"),
        QUARTERLY("Quarterly", "1/4"),
        MONTHLY("Monthly", "1/12"),
        WEEKLY("Weekly", "7/365.25"),
        DAILY("Daily", "1/365.25"),
        HOURLY("Hourly", "1/(365.25*24)"),
        CUSTOM("Custom", "");

        private final String name;
        private final String period;

        TimeUnit(String name, String period) {
            this.name = name;
            this.period = period;
        }

        public String getName() {
            return name;
        }

        public String getPeriod() {
            return period;
        }

        /**
         * The match on the display name is exact and case-sensitive, and an unknown or null name
         * gives null.
         */
        public static TimeUnit getTimeUnitByName(String unitName) {
            for (TimeUnit unit : TimeUnit.values()) {
                if (unit.name.equals(unitName)) {
                    return unit;
                }
            }
            return null;
        }

        /**
         * The match on the period text is exact. "1/12" gives MONTHLY, but "1/12.0" or " 1/12"
         * gives CUSTOM. Unknown, null and empty text all give CUSTOM, whose period is "".
         */
        public static TimeUnit getTimeUnitByPeriod(String periodText) {
            for (TimeUnit unit : TimeUnit.values()) {
                if (unit.period.equals(periodText)) {
                    return unit;
                }
            }
            return CUSTOM;
        }

    }    

    public enum TextDelimiterSeparatorDefault {
        DELIMITER_TAB,
        DELIMITER_COMMA,
        DELIMITER_SEMICOLON,
        DELIMITER_CUSTOM
    }
    
    public enum TextAlignHorizontal {
        left,
        center,
        right
    }

    public enum TermNodeSymbol {
        vTriangles,
        vDiamonds,
        vLines
    }

    public enum RollbackCalculates {
        rbc_evs,
        rbc_probs,
        rbc_payoffs,
        rbc_maximin
    }

    public enum ReportType {
        rt_cost,
        rt_eff,
        rt_costeff,
        rt_ev
    }

    public enum OptType {
        opt_low,
        opt_high
    }

    public enum MonteOutputTypes {
        EV("EV"),
        EXTRAPAY("Attr."),
        TRACKER("Tracker"),
        DIST("Dist."),
        INCR("Incr.");

        private final String title;

        MonteOutputTypes(String title){
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public enum MarkVars {
        mv_none,
        mv_stripe,
        mv_full
    }

    public enum LineStyle {
        vSolid,
        vDashed,
        vDotted,
        vNone
    }

    /**
     * ALL_NODES is stored as "true" and CHANCE_NODES_BRANCHES as "false", so a value written as a
     * boolean still maps to one of these.
     */
    public enum DisplayPathProbabilitiesAt {

        ALL_NODES("true"),
        NO_NODES("noNodes"),
        CHANCE_NODES_BRANCHES("false"),
        TERMINAL_NODES("terminalNodes");

        private final String prop;

        DisplayPathProbabilitiesAt(String prop) {
            this.prop = prop;
        }

        public String getProp() {
            return prop;
        }

        /**
         * Any other value, including null, gives CHANCE_NODES_BRANCHES.
         */
        public static DisplayPathProbabilitiesAt getByProp(final String propValue) {
            return Arrays.stream(DisplayPathProbabilitiesAt.values()).filter(at -> at.prop.equals(propValue)).findFirst().orElse(CHANCE_NODES_BRANCHES);
        }
    }

    public enum ColumnType {
        columnCalc_ev,
        columnCalc_pathProb,
        columnCalc_scenario,
        columnCalc_cost,
        columnCalc_eff,
        columnCalc_incrementalEV,
        columnCalc_incrementalCost,
        columnCalc_incrementalEff,
        columnCalc_custom
    }

    public enum ColumnNF {
        columnNumericFormat_EV,
        columnNumericFormat_Prob,
        columnNumericFormat_Cost,
        columnNumericFormat_Eff,
        columnNumericFormat_Custom,
        columnNumericFormat_None,
        columnNumericFormat_Integer
    }

    public enum ColumnAlgorithm {
        WEIGHTED,
        AT_NODE
    }

    public enum CalcTypeCE {
        nmb,
        nhb;

        /**
         * The match is case-sensitive, and any unmatched or null name gives nmb.
         */
        public static CalcTypeCE getByName(String ceName) {
            for (CalcTypeCE ce : values()) {
                if (ce.name().equals(ceName)) {
                    return ce;
                }
            }
            return nmb;    //default value
        }

    }
    public enum CalcType {
        ct_simple(0, "Simple"),
        ct_costEff(1, "Cost-Effectiveness"),
        ct_benCost(2, "Benefit-Cost"),
        ct_multiAttr(3, "Multi-Attribute");

        private final int value;
        private final String title;

        /**
         * Unlike CalcTypeCE.getByName, this match ignores case, and it returns null when nothing
         * matches.
         */
        public static CalcType getByName(final String typeName) {
            for (CalcType type : values()) {
                if (type.name().equalsIgnoreCase(typeName)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Any value outside 0..3 gives null.
         */
        public static CalcType getByValue(int value) {
            for (CalcType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        CalcType(int value, String title) {
            this.value = value;
            this.title = title;
        }

        public int getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }
    }

    public enum CEType {
        NOT_CETYPE("EV"),
        CETYPE_COST("Cost"),
        CETYPE_EFF("Eff"),
        CETYPE_CE("Avg CE"),
        CETYPE_NETBENEFIT("NMB"),
        CETYPE_NETHEALTHBENEFIT("NHB"),
        CETYPE_ICER("ICER"),
        CETYPE_INMB("INMB");

        private final String title;

        CEType(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * This returns the title, not the constant, and gives "" for an unknown or null name.
         */
        public static String getByName(String typeName) {
           return Arrays.stream(values())
                    .filter(type -> type.name().equals(typeName))
                    .map(CEType::getTitle)
                    .findAny()
                    .orElse("");
        }
    }

    public enum Attributes {
        EV("EV", MonteOutputTypes.EV),
        COST("Cost", MonteOutputTypes.EV),
        EFF("Eff", MonteOutputTypes.EV),
        AVERAGE_CE("Avg C/E", MonteOutputTypes.EV, "AvgCE"),
        NMB("NMB", MonteOutputTypes.EV),
        NHB("NHB", MonteOutputTypes.EV),
        ICE("ICER", MonteOutputTypes.INCR),
        INMB("INMB", MonteOutputTypes.INCR),
        ATTRIBUTE("Attr", MonteOutputTypes.EXTRAPAY),
        INCRCOST("Incr Cost", MonteOutputTypes.INCR),
        INCREFF("Incr Eff", MonteOutputTypes.INCR),
        JOINTCE("Joint CE", MonteOutputTypes.INCR),
        TRACKER("Tracker", MonteOutputTypes.TRACKER),
        DIST("Dist", MonteOutputTypes.DIST),
        INCR("Incr", MonteOutputTypes.INCR);
        
        private final String title;
        private final MonteOutputTypes type;
        private final String sqlName;
        
        /**
         * The SQL name defaults to the title, so most SQL names keep the title's spaces, as in
         * "Incr Cost". Only AVERAGE_CE differs, with "AvgCE" against its title "Avg C/E".
         */
        Attributes(String title, MonteOutputTypes type) {
           this(title, type, title);
        }

        Attributes(String title, MonteOutputTypes type, String sqlName){
            this.title = title;
            this.type = type;
            this.sqlName = sqlName;
        }

        public String getTitle() {
            return title;
        }

        public MonteOutputTypes getType() {
            return type;
        }

        public String getSqlName() {
            return sqlName;
        }

        /**
         * The match ignores case, and null or unknown text gives an empty Optional.
         */
        public static Optional<Attributes> getBySqlName(String sqlText) {
        	 for (Attributes attributes : Attributes.values()) {
        		 if (attributes.sqlName.equalsIgnoreCase(sqlText)) {
        			 return Optional.of(attributes);
        		 }
        	}
        	return Optional.empty();
        }

        /**
         * The result comes from this list, not from getType(). JOINTCE has type INCR yet returns
         * false.
         */
        public boolean isIncremental() {
            switch (this) {
                case ICE:
                case INMB:
                case INCRCOST:
                case INCREFF:
                case INCR:
                    return true;
                default:
                    return false;
            }
        }
    }

    public enum ArrowHeadSize {
        vSmall,
        vMedium,
        vLarge
    }

    public enum AddBranchesAt {
        vTop,
        vBottom
    }

    public static class ColumnDefinition {
        private final TreePreferencesSet prefs;
        public Integer ix;
        public String header;
        public ColumnType type;
        public String customCalculation;
        public ColumnAlgorithm algorithm;
        public ColumnNFData nf;
        public boolean font;
        public boolean active;
        private final String typeName;
        private final String nfName;

        /**
         * Every key is a base key followed by suffix, for example TERMINAL_HEADER + suffix, and
         * missing keys read as "". A calculation name that matches no ColumnType (compared
         * ignoring case) leaves columnCalc_ev. A numeric format that matches no ColumnNF (compared
         * with case) leaves columnNumericFormat_EV. ix and active are not set here and stay null
         * and false.
         */
        public ColumnDefinition(String suffix, Integer index, TreePreferencesSet prefs) {
            this.prefs = prefs;
            typeName = get(TERMINAL_CALCULATION + suffix);
            nfName = get(TERMINAL_NUMERIC_FORMAT + suffix);
            this.type = ColumnType.columnCalc_ev;
            this.nf = new ColumnNFData();
            this.nf.columnNF = ColumnNF.columnNumericFormat_EV;
            this.nf.customNF = get(TERMINAL_NUMERIC_FORMAT_CUSTOM + suffix);
            for (ColumnType columnType : ColumnType.values()) {
                if (columnType.name().equalsIgnoreCase(typeName)) {
                    this.type = columnType;
                    break;
                }
            }
            for (ColumnNF columnNF : ColumnNF.values()) {
                if (columnNF.name().equals(nfName)) {
                    this.nf.columnNF = columnNF;
                    break;
                }
            }
            header = get(TERMINAL_HEADER + suffix);
            customCalculation = get(TERMINAL_CUSTOM_CALCULATION + suffix);
            String algorithmName = get(TERMINAL_CUSTOM_CALCULATION_ALGORITHM + suffix);
            // An empty or missing value means WEIGHTED. Any other text must be an exact
            // ColumnAlgorithm name, or valueOf throws IllegalArgumentException.
            algorithm = Strings.isNullOrEmpty(algorithmName) ? ColumnAlgorithm.WEIGHTED : ColumnAlgorithm.valueOf(algorithmName);
            // Only "true", in any letter case, gives true, and a missing key ("") gives false.
            font = Boolean.parseBoolean(get(TERMINAL_USE_CUSTOM_FONT + suffix));
        }

        /**
         * Keys absent from prefs fall back to "".
         */
        protected String get(String key) {
            return TreePreferencesUtils.getPrefOrDefault(prefs, key, "");
        }
    }
    
    /**
     * This returns the shared live set, not a copy. Any change made through it is logged as an
     * error by the adapter added in the static initialiser.
     */
    public static TreePreferencesSet getDefaults(){
        return DEFAULT_VALUES;
    }
    
    /**
     * The lookup ignores case. A key that the preference model rejects throws inside getIgnoreCase
     * and is treated as missing. A missing key falls back to NumericFormatPrefs if it is a
     * numeric-format parameter, and otherwise gives "". So "" means either unset or an empty
     * default.
     */
    public static String getDefault(String key){
    	try {
    		Preference pref = DEFAULT_VALUES.getIgnoreCase(key);
    		if (pref != null) {
    			return pref.getValue();
    		}
    	} catch (Exception ignore) {
    		// string may be not recognized by target ecore model
    	}
    	if(NumericFormatPrefs.isNFParameter(key)) {
    		return NumericFormatPrefs.getDefault(key);
    	}
        return "";
    }

    /**
     * value must not be null because it is stored through toString(). For example, true is stored
     * as "true" and V_MAX_PAYOFFS as "9".
     */
    static void putDefault(String key, Object value){
        TreePreferencesUtils.setPref(DEFAULT_VALUES, key, value.toString());
    }

    private PrefConst() {}

    /**
     * Guava's Joiner throws NullPointerException on a null element. A value that itself contains a
     * comma reads back through readDelimitedList as more than one field.
     */
    public static String writeDelimitedList(String... values){
        return Joiner.on(DELIMITER).join(values);
    }
    
    /**
     * String.split drops trailing empty fields. "Arial,10,," gives two elements, not four, while
     * "a,,b" keeps its empty middle field. text must not be null.
     */
    public static String[] readDelimitedList(String text){
        return text.split(DELIMITER);
    }

    public static final class ColumnNFData{

        public ColumnNF columnNF;
        public String customNF;
    }

    public static final String V_SIMPLE = CalcType.ct_simple.name();
    public static final String V_COST_EFFECTIVENESS = CalcType.ct_costEff.name();
    public static final String V_BENEFIT_COST = CalcType.ct_benCost.name();
    public static final String V_MULTI_ATTRIBUTE = CalcType.ct_multiAttr.name();
    public static final String NET_MONETARY_BENEFIT = CalcTypeCE.nmb.name();
    public static final String NET_HEALTH_BENEFIT = CalcTypeCE.nhb.name();

    public static final String MULTI_ATTRIBUTE_WEIGHT = "attributeWeight";
    public static final String USE_COST_ATTRIBUTE_WEIGHTS = "useAttributesWeights";
    public static final String FILTERED = "filtered";
    public static final String DRAW_COST_Y = "drawGraphCostY";
    public static final String DRAW_COST_X = "drawGraphCostX";
    
    // monte
    public static final String TRACKER_MODIFICATION_EVAL_ORDER = "TrackerModificationEvalOrder";
    public static final String TRACKER_SHOW_IN_RANKINGS = "TrackerShowInRankings";

    public static final String OPTIMAL_PATH = "optType";

    public static final String V_LOW = OptType.opt_low.name();
    public static final String V_HIGH = OptType.opt_high.name();
    public static final String ACTIVE_PAYOFF = "mainPayoff";
    public static final String range_types[] = {"Values", "Adj %", "Adj #"};
    //cost payoffs definition
    public static final String COST_PAYOFF_AT_CE_PAGE = "ceCostPayoff";
    public static final String EFFECTIVENESS_PAYOFF_AT_CE_PAGE = "ceEffPayoff";
    public static final String COST_PAYOFF_AT_BC_PAGE = "bcCostPayoff";
    public static final String BENEFIT_PAYOFF_BC_PAGE = "bcBenPayoff";

    //rollback parameters definition
    public static final String ROLLBACK_CALCULATES = "rollbackCalc";

    public static final String V_EXPECTED_VALUES = RollbackCalculates.rbc_evs.name();
    public static final String VALUE_PATH_PROBABILITIES = RollbackCalculates.rbc_probs.name();
    public static final String VALUE_PAYOFFS_ONLY = RollbackCalculates.rbc_payoffs.name();
    public static final String VALUE_MAXIMIN = RollbackCalculates.rbc_maximin.name();
    public static final String DISPLAY_CALCULATED_PROBABILITIES = "displayCalculatedProbabilities";
    public static final String DISPLAY_EV = "displayEV";
    public static final String CONSTANT_COHORT_SIZE = "constantCohortSize";
    public static final String DISPLAY_PATH_PROBABILITIES = "displayPathProbabilities";
    public static final String ROLLBACK_DISPLAY_FORMULAS = "rollbackDisplayFormulas";
    public static final String FAST_ROLL_BACK = "fastRollBack";

    public static final String MARKOV_STAGES_MAXIMUM = "maxMarkovStages";
    public static final String EMPTY_TREE_NODE_LABEL_TEXT = "emptyTreeNodeLabelText";
    public static final String SWITCH_TO_MARKOV_PERSPECTIVE = "switchToMarkovPerspective";

    public static final String EXCEL_VER = "excelVersion";
    public static final String EXCEL_VALID = "excelValid";
    public static final String HAS_EXCEL_PLUGIN = "hasExcelPlugin";
    public static final String XLSX_SUPPORT = "supportExcel2007Format";
    public static final String USE_XLSX_FOR_LARGE_REPORTS = "useExcel2007formatForLargeReports";
    public static final String USE_EXCEL_FORMAT = "useExcelFormat";

    public static final String HIGHLIGHT_OFF = "highlightOff";
    public static final String TREEDOCPATH = "treeDocPath";

    public static final String DISABLE_ANTIALIASING = "disableAntialiasing";
    public static final String DYNAMIC_COLLAPSE_NODE_THRESHOLD = "dynamicCollapseNodeThresh";
	public static final String HARD_COLLAPSE_NODE_THRESHOLD = "hardCollapseNodeThresh";
	public static final int HARD_COLLAPSE_NODE_THRESHOLD_VALUE = 2000;
    public static final String CREATE_BACKUP_COPY = "createBackupCopy";
    public static final String SAVE_ALL_WINDOWS = "saveAllWindows";
    public static final String BACKUPS_FOLDER = "useFolderForBackups";
    public static final String PROMPT_SAVE_ANALYSIS_OUTPUT = "promptSaveAnalysisOutput";
    public static final String OPEN_SAVED_IMAGES = "openSavedImages";

    public static final String USE_SINGLE_SHEET_PER_STRATEGY = "useSingleSheet";
    public static final String UNROLL_EXPRESSIONS = "unrollExpressions";
    public static final String DO_NOT_SHOW_DIALOG = "doNotShowDialog";


    public static final String OPTIMAL_PATH_MULTI_ATTR = "optimalPathMultiAttribute";
    public static final String OPTIMAL_PATH_BEN_COST = "optimalPathBenCost";
    public static final String OPTIMAL_PATH_COST_EFFECT = "optimalPathCostEff";


    public static final String RISK_FUNCTION = "riskFunction";
    public static final String V_CONSTANT_RISK = UtilityFunction.vConstantRisk.name();
    public static final String V_NON_CONSTANT_RISK = UtilityFunction.vNonConstantRisk.name();

    public static final String USE_RISK_FUNCTION = "useRiskFunction";
    public static final String HAS_CONSTANT_RISK_DEF = "constantRiskDefined";
    public static final String HAS_NON_CONSTANT_RISK_DEF = "nonConstantRiskDefined";

    public static final String CONSTANT_RISK_COEFFICIENT = "constantRiskCoefficient";
    public static final String CERTAINTY_EQUIVALENT = "CertaintyEq";

    public static final String LINEAR_SEGMENTS = "LinearSeg";
    public static final String LINEAR_SEGMENT_POINTS = "LinearSegPoints";

    public static final String SUPPRESS_CLONE_COPY = "supressCloneCopy";


    // tree options /////////////////////////////////////////////////////////
    public static final String ALLOW_VARIABLE_SEARCH = "allowVariableOptimization";

    public static final String EVALUATE_TRACKER_MODIFICATIONS_ONLY_DURING_1ORDER_TRIALS = "evaluateTrackersFirstOrderOnly";

    public static final String ALLOW_PROBABILITIES_NOT_SUM_TO_100 = "allowProbabilitiesNotSumTo1";

    public static final String RANDOMIZE_DISCRETE_INDIVIDUALS = "randomizeDiscreteIndividuals";

    public static final String AUTO_CALCULATE_PROBABILITIES = "autoCalculateProbabilities";

    public static final String ALLOW_TERMINAL_NODE_TO_ACT = "allowTerminalNodeActPayoff";


    public static final String NUMBER_OF_ENABLED_PAYOFFS = "numberOfEnabledPayoffs";



    public static final int DECIMAL_DIGITS_DEFAULT = 9;
    public static final short V_MAX_PAYOFFS = 9;
    public static final String CALCULATE_EXTRA_PAYOFFS = "calculateExtraPayoffs";
    public static final String ALLOW_PAYOFFS_PRIOR_TO_TERMINAL_NODES = "allowPayoffsPriorToTerminalNodes";
    public static final String MARK_NODES_WITH_COMMENTS = "flagNodesWithComments";
    public static final String HIDE_ALL_NODE_TEXTS = "hideAllNodeTexts";

    // options for printing /////////////////////////////////////////////////
    public static final String HIDE_ALL_NOTES = "hideAllNotes";
    public static final String HIDE_PROBABILITIES_ONLY = "hideProbabilities";
    public static final String SHOW_BREAKS = "showBreaks";
    public static final String SHOW_HEADERS = "showHeaders";
    public static final String CENTER_IN_PAGE = "centerInPage";
    public static final String PRINTING_ZOOM_FACTOR = "printingZoomFactor";

    // tree display options /////////////////////////////////////////////////
    public static final String ARROW_HEAD_SIZE = "arrowheadsize";
    public static final String V_SMALL = ArrowHeadSize.vSmall.name();
    public static final String V_MEDIUM = ArrowHeadSize.vMedium.name();
    public static final String V_LARGE = ArrowHeadSize.vLarge.name();

    public static final String ARROW_LINE_STYLE = "linestyle";
    public static final String ANCHOR_ARROW_END = "anchorArrowEnd";
    public static final String V_SOLID = LineStyle.vSolid.name();
    public static final String V_DASHED = LineStyle.vDashed.name();
    public static final String V_DOTTED = LineStyle.vDotted.name();
    public static final String V_NO_LINE = LineStyle.vNone.name();
    public static final String ANNOTATION_BOX_BORDER = "annotationBoxBorder";

    /**
     * type of keyboard navigation
     */
    public static final String V_TOP_BRANCH = "vTopBranch";
    public static final String V_CLOSEST_BRANCH = "vClosestBranch";
    public static final String V_BOTTOM_BRANCH = "vBottomBranch";

    /**
     * default number of branches for a node
     */
    public static final String DEFAULT_BRANCHES_FOR_NODE = "defaultBranchesPerNode";

    /**
     * allows to use two preferences: add above current branch or below it.
     */
    public static final String ADD_BRANCHES_AT = "addBranchesAt";
    public static final String KEYBOARD_NAVIGATION = "keyboardNavigation";
    public static final String V_TOP = AddBranchesAt.vTop.name();
    public static final String V_BOTTOM = AddBranchesAt.vBottom.name();


    public static final String MINIMIZE_EMPTY_SPACE = "minimizeEmptySpace";
    public static final String ALIGN_END_NODES = "alignEndNodes";
    public static final String BRANCH_LINES_AT_90 = "branchesLinesAt";
    public static final String SKELETON_TREE_DISPLAY = "skeletonTreeDisplay";


    public static final String MIN_GENERATION_WIDTH = "minimumGenerationWidth";
    public static final String HORIZONTAL_SPACING = "horizontalGenerationSpacing";


    public static final String HIDE_CLONE_COPY_PREF = "hideSuppressCloneCopies";


    public static final String SHOW_OPTIMAL_PATH_ARROW = "alwaysShowOptimalPath";

    
    // keys for preferences of terminal node attributes
    public static final String DISPLAY_PAYOFFS_NAME = "displayPayoffsName";
    public static final String DISPLAY_ACTIVE_PAYOFFS_BELOW_TERMINAL_NODES = "displayActivePayoffsBelowTerminalNodes";
    public static final String DISPLAY_EXTRA_PAYOFFS = "displayExtraPayoffs";
    public static final String DISPLAY_PAYOFFS_BOXED = "displayPayoffsBoxed";

    /**
     * Node numbering preferences
     */
    public static final String AUTOMATIC_NODE_NUMBERING = "automaticNodeNumbering";
    public static final String NUMBER_ALL_NODES = "numberAllNodes";
    public static final String NUMBERING_TEXT_FORMAT = "numberingTextFormat";

    /**
     * Terminal node symbols
     */
    public static final String SHOW_TERMINAL_NODE_SYMBOLS_AS = "showTerminalNodeSymbolsAs";
    public static final String V_TRIANGLES = TermNodeSymbol.vTriangles.name();
    public static final String V_DIAMONDS = TermNodeSymbol.vDiamonds.name();
    public static final String V_LINES = TermNodeSymbol.vLines.name();

    /**
     * Display definitions at node
     */
    public static final String DISPLAY_DEFINITIONS_AT_NODES = "displayDefinitionsAtNodes";
    public static final String V_HIDE = VarsMarkInfoDisplay.vHide.name();
    public static final String V_SHOW = VarsMarkInfoDisplay.vShow.name();
    public static final String V_HIDE_PAYOFFS_TOO = VarsMarkInfoDisplay.vHidePayoffsToo.name();


    /**
     * use stripe branch lines
     */
    public static final String USE_STRIPED_BRACH_LINES = "useStripedBranchLines";

    /**
     * Definitions preferences
     */
    public static final String EXPAND_NODE = "expandNode";
    public static final String WRAP_DEFINITIONS = "wrapDefinitions";
    public static final String DEFINITION_CHARS_LIMIT = "definitionLineCharsLimit";
    public static final int V_DEFINITION_CHARS_LIMIT_MIN = 3;
    public static final int V_DEFINITION_CHARS_LIMIT_MAX = 2000;

    /**
     * Limit for total amount of chars for all definitions
     */
    public static final String DEFINITIONS_CHARS_LIMIT_TOTAL = "definitionsTotalCharsLimit"; 
    public static final int V_DEFINITIONS_CHARS_LIMIT_TOTAL_MIN = 3;
    public static final int V_DEFINITIONS_CHARS_LIMIT_TOTAL_MAX = 30000;

    public static final int WRAP_BRANCH_WIDTH_DEFAULT = 3;
    public static final String WRAP_BRANCH_WIDTH = "wrapBranchWidth";


    /**
     * Wrap probability
     */
    public static final String WRAP_PROBABILITY = "wrapProbability";


    /**
     * Tree display properties.
     */
    public static final String SHOW_NODE_ID = "showNodeID";
    public static final String SHOW_MARKOV_INFORMATION = "showMarkovInformation";
    public static final String SHOW_TRACKER_INIT_VAL = "showTrackerInitialValue";
    public static final String SHOW_NAMED_DISTRIBUTIONS = "showNamedDistributions";
    public static final String IN_TREE_WINDOW = "categoriesInTreeWindow";
    public static final String SHOW_MARKOV_TYPE = "showMarkovType";
    public static final String MARKOV_DEFAULT_TERMINATION_CONDITION = "markovDefaultTerminationCondition";
    public static final String DES_DEFAULT_TERMINATION_CONDITION = "desDefaultTerminationCondition";
    public static final String DES = "des";


    /**
     * Properties grid preferences.
     */
    public static final String IN_PROPERTIES_GRID = "categoriesInPropertiesGrid";

    public static final String ROLLBACK_SHOW_NMB = "rollbackShowNetBen";

    /**
     * terminal node item props
     */
    public static final String SHOW_TERMINAL_COLUMNS = "showTerminalColumn";
    public static final String SHOW_TERMINAL_COLUMN_NOTE = "showTerminalColNote";
    public static final String TERMINAL_COLUMN_NOTE = "terminalColNote";
    public static final String TERMINAL_HEADER = "header";
    public static final String TERMINAL_CALCULATION = "calculation";
    public static final String TERMINAL_ITEM_NAME = "terminalColumnItemName";
    public static final String TERMINAL_CUSTOM_CALCULATION = "customCalc";
    public static final String TERMINAL_CUSTOM_CALCULATION_ALGORITHM = "customCalcAlgorithm";
    public static final String TERMINAL_COL_ACTIVE = "colActive";
    public static final String TERMINAL_NUMERIC_FORMAT = "numericFormat";
    public static final String TERMINAL_NUMERIC_FORMAT_CUSTOM = "numericFormatCustom";
    public static final String FRACTION_DIGITS_X = "fractionDigitsX";
    public static final String FRACTION_DIGITS_Y = "fractionDigitsY";

    /**
     * decorations/fonts
     */
    public static final String FONTVERSION = "_1_0_0";
    public static final String TERMINAL_FONT_CUSTOM = "fontCustom" + FONTVERSION;
    public static final String FONT_DEFAULT = "fontDefault" + FONTVERSION;
    public static final String CUSTOM_FONT = "custom_font";
    public static final String FONT_NODE = "fontNode" + FONTVERSION;
    public static final String FONT_PROBABILITY = "fontProbability" + FONTVERSION;
    public static final String FONT_EV = "fontEV" + FONTVERSION;
    public static final String FONT_NOTE = "fontNote" + FONTVERSION;
    public static final String FONT_VARIABLE = "fontVariable" + FONTVERSION;
    public static final String FONT_COMMENT = "fontComment" + FONTVERSION;

    /**
     * discounting
     */
    public static final String USE_GLOBAL_DISCOUNTING = "useGlobalDiscounting";
    public static final String GLOBAL_DISCOUNTING_DISCOUNT_RATE = "globalDiscountingDiscountRate";
    public static final String GLOBAL_DISCOUNTING_MARKOV_CYCLE_LENGTH = "globalDiscountingMarkovCycleLength";
    public static final String GLOBAL_DISCOUNTING_DES_TIME_UNIT = "globalDiscountingDESTimeUnit";


    public static final String WCC_ENABLED = "wccEnabled";
    public static final String WCC_ENABLED2 = "wccEnabled2";

    public static final String USE_CUSTOM_PAYOFFS_NAMES = "useCustomPayoffNames";
    public static final String CUSTOM_PAYOFF_NAME = "customPayoffName";

    // ---- ---- ---- ---- ---- ---- ---- ----
    // page setup options: fonts, headers, footers
    public static final String FONT_HEADER = "fontHeader" + FONTVERSION;
    public static final String ALIGN_HEADER = "alignHeader";
    public static final String HEADER_TEXT = "headerText";
    public static final String FONT_FOOTER = "fontFooter" + FONTVERSION;
    public static final String ALIGN_FOOTER = "alignFooter";
    public static final String V_LEFT = TextAlignHorizontal.left.name();
    public static final String V_RIGHT = TextAlignHorizontal.right.name();
    public static final String V_ALIGN_CENTER = "centerAlign";
    public static final String FOOTER_TEXT = "footerText";
    public static final String TERMINAL_COLUMN_ITEM = "terminalColumnItem";
    public static final String TERMINAL_USE_CUSTOM_FONT = "useCustomFont";

    public static final String HIDECOHORT_KEY = "hideCohortReports_enabled";

    // sets type of categorizing of complex properties view
    public static final String VAR_CATEGORY_GROUPDIRECTVARSFIRST = "VarCategoryGroupDirectFirst";
    public static final String VAR_CATEGORY_TITLEPREFIX = "VarCategoryTitlePrefix";
    public static final String VAR_CATEGORY_TITLESUFFIX = "VarCategoryTitleSuffix";
    public static final String VAR_CATEGORY_ENDMARKER = "VarCategoryEndMarker";
    public static final String VAR_SHOW_CALCULATED_VALUE_COLUMN = "VarShowCalculatedValueColumn";
    
    //### Security Options ###
    public static final String TREE_PASSWORD = "TreePassword";
    public static final String TREE_CREATOR = "TreeCreator";
    public static final String TREE_DESCRIPTION = "TreeDescription";
    public static final String TREE_LOCKED = "TreeLocked";
    public static final String TREE_GOTPASSWORDFROMUSER = "TreeGotPasswordFrom";

    public static final String FOR_PAYOFF = "forPayoff";
    public static final String FOR_COST_EFFECTIVENESS = "forCostEffectiveness";
    public static final String FOR_BENEFIT_COST = "forBenefitCost";
    public static final String FOR_MULTI_ATTRIBUTE = "forMultiAttribute";

    public static final String MARKOV_DEFAULT_TERMINATION_CONDITION_EXPRESSION = "_stage = 120";
    public static final String DES_DEFAULT_TERMINATION_CONDITION_EXPRESSION = "_time >= 120";
    public static final String EMPTY_TERMINATION_PARSEABLE_CMT = "Default condition must be modified to correct rule for model.";

    // 	Values for the enumeration TextDelimiterSeparatorDefault
    public static final String V_DELIMITER_TAB = TextDelimiterSeparatorDefault.DELIMITER_TAB.name();
    public static final String V_DELIMITER_COMMA = TextDelimiterSeparatorDefault.DELIMITER_COMMA.name();
    public static final String V_DELIMITER_SEMICOLON = TextDelimiterSeparatorDefault.DELIMITER_SEMICOLON.name();
    public static final String V_DELIMITER_CUSTOM = TextDelimiterSeparatorDefault.DELIMITER_CUSTOM.name();
    public static final String DATA_DELIMITER_SEPARATOR_DEFAULT = "dataDelimiterSeparatorDefault";
    public static final String DATA_DELIMITER_CUSTOM = "dataDelimiterCustom";


		//monte tab
    public static final String MARKOV_MONTE_FAST_TERMINATION = "markovMonteFastTermination";

    /** 
     * Rules of Python execution
     */
    public static final String PYTHON_USE_EXTERNAL        = "useExternalPython";
    public static final String PYTHON_USE_PYTHON3         = "usePython3";
    public static final String PYTHON_DONT_SHOW_DIALOG    = "showPythonQuestion";
    public static final String PYTHON_PATH                = "python.path";
    public static final String PYTHON_DISABLED            = "python.disabled";

    public static final String DOCUMENT_PATH   = "documentPath";

    /**
     * How to store data
     */
    public static final String STORE_RAW_DATA_ON_DISK = "storeRawDataOnDisk";
    public static final String STORAGE_PATH     = "storagePath";

    /**
     * Wizard asking
     */
    public static final String WORKBENCH_ASK_WIZARD = "wbAskWizard";

    public static final String OBJECT_INTERFACE = "ObjectInterface";

    public static final String EXTERNAL_SUBTREE_LINE_STYLE = "ExternalSubtreeLineStyle";

    // keys for Time reports preferences /////////////////////////////
    public static final String TIME_REPORTS_ENABLED = "timeReportsEnabled"; 
    public static final String TIME_REPORT_PAYOFFS = "timeReportPayoffs";
    public static final String TIME_REPORT_DISTRS = "timeReportDistributions";
    public static final String TIME_REPORT_TRACKERS = "timeReportTrackers";
    public static final String TIME_REPORT_SKIP_NODEID = "timeReportSkipNodeID";  

    public static final String RUN_SENSITIVITY_MICROSIMULATION = "runSensitivityMicrosimulation";
    public static final String SKIP_EV_MICROSIMULATION_CHECK = "skipEVMicrosimulationCheck";

    public static final String LAUNCHPAD_BLOCKED_ITEMS = "launchPadBlockedItems";

    public static final String EDIT_ON_WEB = "editOnWeb";

    public static final int WEB_ANALYSES_LIMIT                 =  20;
    public static final int WEB_REPORTS_PER_ANALYSIS_LIMIT     =  15;
    public static final int WEB_MONTE_NUM_TRIALS_LIMIT         =  1000000;

    public static final String NODE_ID = "NodeID";
    public static final String CHARTS_SCALE = "ChartsScale";
    public static final double CHARTS_SCALE_DEFAULT = 1.0;
    public static final String DASHBOARD_CHARTS_SCALE = "DashboardChartsScale";
    public static final double DASHBOARD_CHARTS_SCALE_DEFAULT = 0.9;
    // Scale spinner's range boundaries
    public static final int CHARTS_SCALE_SPINNER_MIN = 25;
    public static final int CHARTS_SCALE_SPINNER_MAX = 400;
    public static final int CHARTS_SCALE_SPINNER_DIGITS = 2;
    public static final int CHARTS_SCALE_SPINNER_INCREMENT = 5;

    /**
     * Number of steps for the survival plot.
     */
    public static final String SURVIVAL_PLOT_STEPS = "SurvivalPlotSteps";
    public static final int SURVIVAL_PLOT_STEPS_DEFAULT = 200;
    public static final int SURVIVAL_PLOT_STEPS_SPINNER_MIN = 2;
    public static final int SURVIVAL_PLOT_STEPS_SPINNER_MAX = 10000;
    public static final int SURVIVAL_PLOT_STEPS_SPINNER_PAGE_INCREMENT = 10;

    public static final String EXTRA_200X_PREFS = "Extra200xPreferences";

    public static final String saveAs507ForSpecialBindings = "-1";

    public static final String prefs_leftDockSize = "-1";
    public static final String prefs_topDockSize = "-1";
    public static final String prefs_rightDockSize = "-1";
    public static final String prefs_bottomDockSize = "-1";

    public static final String prefs_treeExplorerDockIndicator = "-1";
    public static final String prefs_treeExplorerDockOrder = "-1";
    public static final String prefs_treeExplorerWidth = "-1";
    public static final String prefs_treeExplorerHeight = "-1";
    public static final String prefs_treeExplorerFloatingX = "-1";
    public static final String prefs_treeExplorerFloatingY = "-1";
    public static final String prefs_treeExplorerFlags = "-1";
    public static final String prefs_propertyGridDockIndicator = "-1";
    public static final String prefs_propertyGridDockOrder = "-1";
    public static final String prefs_propertyGridWidth = "-1";
    public static final String prefs_propertyGridHeight = "-1";
    public static final String prefs_propertyGridFloatingX = "-1";
    public static final String prefs_propertyGridFloatingY = "-1";
    public static final String prefs_propertyGridFlags = "-1";

    public static final String prefs_nodeNumbers = "-1";
    public static final String prefs_suppressClonesDynamically = "-1";
    public static final String prefs_arrowsAnchorToNodes = "-1";
    public static final String prefs_nfProbsBranchOverride = "-1";
    public static final String prefs_nfProbsBranchSciNot = "-1";
    public static final String prefs_nfProbsBranchSigDigsAuto = "-1";
    public static final String prefs_nfProbsBranchSigDigs = "-1";
    public static final String prefs_nfProbsPathOverride = "-1";
    public static final String prefs_nfProbsPathSciNot = "-1";
    public static final String prefs_nfProbsPathSigDigsAuto = "-1";
    public static final String prefs_nfProbsPathSigDigs = "-1";

    public static final String prefs_debugPaneDockIndicator = "-1";
    public static final String prefs_debugPaneDockOrder = "-1";
    public static final String prefs_debugPaneWidth = "-1";
    public static final String prefs_debugPaneHeight = "-1";
    public static final String prefs_debugPaneFloatingX = "-1";
    public static final String prefs_debugPaneFloatingY = "-1";
    public static final String prefs_debugPaneFlags = "-1";
    public static final String prefs_showErrorsInDebugPane = "-1";
    public static final String prefs_showAbstractsInDebugPane = "-1";
    public static final String prefs_showResultsInDebugPane = "-1";
    public static final String prefs_showParsingInDebugPane = "-1";
    public static final String prefs_highlightNodeDebugged = "-1";
    public static final String backCompatibilityNewFuncs = "-1";

    public static final String prefs_monteSampleSomeSave = "-1";
    public static final String prefs_monteAdvOptsSave = "-1";
    public static final String prefs_mBindWindDockIndicator = "-1";
    public static final String prefs_mBindWindDockOrder = "-1";
    public static final String prefs_mBindWindWidth = "-1";
    public static final String prefs_mBindWindHeight = "-1";
    public static final String prefs_mBindWindFloatingX = "-1";
    public static final String prefs_mBindWindFloatingY = "-1";
    public static final String prefs_mBindWindFlags = "-1";

    public static final String prefs_varWindDockIndicator = "-1";
    public static final String prefs_varWindDockOrder = "-1";
    public static final String prefs_varWindWidth = "-1";
    public static final String prefs_varWindHeight = "-1";
    public static final String prefs_varWindFloatingX = "-1";
    public static final String prefs_varWindFloatingY = "-1";
    public static final String prefs_varWindFlags = "-1";
    public static final String prefs_allowOptimizeVariables = "-1";
    public static final String prefs_monteAdvOptsSizeMemBreak = "MONTE_MEM_BREAK";

    public static final String prefs_debugPaneMaxLines = "-1";

    public static final String prefs_finderPaneDockIndicator = "-1";
    public static final String prefs_finderPaneDockOrder = "-1";
    public static final String prefs_finderPaneWidth = "-1";
    public static final String prefs_finderPaneHeight = "-1";
    public static final String prefs_finderPaneFloatingX = "-1";
    public static final String prefs_finderPaneFloatingY = "-1";
    public static final String prefs_finderPaneFlags = "-1";

    public static final String prefs_nodeOutlinePaneDockIndicator = "-1";
    public static final String prefs_nodeOutlinePaneDockOrder = "-1";
    public static final String prefs_nodeOutlinePaneWidth = "-1";
    public static final String prefs_nodeOutlinePaneHeight = "-1";
    public static final String prefs_nodeOutlinePaneFloatingX = "-1";
    public static final String prefs_nodeOutlinePaneFloatingY = "-1";
    public static final String prefs_nodeOutlinePaneFlags = "-1";
    public static final String prefs_nodeOutlinePaneWrap = "-1";
    public static final String prefs_debugPaneWrap = "-1";

    public static final String VOLATILE_MARKOV_SWITCH_CONFIRM_SKIP = "markov_switch_confirm_skip";

    private static final String PREFERENCES_FOLDER = "preferences";
    private static final String CUSTOM_DEFAULT_PREFERENCES_FILENAME = "customDefaultPreferences.xml";

    public static final String INTRO_SLIDES_SHOWN = "introSlidesShown";

    public static final String PRICE_THRESHOLD_SHOW_CALCULATION_COUNT = "priceThresholdShowCalculationCount";

    public static final class PrefOptions {

        public static final int DECIMAL_PLACES_LIMIT         =   12;
        public static final int NUMBER_OF_BRANCHES_LIMIT     = 1000;

        public static final int MIN_GEN_WIDTH_PERC_UPPER_LIMIT = 200;
        public static final int MIN_GEN_WIDTH_PERC_LOWER_LIMIT = 50;

        public static final int CONSOLE_BUFFER_SIZE_MIN = 1000;
        public static final int CONSOLE_BUFFER_SIZE_MAX = 10000000;

        public static final int MAX_NUMBER_OF_STAGES_LOWER_LIMIT =    1000;
        public static final int MAX_NUMBER_OF_STAGES_UPPER_LIMIT = 100000000;

        private PrefOptions() {
        }
    }

    /**
     * Keys are matched whole and ignoring case. "TerminalColumnItem3" matches, but
     * "terminalColumnItem" and "terminalColumnItem3x" do not. The list is ordered by each
     * preference's value parsed as an int, not by the number in the key. For example, item1="2"
     * and item2="0" put item2 first. A value that is not an integer throws NumberFormatException.
     */
    public static List<Map.Entry<String, Preference>> getTerminalColumnPreferenceItems(TreePreferencesSet set){
        return set.getMapIgnoreCase()
                .entrySet()
                .stream()
                .filter(e -> e.getKey().matches("(?i)" + TERMINAL_COLUMN_ITEM + "\\d+"))
                .sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getValue().getValue())))
                .collect(Collectors.toList());
    }

    /**
     * The result holds one set per enabled payoff, and index 0 is payoff 1. Each set always
     * contains "Payoff i". When custom names are on, it also contains the custom name, so it has a
     * single element when the custom name is missing or equal to the default. Example: with 3
     * payoffs and customPayoffName2 = "Cost", the result is [{Payoff 1}, {Payoff 2, Cost}, {Payoff
     * 3}]. Zero payoffs give an empty list, and a negative count makes the capacity call throw.
     */
    public static List<Set<String>> getPayoffNames(TreePreferencesGetter getter){
        int numberOfEnabledPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(getter);
        List<Set<String>> result = Lists.newArrayListWithCapacity(numberOfEnabledPayoffs);
        boolean useCustomNames = getter.getBoolean(USE_CUSTOM_PAYOFFS_NAMES);
        for (int i = 1; i <= numberOfEnabledPayoffs; i++) {
            Set<String> names = Sets.newHashSet();
            String defaultName = defaultPayoffName(i);
            names.add(defaultName);
            if(useCustomNames){
                names.add(TreePreferencesUtils.getPrefOrDefault(getter, CUSTOM_PAYOFF_NAME + i, defaultName));
            }
            result.add(names);
        }
        return result;
    }

    /**
     * The index is 1-based, so defaultPayoffName(1) is "Payoff 1".
     */
    public static String defaultPayoffName(int payoffIndex){
        return "Payoff " + payoffIndex;
    }

    static {
        // This block comes after every static field, so it runs once they are all set. setDefaults
        // reads non-constant fields such as V_SIMPLE and V_HIGH. If this block moved above them,
        // those fields would still be null and putDefault would fail on null.toString().
        try {
            DEFAULT_VALUES = TreeFactory.eINSTANCE.createTreePreferencesSet();
            // Built-in defaults are written before the custom file is read, so they are present
            // even when the file is absent or cannot be read.
            fillDefaults();
            // Any failure here is swallowed and leaves only the built-in defaults. Examples are a
            // work folder that cannot be obtained, an unparsable file, an empty resource where
            // get(0) throws, or a root that is not a TreePreferencesSet.
            try {
                XMLResourceImpl resource = new XMLResourceImpl();
                File file = getDefaultPreferencesFile();
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        resource.load(fis, Collections.emptyMap());
                        // Only the first root object of the file is used. It is merged with
                        // DEFAULT_VALUES in the same argument order that
                        // saveCustomDefaultPreferences uses.
                        TreePreferencesUtils.mergePreferences((TreePreferencesSet) resource.getContents().get(0), DEFAULT_VALUES);
                    }
                }
            } catch (Exception ignored) {
                // no custom default preferences
            }
            // The adapter is attached only after the built-in fill and the file merge, so those
            // startup writes are not reported. Every later change to DEFAULT_VALUES logs an error
            // with the caller's stack trace. This includes the writes made by
            // resetDefaultPreferences and saveCustomDefaultPreferences.
            DEFAULT_VALUES.eAdapters().add(new AdapterImpl() {
                public void notifyChanged(Notification notification) {
                    Exception e = new Exception();
                    e.fillInStackTrace();
                    LoggingUtil.getLog().error("DEFAULT PREFERENCES CHANGED", e);
                }
            });
            // getDefault() returns null when the workbench plugin is not active, and then the
            // recent-files count is left untouched.
            WorkbenchPlugin wp = WorkbenchPlugin.getDefault();
            if (wp != null) {
                wp.getPreferenceStore().setValue("RECENT_FILES", 10);
            }
        }catch (Error e){
            throw e;
        }
    }
    
    private static void setDefaults() {

        putDefault(CALCULATION_METHOD, V_SIMPLE);
        putDefault(COST_PAYOFF_AT_CE_PAGE, 1);
        putDefault(COST_PAYOFF_AT_BC_PAGE, 2);
        putDefault(BENEFIT_PAYOFF_BC_PAGE, 1);
        putDefault(EFFECTIVENESS_PAYOFF_AT_CE_PAGE, 2);
        putDefault(USE_CUSTOM_PAYOFFS_NAMES,false);

        //tab rollback
        putDefault(ROLLBACK_CALCULATES, RollbackCalculates.rbc_evs.name());
        putDefault(ACTIVE_PAYOFF, 1);
        putDefault(DRAW_COST_Y, DRAW_COST_Y);
        // The weights are stored as the text "1." and "0.", so by default attribute 1 carries the
        // full weight and attribute 2 carries none.
        putDefault(MULTI_ATTRIBUTE_WEIGHT + 1, "1.");
        putDefault(MULTI_ATTRIBUTE_WEIGHT + 2, "0.");

        putDefault(USE_COST_ATTRIBUTE_WEIGHTS, false);
        putDefault(CALCULATE_EXTRA_PAYOFFS, false);
        putDefault(ALLOW_PAYOFFS_PRIOR_TO_TERMINAL_NODES, false);
        // All V_MAX_PAYOFFS (9) payoffs are enabled by default, so getPayoffNames returns 9 name
        // sets unless this is changed.
        putDefault(NUMBER_OF_ENABLED_PAYOFFS, V_MAX_PAYOFFS);

        putDefault(DISPLAY_CALCULATED_PROBABILITIES, true);
        putDefault(DISPLAY_EV, false);
        putDefault(CONSTANT_COHORT_SIZE, "1");
        // This stores the text "true", which getByProp maps back to ALL_NODES.
        putDefault(DISPLAY_PATH_PROBABILITIES, DisplayPathProbabilitiesAt.ALL_NODES.getProp());
        putDefault(FAST_ROLL_BACK, false);

        putDefault(MARKOV_STAGES_MAXIMUM, 1000000);

        //optimal path
        putDefault(OPTIMAL_PATH_MULTI_ATTR, V_HIGH);
        putDefault(OPTIMAL_PATH_BEN_COST, V_HIGH);
        putDefault(OPTIMAL_PATH_COST_EFFECT, V_LOW);
        // This writes optType1 to optType19. optType20 and higher get no entry here.
        for(int i = 1; i < 20; ++i){
            putDefault(OPTIMAL_PATH + i, V_HIGH);
        }

        putDefault(EVALUATE_TRACKER_MODIFICATIONS_ONLY_DURING_1ORDER_TRIALS, true);
        putDefault(TRACKER_MODIFICATION_EVAL_ORDER, TrackerModificationOrder.REVERSE_ALPHA_DEFAULT.name());

        //tab tree
        putDefault(ALLOW_PROBABILITIES_NOT_SUM_TO_100, false);
        putDefault(RANDOMIZE_DISCRETE_INDIVIDUALS, false);
        putDefault(AUTO_CALCULATE_PROBABILITIES, false);
        putDefault(ALLOW_TERMINAL_NODE_TO_ACT, false);

        putDefault(MARKOV_DEFAULT_TERMINATION_CONDITION, MARKOV_DEFAULT_TERMINATION_CONDITION_EXPRESSION);
        putDefault(DES_DEFAULT_TERMINATION_CONDITION, DES_DEFAULT_TERMINATION_CONDITION_EXPRESSION);

        putDefault(WCC_ENABLED, false);

        putDefault(LINEAR_SEGMENTS, "");
        putDefault(LINEAR_SEGMENT_POINTS, "");
        putDefault(CERTAINTY_EQUIVALENT, "");
        putDefault(CONSTANT_RISK_COEFFICIENT, "0");
        putDefault(RISK_FUNCTION, V_CONSTANT_RISK);
        putDefault(USE_RISK_FUNCTION, false);
        putDefault(HAS_CONSTANT_RISK_DEF, false);
        putDefault(HAS_NON_CONSTANT_RISK_DEF, false);


        putDefault(ROLLBACK_SHOW_NMB, false);

        putDefault(SUPPRESS_CLONE_COPY, true);
        putDefault(ALLOW_VARIABLE_SEARCH, true);

        // This is true only for the BUSINESS product. The same check sets AUTOMATIC_NODE_NUMBERING
        // and ALIGN_END_NODES, and the product type is read whenever fillDefaults runs.
        putDefault(WRAP_PROBABILITY, ProductType.get() == ProductType.BUSINESS);
        // This equals WRAP_BRANCH_WIDTH_DEFAULT, but the two are separate literals, so change them
        // together.
        putDefault(WRAP_BRANCH_WIDTH, 3);
        putDefault(SHOW_MARKOV_INFORMATION, true);
        putDefault(SHOW_MARKOV_TYPE, 0);
        putDefault(SHOW_NAMED_DISTRIBUTIONS, true);
        putDefault(SHOW_TRACKER_INIT_VAL, true);
        putDefault(USE_STRIPED_BRACH_LINES, false);
        putDefault(DISPLAY_DEFINITIONS_AT_NODES, V_SHOW);
        putDefault(SHOW_MARKOV_INFORMATION, true);
        putDefault(SHOW_NAMED_DISTRIBUTIONS, false);
        putDefault(USE_STRIPED_BRACH_LINES, false);
        putDefault(MINIMIZE_EMPTY_SPACE, false);
        putDefault(EXPAND_NODE, false);

        // Platform is consulted only when OSGi is running, so standalone EMF gets no font defaults
        // at all. Each font value has four comma-joined fields, for example "Arial,10,0,0", which
        // readDelimitedList splits back into four strings.
        if (EMFPlugin.IS_OSGI_RUNNING) {
            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                putDefault(FONT_DEFAULT, writeDelimitedList("Times New Roman", "12", "0", "0"));
                putDefault(FONT_EV, writeDelimitedList("Arial", "10", "0", "0"));
                putDefault(FONT_NOTE, writeDelimitedList("Times New Roman", "12", "0", "0"));
                putDefault(FONT_NODE, writeDelimitedList("Times New Roman", "12", "0", "0"));
                putDefault(FONT_PROBABILITY, writeDelimitedList("Arial", "9", "0", "0"));
                putDefault(FONT_VARIABLE, writeDelimitedList("Arial", "9", "0", "0"));
                putDefault(FONT_COMMENT, writeDelimitedList("Times New Roman", "12", "0", "0"));
                putDefault(FONT_HEADER, writeDelimitedList("Times New Roman", "12", "0", "0"));
                putDefault(FONT_FOOTER, writeDelimitedList("Times New Roman", "12", "0", "0"));
            } else {
                putDefault(FONT_DEFAULT, writeDelimitedList("Lucida Grande", "11", "0", "0"));
                putDefault(FONT_EV, writeDelimitedList("Lucida Grande", "12", "0", "0"));
                putDefault(FONT_NOTE, writeDelimitedList("Lucida Grande", "12", "0", "0"));
                putDefault(FONT_NODE, writeDelimitedList("Lucida Grande", "12", "0", "0"));
                putDefault(FONT_PROBABILITY, writeDelimitedList("Lucida Grande", "11", "0", "0"));
                putDefault(FONT_VARIABLE, writeDelimitedList("Lucida Grande", "11", "0", "0"));
                putDefault(FONT_COMMENT, writeDelimitedList("Lucida Grande", "12", "0", "0"));
                putDefault(FONT_HEADER, writeDelimitedList("InaiMathi", "12", "0", "0"));
                putDefault(FONT_FOOTER, writeDelimitedList("Lucida Grande", "12", "0", "0"));
            }
        }
        putDefault(PrefConst.ALIGN_FOOTER, PrefConst.V_RIGHT);
        putDefault(PrefConst.ALIGN_HEADER, PrefConst.V_LEFT);
        putDefault(HEADER_TEXT, "");
        putDefault(FOOTER_TEXT, "");
        putDefault(ARROW_HEAD_SIZE, V_SMALL);
        putDefault(ARROW_LINE_STYLE, V_SOLID);
        putDefault(ADD_BRANCHES_AT, V_BOTTOM);
        putDefault(KEYBOARD_NAVIGATION, V_TOP_BRANCH);
        putDefault(ANCHOR_ARROW_END, false);
        putDefault(ANNOTATION_BOX_BORDER, V_DASHED);

        putDefault(PRINTING_ZOOM_FACTOR, 100);
        putDefault(DEFAULT_BRANCHES_FOR_NODE, 2);
        putDefault(MIN_GENERATION_WIDTH, 100);
        putDefault(HORIZONTAL_SPACING, 100);
        putDefault(MARK_NODES_WITH_COMMENTS, true);

        putDefault(HIDE_ALL_NODE_TEXTS, false);
        putDefault(HIDE_PROBABILITIES_ONLY, false);
        putDefault(SHOW_TERMINAL_NODE_SYMBOLS_AS, V_TRIANGLES);
        putDefault(NUMBERING_TEXT_FORMAT, "{^}");
        putDefault(DISPLAY_PAYOFFS_BOXED, false);

        putDefault(DISPLAY_PAYOFFS_NAME, true);
        putDefault(DISPLAY_EXTRA_PAYOFFS, false);
        putDefault(DISPLAY_ACTIVE_PAYOFFS_BELOW_TERMINAL_NODES, false);
        putDefault(SHOW_TERMINAL_COLUMNS, false);


        putDefault(SHOW_TERMINAL_COLUMN_NOTE, false);

        putDefault(AUTOMATIC_NODE_NUMBERING, ProductType.get() == ProductType.BUSINESS);
        putDefault(SHOW_BREAKS, false);
        putDefault(NUMBER_ALL_NODES, false);
        putDefault(IN_TREE_WINDOW, false);
        
        // 1000 lies within V_DEFINITION_CHARS_LIMIT_MIN..MAX, which is 3..2000.
        putDefault(DEFINITION_CHARS_LIMIT, 1000);

        // 10000 lies within V_DEFINITIONS_CHARS_LIMIT_TOTAL_MIN..MAX, which is 3..30000.
        putDefault(DEFINITIONS_CHARS_LIMIT_TOTAL, 10000);

		    // page setup options
        putDefault(SHOW_HEADERS, false);
        putDefault(CENTER_IN_PAGE, false);
        putDefault(ALIGN_END_NODES, ProductType.get() == ProductType.BUSINESS);
        putDefault(BRANCH_LINES_AT_90, false);
        putDefault(IN_PROPERTIES_GRID, false);

        putDefault(HIDE_CLONE_COPY_PREF, true);

        putDefault(SHOW_OPTIMAL_PATH_ARROW, false);
        putDefault(SKELETON_TREE_DISPLAY, false);

        putDefault(EXTERNAL_SUBTREE_LINE_STYLE, V_DOTTED);


        putDefault(DATA_DELIMITER_SEPARATOR_DEFAULT, V_DELIMITER_TAB);
        // The value is four space characters.
        putDefault(DATA_DELIMITER_CUSTOM, "    ");


        putDefault(XLSX_SUPPORT, false);

        putDefault(USE_EXCEL_FORMAT, ".xlsx");
        putDefault(USE_XLSX_FOR_LARGE_REPORTS, false);

        // Preferences for Complex properties dialog
        putDefault(VAR_CATEGORY_GROUPDIRECTVARSFIRST, "" + 0);
        putDefault(VAR_CATEGORY_TITLEPREFIX, "--- ");
        putDefault(VAR_CATEGORY_TITLESUFFIX, "");
        putDefault(VAR_CATEGORY_ENDMARKER, "");

        putDefault(PrefConst.TERMINAL_COLUMN_NOTE, "");

        putDefault(TREE_PASSWORD, "");
        putDefault(TREE_CREATOR, "");
        putDefault(TREE_DESCRIPTION, "");
        putDefault(TREE_LOCKED, false);
        putDefault(TREE_GOTPASSWORDFROMUSER, false);
        putDefault(TIME_REPORT_SKIP_NODEID, false);

        putDefault(HIGHLIGHT_OFF, true);

        putDefault(HIDECOHORT_KEY, true);
        // This equals SURVIVAL_PLOT_STEPS_DEFAULT (200) and lies inside the spinner range
        // 2..10000.
        putDefault(SURVIVAL_PLOT_STEPS, 200);

    }

    /**
     * The file is customDefaultPreferences.xml in the "preferences" work folder. A CoreException
     * from getWorkFolder propagates to the caller.
     */
    private static File getDefaultPreferencesFile() throws CoreException {
        IFolder workFolder = ResourcesManager.getInstance().getWorkFolder(PREFERENCES_FOLDER, null);
        return new File(workFolder.getLocation().append(CUSTOM_DEFAULT_PREFERENCES_FILENAME).toOSString());
    }

    /**
     * The saved file is deleted without checking whether deletion succeeded, and then the built-in
     * values are written again into the shared DEFAULT_VALUES. Keys that no setDefaults call
     * writes are left as they are. Any failure, including the CoreException from locating the
     * folder, is rethrown through ErrorHandler.wrap.
     */
    public static void resetDefaultPreferences() {
        try {
            getDefaultPreferencesFile().delete();
            fillDefaults();
        } catch (Exception e) {
            throw ErrorHandler.wrap(e);
        }
    }

    /**
     * The steps run in this order. First, reset, so the in-memory defaults start from the built-in
     * values rather than from an earlier custom set. Then merge set into DEFAULT_VALUES, so the
     * new defaults apply at once without a restart. Finally, write a copy to the file.
     */
    public static void saveCustomDefaultPreferences(TreePreferencesSet set) {
        resetDefaultPreferences();
        TreePreferencesUtils.mergePreferences(set, getDefaults());
        // A copy is written so that DEFAULT_VALUES itself is never added to the resource's
        // contents.
        TreePreferencesSet customDefaults = TreePreferencesUtils.copyPreferences(getDefaults());
        TreePreferencesUtils.mergePreferences(set, customDefaults);
        XMLResourceImpl resource = new XMLResourceImpl();
        resource.getContents().add(customDefaults);
        try {
            File file = getDefaultPreferencesFile();
            // FileWriter replaces the whole file. If writing fails, the wrapped exception
            // propagates after the in-memory defaults have already been changed.
            try (FileWriter writer = new FileWriter(file)) {
                resource.save(writer, Collections.emptyMap());
            }
        } catch (Exception e) {
            throw ErrorHandler.wrap(e);
        }
    }

    /**
     * This runs during class initialisation and from resetDefaultPreferences. PrefConst's own
     * setDefaults runs first, before the other preference groups.
     */
    public static void fillDefaults() {
        setDefaults();
        AnalysisMemoryPrefs.setDefaults();
        CEDecisionPrefs.setDefaults();
        DebuggingPrefs.setDefaults();
        NumericFormatPrefs.setDefaults();
        RegionalSettingsPrefs.setDefaults();
        PartSAPrefs.setDefaults();
    }

}
