/*
 * Holds one dimension ("way") of a sensitivity analysis: a variable, its low/high range with type
 * and interval count, a root definition value, the tree nodes where the variable is defined, and
 * its correlations. createFromParameters rebuilds a list of these from a parameter map keyed
 * "variable_0", "variable_1", …, and putReportParameters writes those same keys back, so the two
 * must agree on key names and value types. set fills the variable and definition list, which reset
 * and putReportParameters then dereference. The nested factory picks a variable for each way,
 * first from remembered preferences and then from the document, and keeps ways with no definition
 * nodes in a separate list.
 */
package com.dradalia.treeagepro.core.analysis;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.StringEscapeUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Assert;

public final class WayData {
    
    /**
     * Keys of the per-way dimension map that putReportParameters writes and createFromParameters
     * reads.
     */
    final static public String VARIABLE_DESCRIPTION = "description";
    final static public String VARIABLE_DEFINED_AT = "definedAt";
    final static public String VARIABLE_CORRELATIONS = "correlations";
    final static public String VARIABLE_INTERVALS = "intervals";
    final static public String VARIABLE_ROOT_DEF = "rootDef";
    final static public String VARIABLE_FORMAT = "format";
    final static public String VARIABLE_RANGE_HI = "rangeHi";
    final static public String VARIABLE_RANGE_LO = "rangeLo";
    final static public String VARIABLE_RANGE_TYPE = "rangeType";
    final static public String VARIABLE_NAME_N = "variable";
    /**
     * The map for way j is stored under this prefix plus j, e.g. "variable_0" for the first way.
     */
    final static public String VARIABLE_N = VARIABLE_NAME_N + "_";
    

    /**
     * Reads one dimension map per way and casts its values directly, so each key "variable_0" to
     * "variable_(n-1)" must be present with the types putReportParameters writes. A name that no
     * longer matches a document variable is logged and skipped, so the returned list can be
     * shorter than requested.
     */
    static public List<WayData> createFromParameters(int numWay, Map<String, Object> parameters, TreeDocument document, TreeNode node) {

        int totalVariables = document.getVariables().size();
        if( totalVariables == 0)            
            throw new RuntimeException("Need to define variables for sensitivity analysis.");
        // Example: numWay 3 with 2 document variables reads only "variable_0" and "variable_1"; a
        // non-positive numWay still reads one way.
        int numVariables = Math.min(numWay, totalVariables);
        if( numVariables == 0)
            numVariables = 1;
        List<WayData> wayDataList = new ArrayList<> (numVariables);
        
        for( int j = 0; j < numVariables; ++j) {

            Map<String, Object> dimension = (Map<String, Object>)parameters.get(VARIABLE_N + j);
            String variableName = (String)(dimension.get(VARIABLE_NAME_N));
            Variable variable = document.findVariable(variableName);
            if( variable == null) {
                LoggingUtil.getLog().warn( "Variable {} not found", variableName);
                continue;
            }
            WayData wayData = new WayData();
            wayDataList.add(wayData);
            // set fills defaults from the variable's first sensitivity range and its definitions
            // in the node's context; the lines below then overwrite them with the stored values.
            wayData.set(variable, node);

            ValueRange range = wayData.valueRange;
            range.setLowValue((Double)dimension.get(VARIABLE_RANGE_LO));
            range.setHighValue((Double)dimension.get(VARIABLE_RANGE_HI));
            // Intervals may arrive as any Number and are narrowed to short; the range's own setter
            // is used here, so the replacement of values below 1 happens only when read through
            // getIntervals.
            range.setIntervals(((Number)dimension.get(VARIABLE_INTERVALS)).shortValue());
            if(dimension.containsKey(VARIABLE_RANGE_TYPE)) {
                // The range type is stored as an enum ordinal, so it depends on RangeType's
                // declaration order; when the key is absent, the type from the variable's first
                // sensitivity range stays.
                int index = (int)dimension.get(VARIABLE_RANGE_TYPE);
                range.setType(RangeType.values()[index]);
            }

            // rootDef may be null; the adjusted getters treat a null differently for BY_VALUE and
            // BY_PERCENTAGE.
            wayData.setRootDef((Double)dimension.get(VARIABLE_ROOT_DEF));
            List<String> definedAtNames = (List<String>)dimension.get(VARIABLE_DEFINED_AT);
            if( definedAtNames != null)
            {
                // Stored node names replace the definitions found from the context, and each
                // lookup result is added as returned.
                wayData.getDefinedAt().clear();
                for( String name: definedAtNames)
                {
                    wayData.getDefinedAt().add(SemanticUtil.findNode(document, name));
                }
            }
            List<String> definedCorrelationsNames = (List<String>)dimension.get(VARIABLE_CORRELATIONS);
            if( definedCorrelationsNames != null)
            {
                // The list is copied before clearing because only correlations already on the
                // variable can be restored; stored names with no match are dropped, and the result
                // follows the stored name order.
                List<Correlation> correlationsTemp = new ArrayList<>(wayData.getCorrelations());
                wayData.getCorrelations().clear();
                for( String name: definedCorrelationsNames)
                {
                    // only the first correlation matching the name is kept
                    for( Correlation correlation: correlationsTemp)
                    {
                        if( name.equals(correlation.getVariable().getNameID()))
                        {
                            wayData.getCorrelations().add(correlation);
                            break;
                        }
                    }
                }
            }
        }
        return wayDataList;
    }

    private Variable variable;
    private final ValueRange valueRange;
    /**
     * Stays null until set or setDefineAt is called.
     */
    private List<TreeNode> defineAt;
    private Double rootDef;

    /**
     * Final and refilled in place, so a list obtained from getCorrelations reflects later calls to
     * set.
     */
    private final List<Correlation> correlations = new ArrayList<>();    
    /**
     * Upper bound on the significant digits written under the "format" key.
     */
    public final static int MAX_FORMAT_SIG_DIGS = 6;
    
    static public List<String> getCorrelationNames( List<Correlation> list2) {
        return IterableUtil.mapList(list2, correlation -> correlation.getVariable().getNameID());
    }

    static public List<String> getDefinedAtNames( List<TreeNode> list2) {
        return IterableUtil.mapList(list2, node -> node.getNameID());
    }

    /**
     * Restores type, bounds and intervals from the variable's first sensitivity range, or from a
     * freshly created range when there is none; rootDef, definitions and correlations stay as they
     * are. Requires a variable to be set.
     */
    public void reset() {
        
        ValueRange rangeRef = variable.getSensitivityRanges().isEmpty() ? TreeFactory.eINSTANCE.createValueRange() : variable.getSensitivityRanges().get(0);                    
        setRangeType( rangeRef.getType());
        setLowValue(rangeRef.getLowValue());
        setHighValue( rangeRef.getHighValue());
        setIntervals( rangeRef.getIntervals());
    }

    public WayData() {        
        this.valueRange = TreeFactory.eINSTANCE.createValueRange();
    }

    /**
     * Writes this way under "variable_" + i. With reportData true, the raw bounds and the
     * range-type ordinal are written, which is the form createFromParameters reads back; otherwise
     * the absolute bounds from the adjusted getters are written without a type.
     */
    public void putReportParameters( NumericFormatting formatting, Map<String, Object> parameters, int i, boolean reportData) {
        
        Map<String, Object> dimension = new HashMap<>();
        parameters.put(VARIABLE_N + i, dimension);
        
        String variableNameToken = variable.getNameID();
        double lowValue = reportData ? getLowValue() : getLowValueAdjusted();
        double highValue = reportData ? getHighValue() : getHighValueAdjusted();
        dimension.put(VARIABLE_NAME_N, variableNameToken);
        dimension.put(VARIABLE_RANGE_LO, lowValue); // Double
        dimension.put(VARIABLE_RANGE_HI, highValue); // Double
        if (reportData)
            dimension.put(VARIABLE_RANGE_TYPE, getRangeType().ordinal());
        dimension.put(VARIABLE_INTERVALS, getIntervals()); // Short
        dimension.put(VARIABLE_ROOT_DEF, rootDef); // Double
        // Digits come from the step size: low 0, high 10 and 4 intervals give a step of 2.5, and
        // the digit count is capped at 6. getIntervals never returns less than 1, so this never
        // divides by zero.
        dimension.put(VARIABLE_FORMAT, Math.min(MAX_FORMAT_SIG_DIGS, formatting.sigDigs((highValue - lowValue) / getIntervals()))); // Integer
        dimension.put(VARIABLE_CORRELATIONS, getCorrelationNames(correlations)); // List<String> = names
        dimension.put(VARIABLE_DEFINED_AT, getDefinedAtNames(defineAt)); // List<String> = names defined at
        String label = getVariable().getLabelTrimmed();
        // Falls back to the variable's name ID when the trimmed label is null or empty; only a
        // label is XML-escaped.
        final String desc = (label == null || label.isEmpty()) ?
                variableNameToken :
                StringEscapeUtil.forXML(label);
        dimension.put(VARIABLE_DESCRIPTION, desc);
    }

    /**
     * Rebinds this way to a new variable: definitions in the node's context replace defineAt, and
     * the range is copied from the variable's first sensitivity range or a new default range.
     * Correlations whose variable is null are left out. rootDef is not touched, and the method
     * returns true in every case.
     */
    public boolean set( Variable newVariable, TreeNode node)
    {
        List<TreeNode> defineAtX = new ArrayList<>();
        SemanticUtil.getDefinitionsInContext( newVariable, node, defineAtX);

        this.variable = newVariable;
        this.defineAt = defineAtX;        
        ValueRange rangeRef = newVariable.getSensitivityRanges().isEmpty()   ? TreeFactory.eINSTANCE.createValueRange() : newVariable.getSensitivityRanges().get(0);
        setRangeType( rangeRef.getType());
        this.setLowValue( rangeRef.getLowValue());
        this.setHighValue( rangeRef.getHighValue());        
        this.setIntervals( rangeRef.getIntervals());
        correlations.clear();
        for( Correlation correlation: newVariable.getCorrelations()) {
            if( correlation.getVariable() != null)
                correlations.add(correlation);
        }

        return true;
    }

    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public List<TreeNode> getDefinedAt() {
        return defineAt;        
    }

    public void setDefineAt( List<TreeNode> defineAt) {
        this.defineAt = defineAt;        
    }

    public void setLowValue(double lowValue) {
        valueRange.setLowValue( lowValue);
    }

    public void setHighValue(double highValue) {
        valueRange.setHighValue(highValue);
    }

    public double getLowValue() {
        return valueRange.getLowValue();
    }

    /**
     * Converts the stored low offset to an absolute value. With rootDef 100: BY_VALUE with low 10
     * gives 90; BY_PERCENTAGE with low 0.1 (a fraction, not 10) gives 100 - 10 = 90. A null
     * rootDef fails the assertion for BY_VALUE but yields 0.0 for BY_PERCENTAGE; any other type
     * returns the raw low value.
     */
    public double getLowValueAdjusted() {
        if( getRangeType() == RangeType.BY_VALUE)
        {
            Assert.isNotNull(getRootDef());
            return getRootDef() - getLowValue();
        }
        if( getRangeType() == RangeType.BY_PERCENTAGE)
        {            
            if( getRootDef() == null)
            {
                return 0.0;
            }
            return getRootDef() - (getRootDef() * getLowValue());
        }
        return getLowValue();
    }

    public double getHighValue() {
        return valueRange.getHighValue();
    }

    /**
     * Mirror of getLowValueAdjusted, adding instead of subtracting: rootDef 100 gives 110 for
     * BY_VALUE with high 10 and also for BY_PERCENTAGE with high 0.1.
     */
    public double getHighValueAdjusted() {
        if( getRangeType() == RangeType.BY_VALUE)
        {
            Assert.isNotNull(getRootDef());
            return getRootDef() + getHighValue();
        }
        if( getRangeType() == RangeType.BY_PERCENTAGE)
        {            
            if( getRootDef() == null)
            {
                return 0.0;
            }
            return getRootDef() + (getRootDef() * getHighValue());
        }
        return getHighValue();
    }
    
    public RangeType getRangeType() {
        return valueRange.getType();
    }
    
    public void setRangeType( RangeType rangeType) {
        valueRange.setType( rangeType);
    }

    public Double getRootDef() {
        return rootDef;
    }

    public void setRootDef(Double rootDef) {
        this.rootDef = rootDef;
    }

    /**
     * A count below 1, such as 0 or -2, is stored as 4.
     */
    public void setIntervals(short intervals) {
        if( intervals < 1)
            intervals = 4;
        valueRange.setIntervals( intervals);        
    }

    /**
     * Applies the same floor of 4 on read, which covers ranges changed directly through
     * getValueRange or in createFromParameters.
     */
    public short getIntervals() {
        short returned = valueRange.getIntervals();
        if( returned < 1)
            returned = 4;
        return returned;        
    }

    public List<Correlation> getCorrelations() {
        return correlations;
    }

    /**
     * Copies only the two bounds; the range type and intervals are kept.
     */
    public void setValueRange( ValueRange range) {

        valueRange.setLowValue( range.getLowValue());
        valueRange.setHighValue( range.getHighValue());
    }

    /**
     * Returns the live range, so changes made through it skip the interval check in setIntervals.
     */
    public ValueRange getValueRange() {
        
        return valueRange;
    }

    /**
     * Runs its checks in order and returns the first problem as a message prefixed with the
     * variable name, or null when none applies. The root definition must be a second-order PSA
     * distribution or a numeric constant; any RuntimeException during those checks is reported as
     * unparseable. Zero definition nodes pass; more than one is reported.
     */
    public static String checkWarning( Variable variable, List<TreeNode> defineAt, TreePreferencesCache prefSetCache, TreeDocument document) {
        
        String rootWay = SemanticUtil.getVariableRootDefinition( variable);
        
        if( rootWay.isEmpty())        
            return variable.getNameID() + ": no root definition";
        
        try
        {            
            if( !checkVariableIsDistribution( rootWay, prefSetCache, document) && !checkVariableIsConstant( rootWay, prefSetCache))
                return variable.getNameID() + ": the root definition is not a constant expression/distribution";
        }
        catch( RuntimeException ex)
        {
            return variable.getNameID() + ": the root definition is unparseable";
        }
        
        if( defineAt.size() > 1)
            return variable.getNameID() + ": the variable has multiple definitions in the tree";
        
        return null;
    }

    public static boolean checkVariableIsDistribution(String rootWay, TreePreferencesCache prefSetCache, TreeDocument document) {
        
        // Only a distribution whose sampling rate is second-order PSA counts; no distribution
        // found gives false.
        return SemanticUtil.getVarDefDistribution( rootWay, prefSetCache, document).map( sampler -> sampler.getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA).orElse(false);
    }

    /**
     * Tries to evaluate the expression as a number with the preferences' numeric formatting; the
     * value is discarded, and any RuntimeException means it is not constant.
     */
    public static boolean checkVariableIsConstant(String rootWay, TreePreferencesCache prefSetCache) {
        
        NumericFormatting nfh = prefSetCache.getNumericFormattingHelper();
        try {
            // checking if the real number conversion works
             Evaluator.create( nfh).evaluateNumeric( rootWay);
        }
        catch( RuntimeException ex) {
            return false;
        }
        
        return true;
    }

    /**
     * Builds the WayData for each way of one analysis at a fixed node, remembering what it has
     * created so later calls pick different variables.
     */
    static public final class SensitivityWayDataFactory {

        /**
         * Preference keys per analysis size; the row used is min(2, ways - 1), so 1 way uses row
         * 0, 2 uses row 1 and 3 or more use row 2.
         */
        static final private String[][] variableMemoryPrefs = {{"sens1WayVariable"},
                                                        {"sens2WayVariable1", "sens2WayVariable2"},
                                                        {"sens3WayVariable1", "sens3WayVariable2", "sens3WayVariable3"}
                                                        };
        private final TreeNode node;

        private final TreeDocument document;

        /**
         * Every way created or added, in call order.
         */
        private final List<WayData> list;

        /**
         * Subset of list whose definition list was empty when it was added.
         */
        private final List<WayData> undefined;

        private final int ways;

        private final TreePreferencesCache prefSetCache;

        private final boolean tornado;
        
        public SensitivityWayDataFactory( int ways, TreeNode node, TreePreferencesCache prefSetCache, boolean tornado) {
            
            this.ways = ways;
            this.node = node;
            this.prefSetCache = prefSetCache;
            this.tornado = tornado;
            this.document = node.getDocument();
            this.list = new ArrayList<>();
            this.undefined = new ArrayList<>();
        }
        
        // reads the remembered variable name; the index is shifted when slot 0 is empty
        private String getVariable( int ways, int i) {

            String slot0Variable = StringUtil.nz( prefSetCache.get(ways + "saWay0"));
            if( slot0Variable.isBlank())
                ++i;            
            return prefSetCache.get(ways + "saWay" + i);
        }
        
        /**
         * Resolves a variable in this order: unless tornado, for the first three ways, the older
         * memory key, overridden by the "saWay" key when that names an existing variable; then the
         * first document variable not yet used in this factory that passes checkWarning; then the
         * first unused variable at all.
         */
        public WayData createWayData( int i) {

            WayData wayData = new WayData();
            if( !tornado && i < 3) {
                
                String varName = prefSetCache.get(variableMemoryPrefs[Math.min( 2, ways - 1)][i]);
                Variable variable = document.findVariable( varName);
                varName = getVariable( ways, i);
                if( varName != null) {
                    Variable variable2 = document.findVariable( varName);
                    if( variable2 != null)
                        variable = variable2;
                }
                if( variable != null) {
                    wayData.set( variable, node);
                }
            }
            if( wayData.getVariable() == null) {
                
                // Only ways already in list count as used; the remembered variables above are not
                // checked against this set.
                Set<Variable> used = list.stream().map( way -> way.getVariable()).collect( Collectors.toSet());
                for( Variable variable: document.getVariables()) {
                    
                    if( used.contains( variable))
                        continue;
                    List<TreeNode> defineAt = new ArrayList<> ();
                    SemanticUtil.getDefinitionsInContext( variable, node, defineAt);
                    String warning = checkWarning( variable, defineAt, prefSetCache, document);
                    if( warning == null) {
                        
                        wayData.set( variable, node);
                        break;
                    }
                }
                if( wayData.getVariable() == null) {
                    
                    for( Variable variable: document.getVariables()) {
                        
                        if( used.contains( variable))
                            continue;
                        wayData.set( variable, node);
                        break;
                    }
                }
            }
            list.add(wayData);
            if( wayData.getDefinedAt().isEmpty())
                undefined.add( wayData);
            return wayData;
        }

        /**
         * Returns null when the name matches no variable; the variable is not checked against ways
         * already created.
         */
        public WayData createWayData( String varName) {
            
            Variable variable = document.findVariable( varName);
            if( variable == null)
                return null;
            WayData wayData = new WayData();

            wayData.set( variable, node);
            
            list.add(wayData);
            if( wayData.getDefinedAt().isEmpty())
                undefined.add( wayData);
            return wayData;
        }

        /**
         * Rejects null with a NullPointerException before anything is added.
         */
        public void addWayData( WayData wayData) {

            list.add( Objects.requireNonNull( wayData));
            if( wayData.getDefinedAt().isEmpty())
                undefined.add( wayData);
        }

        public List<WayData> getUndefined() {
            return undefined;
        }

        public List<WayData> getList() {
            return list;
        }
        
        public TreePreferencesCache getPrefSetCache() {
            return prefSetCache;
        }
        
        /**
         * Formats the absolute low bound from a given root value; DEFAULT returns an empty string.
         * Example: root 50, BY_PERCENTAGE with low 0.2 formats 40; any type other than DEFAULT and
         * BY_PERCENTAGE subtracts directly, so low 5 formats 45.
         */
        public String formatTypeLowValue(WayData wayData, Double rootNumericValue) {

            String lowValueLabel = "";
            if( wayData.getRangeType() == RangeType.DEFAULT)
                return lowValueLabel;
            if( wayData.getRangeType() == RangeType.BY_PERCENTAGE)
                lowValueLabel = prefSetCache.formatRegional( rootNumericValue - (rootNumericValue * wayData.getLowValue()));
            else // BY_VALUE and other types
                lowValueLabel = prefSetCache.formatRegional( rootNumericValue - wayData.getLowValue());
            return lowValueLabel;
        }

        /**
         * Upper counterpart: root 50 with high 0.2 formats 60 for BY_PERCENTAGE, and with high 5
         * formats 55 for the other non-default types.
         */
        public String formatTypeHighValue(WayData wayData, Double rootNumericValue) {
            
            String highValueLabel = "";
            if( wayData.getRangeType() == RangeType.DEFAULT)
                return highValueLabel;
            if( wayData.getRangeType() == RangeType.BY_PERCENTAGE)
                highValueLabel = prefSetCache.formatRegional( rootNumericValue + (rootNumericValue * wayData.getHighValue()));
            else // BY_VALUE and other types
                highValueLabel = prefSetCache.formatRegional( rootNumericValue + wayData.getHighValue());
            return highValueLabel;
        }
    }
}
