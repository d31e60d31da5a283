/*
 * Holds the results of a one-, two- or three-way sensitivity analysis as five-dimensional double
 * arrays indexed by attribute, strategy, and calculation position of the third, second and first
 * variable. The full constructor sizes the arrays from the user parameters and tree settings. The
 * addIn variants fill one cell per strategy and calculation, from cached node EV stores or from
 * Monte Carlo aggregates, and both go through addInValues. copyRowsFrom merges a chunk computed in
 * another output. Readers slice the arrays by CEType for reports, threshold ranges and CE
 * intervals, while saveParams, loadParams and getAdapter persist and rebuild the state by string
 * keys.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.reports.basic.SensitivityStrategyInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdFinder1D;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.SensitivityTornadoDataManager;
import com.dradalia.treeagepro.analysis.reports.util.SensitivityLists;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityProcessor;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * SensitivityOutput has the array of all calculation results.
 */
public class SensitivityOutput implements IPackagedReportFilterItem, IAdapterFactory {
    /**
     * Ordinals double as first-dimension indices: EV is 0 and INCR is 1, so a simple tree stores
     * two attributes, and these slots coincide with COST and EFF of the CE layout.
     */
    public enum SimpleValuesArray {EV, INCR} // fixed position of array for simple trees (EV=expected value)

    // fixed position of array
    public enum CostEffValuesArray {COST, EFF, NET_BENEFIT, ICER}

    /**
     * The same string serves as both the superclass key and the subclass name of the packaged
     * report.
     */
    public static final String PACKAGED_REPORT_KEY = SensitivityOutput.class.getSimpleName();
    public static final String PACKAGED_REPORT_NAME = PACKAGED_REPORT_KEY;
    /**
     * Set only by the full constructor, so it is null after prepareGC and for instances built by
     * the no-argument constructor and filled by loadParams.
     */
    private transient AnalysisNode node;
    /**
     * Null for instances made by the no-argument constructor, so paths that read tree preferences
     * through getTreeDoc need an instance built from a live analysis.
     */
    private final transient TreeDocumentProxy tdoc;

    /**
     * First dimension is position of data value for the strategies: SimpleValuesArray (EV and INCR)
     * for simple trees and CostEffValuesArray (COST, EFF, NET_BENEFIT, ICER) for CE trees.
     * <p>
     * Second dimension is position of strategy
     * <p>
     * Third dimension is position of the calculation for the third sensitivity variable
     * <p>
     * Fourth dimension is position of the calculation for the second sensitivity variable
     * <p>
     * Fifth dimension is position of the calculation for the first sensitivity variable
     */
    double[][][][][] rawDataMatrix_Values;

    /**
     * First dimension is position of data value for extra payoffs
     * Second dimension is position of strategy
     * Third dimension is position of the calculation for the third sensitivity variable
     * Fourth dimension is position of the calculation for the second sensitivity variable
     * Fifth dimension is position of the calculation for the first sensitivity variable
     * <p>
     * Null when there are no extra payoffs.
     */
    double[][][][][] rawDataMatrix_Extras;
    /**
     * Supplies the strategy node labels used by getOptionName and getCEIntervals; it must be
     * non-null for prepareGC.
     */
    private SensitivityStrategyInfo strategyInfo;
    /**
     * invertIncrEff, isNetBenefit and moneyScale are set only for CE trees; isIncrementalCalc is
     * the inverse of isNetBenefit for CE and false otherwise, and neither of those two is saved,
     * so both are false after loading.
     */
    private boolean isCE, invertIncrEff, isNetBenefit, isIncrementalCalc, moneyScale;
    private double willingnessToPay;

    /**
     * The second and third counts may be zero, meaning that variable takes no part and its array
     * dimension has length one.
     */
    private int numCalcs3Dim, numCalcs2Dim, numCalcs1Dim;
    private boolean has3;
    private boolean has2;
    /**
     * strategyCt is the child count of the analyzed node and sizes the second array dimension;
     * extraPayoffsCt sizes the first dimension of rawDataMatrix_Extras.
     */
    private int extraPayoffsCt, strategyCt;
    private SensitivityAnalysis sensitivity;
    private AnalysisBase.CalcRequirements calcRequirements;
    private SensVariableUtil sensVariableUtil;
    /**
     * Created lazily by getTemporaryDatabase and saved with the output, so it may be null until
     * first requested.
     */
    private SensitivityDataManager db;
    private SensitivityBasicUserParams basicParams;
    /**
     * Taken from the calculation preferences; loadParams falls back to true when the key is
     * absent.
     */
    private boolean optPathHigh;

    /**
     * Because these are ordinals, costIndex equals evIndex (0) and effIndex equals incrIndex (1);
     * netBenIndex (2) and icerIndex (3) exist only in the four-attribute CE layout.
     */
    public static final int costIndex = CostEffValuesArray.COST.ordinal();
    public static final int effIndex = CostEffValuesArray.EFF.ordinal();
    public static final int netBenIndex = CostEffValuesArray.NET_BENEFIT.ordinal();
    public static final int icerIndex = CostEffValuesArray.ICER.ordinal();

    public static final int evIndex = SimpleValuesArray.EV.ordinal();   // simple report direct EV value
    public static final int incrIndex = SimpleValuesArray.INCR.ordinal(); // simple report incremental value

    // ============================================================
    // IPackagedReportFilterItem Template methods
    // ============================================================

    @Override
    public String getSuperClassKey() {
        return PACKAGED_REPORT_KEY;
    }

    @Override
    public String getSubClassName() {
        return PACKAGED_REPORT_NAME;
    }

    @Override
    public void saveParams(Map<String, Object> map) {
        // Each field is written under a string key, and loadParams must read back the same keys.
        Saver saver = new Saver(this);
        saver.put(map, "db", db);
        saver.put(map, "basicParams", basicParams);
        saver.put(map, "rawDataMatrix_Values", rawDataMatrix_Values);
        saver.put(map, "rawDataMatrix_Extras", rawDataMatrix_Extras);
        saver.put(map, "numCalcs1Dim", numCalcs1Dim);
        saver.put(map, "numCalcs2Dim", numCalcs2Dim);
        saver.put(map, "numCalcs3Dim", numCalcs3Dim);
        saver.put(map, "has2", has2);
        saver.put(map, "has3", has3);
        saver.put(map, "strategyCt", strategyCt);
        saver.put(map, "extraPayoffsCt", extraPayoffsCt);
        saver.put(map, "strategyInfo", strategyInfo);
        saver.put(map, "moneyScale", moneyScale);
        saver.put(map, "isCE", isCE);
        saver.put(map, "invertIncrEff", invertIncrEff);
        saver.put(map, "optPathHigh", optPathHigh);
        saver.put(map, "willingnessToPay", willingnessToPay);
    }

    @Override
    public void loadParams(IAdapterFactory iaf, Map<String, Object> map) {
        // The Loader rebuilds nested objects through iaf, which is why getAdapter must know every
        // nested type's report name.
        Loader loader = new Loader(iaf, this);
        db = loader.get(map, "db");
        basicParams = loader.get(map, "basicParams");
        // sensVariableUtil is not stored on its own but taken from the loaded basicParams, so
        // basicParams has to be read first.
        sensVariableUtil = basicParams.getSensVariableUtil();
        rawDataMatrix_Values = loader.get(map, "rawDataMatrix_Values");
        rawDataMatrix_Extras = loader.get(map, "rawDataMatrix_Extras");
        numCalcs1Dim = loader.get(map, "numCalcs1Dim");
        numCalcs2Dim = loader.get(map, "numCalcs2Dim");
        numCalcs3Dim = loader.get(map, "numCalcs3Dim");
        has2 = loader.get(map, "has2");
        has3 = loader.get(map, "has3");
        strategyCt = loader.get(map, "strategyCt");
        extraPayoffsCt = loader.get(map, "extraPayoffsCt");
        strategyInfo = loader.get(map, "strategyInfo");
        // When the map lacks a key these defaults apply: isCE false, moneyScale true,
        // invertIncrEff false, optPathHigh true and willingness to pay 0.
        isCE = Objects.requireNonNullElse(loader.get(map, "isCE"), false);
        moneyScale = Objects.requireNonNullElse(loader.get(map, "moneyScale"), true);
        invertIncrEff = Objects.requireNonNullElse(loader.get(map, "invertIncrEff"), false);
        optPathHigh = Objects.requireNonNullElse(loader.get(map, "optPathHigh"), true);
        willingnessToPay = Objects.requireNonNullElse(loader.get(map, "willingnessToPay"), 0.);
    }

    @Override
    public void prepareGC() {
        // basicParams and strategyInfo are dereferenced without checks here, while
        // calcRequirements and db may be null.
        basicParams.prepareGC();
        if (calcRequirements != null) {
            calcRequirements.prepareGC();
        }
        if (db != null) {
            db.prepareGC();
        }

        strategyInfo.prepareGC();

        // release references to the analysis objects
        calcRequirements = null;
        sensitivity = null;
        node = null;
    }

    @Override
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        // Matches the requested report name against each nested type and returns a fresh empty
        // instance for the Loader to fill; adapterType is ignored and unknown names yield null.
        if (adaptableObject.equals(SensitivityDataManager.PACKAGED_REPORT_NAME))
            return new SensitivityDataManager();
        if (adaptableObject.equals(SensitivityTornadoDataManager.PACKAGED_REPORT_NAME))
            return new SensitivityTornadoDataManager();
        if (adaptableObject.equals(SensDimension.PACKAGED_REPORT_NAME))
            return new SensDimension();
        if (adaptableObject.equals(SensVar.PACKAGED_REPORT_NAME))
            return new SensVar();
        if (adaptableObject.equals(SensVariableUtil.PACKAGED_REPORT_NAME))
            return new SensVariableUtil();
        if (adaptableObject.equals(SensitivityBasicUserParams.PACKAGED_REPORT_NAME))
            return new SensitivityBasicUserParams();
        if (adaptableObject.equals(SensitivityLists.PACKAGED_REPORT_NAME))
            return new SensitivityLists();
        if (adaptableObject.equals(SensitivityStrategyInfo.PACKAGED_REPORT_NAME))
            return new SensitivityStrategyInfo();
        return null;
    }

    @Override
    public Class[] getAdapterList() {
        return null;
    }

    /**
     * Used when restoring a saved report: the fields stay empty until loadParams runs.
     */
    public SensitivityOutput() {
        tdoc = null;
        calcRequirements = null;
        sensitivity = null;
        node = null;
    }

    public SensitivityOutput(SensitivityProcessor sp, SensitivityBasicUserParams basicParams) {
        // Uses the parent analysis of the processor's analysis master together with the
        // processor's calculation requirements.
        this(sp.getAnalysisMaster().getParentAnalysis(), sp.getCalcRequirements(), basicParams);
    }

    public SensitivityOutput(SensitivityAnalysis sa, AnalysisBase.CalcRequirements calcRequirements, SensitivityBasicUserParams basicParams) {
        this.calcRequirements = calcRequirements;
        this.numCalcs1Dim = basicParams.getNumCalcs1Dim();
        this.numCalcs2Dim = basicParams.getNumCalcs2Dim();
        this.numCalcs3Dim = basicParams.getNumCalcs3Dim();
        this.sensVariableUtil = basicParams.getSensVariableUtil();

        sensitivity = sa;
        node = sensitivity.getAnalysisNode();
        tdoc = node.getTreeDocumentProxy();
        strategyInfo = new SensitivityStrategyInfo(sensitivity);

        // For non-CE trees invertIncrEff, isNetBenefit and moneyScale keep their default false and
        // willingness to pay stays 0.
        isCE = sensitivity.getTreeParams().isCE();
        if (isCE) {
            invertIncrEff = sa.getTreeParams().isInvertIncrEff();
            isNetBenefit = sa.getUserParams().isNetBenefitRange();
            isIncrementalCalc = !isNetBenefit;
            willingnessToPay = sa.getUserParams().getWillingnessToPay();
            moneyScale = sa.getUserParams().isMoneyScale();
        } else {
            isIncrementalCalc = false;
        }

        optPathHigh = calcRequirements.getPrefs().optPathHigh();
        extraPayoffsCt = sa.getTreeParams().extraPayoffCols;
        strategyCt = sa.getTreeParams().getNumKids();
        this.basicParams = basicParams;

        // Example: a CE tree with 3 strategies, numCalcs1Dim 11 and the other counts 0 gives has2
        // and has3 false and a values array of shape [4][3][1][1][11].
        has2 = (getNumCalcs2Dim() > 0);
        has3 = (getNumCalcs3Dim() > 0);
        int dim2 = isHas2() ? getNumCalcs2Dim() : 1; // calculations for the second variable (4th array dimension)
        int dim3 = isHas3() ? getNumCalcs3Dim() : 1; // calculations for the third variable (3rd array dimension)

        rawDataMatrix_Values = new double[getAttributeCt()][strategyCt][dim3][dim2][getNumCalcs1Dim()];
        // No extras array is allocated when there are no extra payoffs, so code touching it must
        // first check getExtraPayoffsCt.
        rawDataMatrix_Extras = (getExtraPayoffsCt() > 0) ? new double[getExtraPayoffsCt()][strategyCt][dim3][dim2][getNumCalcs1Dim()] : null;
    }

    public SensitivityDataManager getTemporaryDatabase() {
        // Built on first request and then reused, so later calls return the same manager.
        if (db == null) {
            db = SensitivityDataManager.create(this, basicParams);
        }
        return db;
    }

    public boolean optPathHigh() {
        return optPathHigh;
    }

    public AnalysisNode getSelected() {
        return node;
    }

    public TreeDocumentProxy getTreeDoc() {
        return tdoc;
    }

    public String getOptionName(int n) {
        // The label for strategy n is passed through StringUtil.getLinearString with a limit of
        // 20.
        return StringUtil.getLinearString(strategyInfo.getNodeLabels().get(n), 20);
    }

    public double[][][][][] getRawDataMatrix_Values() {
        return rawDataMatrix_Values;
    }

    public double[][][][][] getRawDataMatrix_Extras() {
        return rawDataMatrix_Extras;
    }

    public double[][][] getValues(PrefConst.CEType ceType, int strategy) {
        // Returns the [third][second][first] block for one strategy; every type other than
        // CETYPE_EFF reads index 0, which holds cost for CE trees and EV for simple trees.
        return (ceType == PrefConst.CEType.CETYPE_EFF) ? rawDataMatrix_Values[effIndex][strategy] : rawDataMatrix_Values[costIndex][strategy];
    }

    /**
     * One list element per strategy, each being the first-variable row taken at position 0 of the
     * other two dimensions.
     */
    public List<double[]> create1WayValuesList(PrefConst.CEType ceType) {
        List<double[]> values = new ArrayList<>();
        for (int n = 0; n < strategyCt; n++)
            values.add(get1WayValues(ceType, n));
        return values;
    }

    public double[] get1WayValues(PrefConst.CEType ceType, int strategy) {
        // The returned row has numCalcs1Dim entries and is the live array, not a copy.
        return (ceType == PrefConst.CEType.CETYPE_EFF) ? rawDataMatrix_Values[effIndex][strategy][0][0] : rawDataMatrix_Values[costIndex][strategy][0][0];
    }

    public List<double[][]> create2WayValuesList(PrefConst.CEType ceType) {
        List<double[][]> values = new ArrayList<>();
        for (int n = 0; n < strategyCt; n++) {
            values.add(get2WayValues(ceType, n));
        }
        return values;
    }

    /**
     * Fixes the third-variable position at 0 and returns a [second][first] grid; any type not
     * listed falls to the incremental slot (index 1), and NET_BENEFIT and ICER need the
     * four-attribute CE layout.
     */
    public double[][] get2WayValues(PrefConst.CEType ceType, int strategy) {
        if (ceType == PrefConst.CEType.CETYPE_NETBENEFIT) {
            return rawDataMatrix_Values[netBenIndex][strategy][0];
        } else if (ceType == PrefConst.CEType.CETYPE_COST) {
            return rawDataMatrix_Values[costIndex][strategy][0];
        } else if (ceType == PrefConst.CEType.CETYPE_EFF) {
            return rawDataMatrix_Values[effIndex][strategy][0];
        } else if (ceType == PrefConst.CEType.NOT_CETYPE) {
            return rawDataMatrix_Values[evIndex][strategy][0];
        } else if (ceType == PrefConst.CEType.CETYPE_ICER) {
            return rawDataMatrix_Values[icerIndex][strategy][0];
        } else {
            return rawDataMatrix_Values[incrIndex][strategy][0];
        }
    }

    /**
     * Built on getValues, so only CETYPE_EFF selects effectiveness and every other type yields
     * index 0.
     */
    public List<double[][][]> create3WayValuesList(PrefConst.CEType ceType) {
        List<double[][][]> values = new ArrayList<>();
        for (int n = 0; n < strategyCt; n++)
            values.add(getValues(ceType, n));
        return values;
    }

    // Copies rows of outputFrom into this output starting at copyRowStart,
    // then replaces the arrays of outputFrom with new empty ones of the same size.
    public void copyRowsFrom(int copyRowStart, int copyRowCt,
                             SensitivityOutput outputFrom) {
        // The copied row is the outermost calculation dimension in use: the third when has3, else
        // the second when has2, else the first. Example with has2 only, copyRowStart 5 and
        // copyRowCt 3: from[a][s][0][0..2] lands in to[a][s][0][5..7].
        if (getExtraPayoffsCt() > 0) {
            double[][][][][] from = outputFrom.rawDataMatrix_Extras;
            double[][][][][] to = rawDataMatrix_Extras;
            for (int extra = 0; extra < getExtraPayoffsCt(); extra++) {
                for (int strategy = 0; strategy < strategyCt; strategy++) {
                    if (isHas3()) {
                        // For the two- and three-way cases System.arraycopy moves references to
                        // inner arrays, so this output then shares them with outputFrom.
                        System.arraycopy(from[extra][strategy], 0, to[extra][strategy], copyRowStart, copyRowCt);
                    } else if (isHas2()) {
                        System.arraycopy(from[extra][strategy][0], 0, to[extra][strategy][0], copyRowStart, copyRowCt);
                    } else {
                        System.arraycopy(from[extra][strategy][0][0], 0, to[extra][strategy][0][0], copyRowStart, copyRowCt);
                    }
                }
            }
            // outputFrom gets new zeroed arrays of its own shape rather than being cleared in
            // place, which keeps the shared inner arrays intact here; from[0][0].length and the
            // deeper lengths give the third, second and first dimension sizes.
            outputFrom.rawDataMatrix_Extras = new double[getExtraPayoffsCt()][strategyCt][from[0][0].length][from[0][0][0].length][from[0][0][0][0].length];
        }
        double[][][][][] from = outputFrom.rawDataMatrix_Values;
        double[][][][][] to = rawDataMatrix_Values;
        for (int attr = 0; attr < getAttributeCt(); attr++) {
            for (int strategy = 0; strategy < strategyCt; strategy++) {
                if (isHas3()) {
                    System.arraycopy(from[attr][strategy], 0, to[attr][strategy], copyRowStart, copyRowCt);
                } else if (isHas2()) {
                    System.arraycopy(from[attr][strategy][0], 0, to[attr][strategy][0], copyRowStart, copyRowCt);
                } else {
                    System.arraycopy(from[attr][strategy][0][0], 0, to[attr][strategy][0][0], copyRowStart, copyRowCt);
                }
            }
        }
        // Same replacement for the values arrays, so outputFrom can be reused to compute the next
        // chunk.
        outputFrom.rawDataMatrix_Values = new double[getAttributeCt()][strategyCt][from[0][0].length][from[0][0][0].length][from[0][0][0][0].length];
    }

    // stores the EV (or cost and effectiveness) of the strategy and accumulates its extra payoffs
    public void addInValues(int strategy, int dim1, int dim2, int dim3, EVStore s) {
        // Strategy indices at or beyond the array's strategy count are skipped silently.
        if (rawDataMatrix_Values[evIndex].length > strategy) {
            if (!isCE) {
                // Main values overwrite the cell, whereas extras below are added with +=, so
                // writing the same cell twice doubles its extra payoffs but not its EV, cost or
                // effectiveness.
                rawDataMatrix_Values[evIndex][strategy][dim3][dim2][dim1] = s.getEV();
            } else {
                rawDataMatrix_Values[costIndex][strategy][dim3][dim2][dim1] = s.getCost();
                rawDataMatrix_Values[effIndex][strategy][dim3][dim2][dim1] = s.getEff();
            }
            for (int extra = 0; extra < getExtraPayoffsCt(); extra++) {
                // Relies on rawDataMatrix_Extras being allocated whenever getExtraPayoffsCt is
                // positive, as the constructor ensures.
                rawDataMatrix_Extras[extra][strategy][dim3][dim2][dim1] += s.getExtraValue(extra);
            }
        }
    }

    public void addIn(int strategy, int dim1, int dim2, int dim3, AnalysisNodeCache[] nodes) {
        // The strategy number also selects the node cache, so nodes must be ordered by strategy.
        addInValues(strategy, dim1, dim2, dim3, nodes[strategy].getEVStore());
    }

    public void addIn(int strategy, int dim1, int dim2, int dim3,
                      MonteCarloOutputRawData mc, boolean debugMode) {
        // The Monte Carlo aggregate indices reuse the same ordinals, so cost and EV both read
        // aggregate 0 and effectiveness reads aggregate 1.
        EVStore s = new SimpleEVStore(extraPayoffsCt);
        if (isCE) {
            s.setCost(mc.getAggregateValue(costIndex, strategy, debugMode));
            s.setEff(mc.getAggregateValue(effIndex, strategy, debugMode));
        } else {
            s.setEV(mc.getAggregateValue(evIndex, strategy, debugMode));
        }
        if (extraPayoffsCt > 0) {
            // Extra payoff numbers from the tree preferences are passed as they are to setExtra
            // but reduced by one for the Monte Carlo lookup; this path reads preferences through
            // getTreeDoc.
            TreePreferencesUtils.getExtraPayoffs(getTreeDoc().getPreferences().getTreePreferencesCache())
                    .forEach(payoff -> s.setExtra(payoff, mc.getExtraPayoffAggregateValue(payoff - 1, strategy, debugMode)));
        }
        addInValues(strategy, dim1, dim2, dim3, s);
    }

    public boolean isCE() {
        return isCE;
    }

    public SensVariableUtil getSensVariableUtil() {
        return sensVariableUtil;
    }

    public HashMap<PrefConst.CEType, List<SensitivityOptimalRange>> findOptimalRanges(PrefConst.CEType[] ceTypes,
                                                                                      String barTitle) {
        // The result maps each requested type to the list of ranges that was handed to its
        // threshold finder.
        HashMap<PrefConst.CEType, List<SensitivityOptimalRange>> ret = new HashMap<>();
        for (PrefConst.CEType ceType : ceTypes) {
            // A fresh range list is built for each type so the types do not share range objects.
            List<SensitivityOptimalRange> ranges = SensitivityOptimalRange.createOptimalRanges(sensVariableUtil);
            // With a bar title, the list narrows to the first range whose title matches; if none
            // matches, all ranges are kept.
            if (barTitle != null) {
                for (int i = 0; i < ranges.size(); i++) {
                    if (ranges.get(i).getBarTitle().equals(barTitle)) {
                        ranges = Collections.singletonList(ranges.get(i));
                        break;
                    }
                }
            }
            ThresholdFinder1D tf1d;
            // A live analysis supplies its own threshold finder; without one, as after loading or
            // prepareGC, a finder is built directly over this output.
            if (sensitivity != null) {
                tf1d = sensitivity.createThresholdFinder(ceType);
            } else {
                tf1d = new ThresholdFinder1D(this, ceType);
            }
            tf1d.setOptimalRanges(ranges, -1, false);
            ret.put(ceType, ranges);
        }
        return ret;
    }

    public AnalysisBase.CalcRequirements getCalcRequirements() {
        return calcRequirements;
    }

    public SensitivityStrategyInfo getStrategyInfo() {
        return strategyInfo;
    }

    public int getVariablesCount() {
        return sensVariableUtil.getVariablesCount();
    }

    public void setWillingnessToPay(double value) {
        willingnessToPay = value;
    }

    public double getWillingnessToPay() {
        return willingnessToPay;
    }

    public SensitivityAnalysis getSensitivity() {
        return sensitivity;
    }

    // ********** Data Methods ********** //

    public int getAttributeCt() {
        // Four attributes for CE trees (cost, effectiveness, net benefit, ICER) and two for simple
        // trees (EV, incremental).
        return (isCE ? 4 : 2);
    }

    public int getStrategyCt() {
        return strategyCt;
    }

    public int getExtraPayoffsCt() {
        return extraPayoffsCt;
    }

    public int getNumCalcs1Dim() {
        return numCalcs1Dim;
    }

    public int getNumCalcs2Dim() {
        return numCalcs2Dim;
    }

    public int getNumCalcs3Dim() {
        return numCalcs3Dim;
    }

    public boolean isHas2() {
        return has2;
    }

    public boolean isHas3() {
        return has3;
    }

    public boolean isInvertIncrEff() {
        return invertIncrEff;
    }

    public boolean isNetBenefit() {
        return isNetBenefit;
    }

    public boolean isIncrementalCalc() {
        return isIncrementalCalc;
    }

    public boolean isMoneyScale() {
        return moneyScale;
    }

    public SensitivityDataManager getDb() {
        return db;
    }

    public List<Pair<Double, List<CEStrategy>>> getCEIntervals(SensVar dimVar, List<Integer> strategies) {
        // The variable's dimension index is used as the position in the second-variable dimension
        // of each strategy's block.
        final int dim = dimVar.getDimensionIndex();
        // rangeClosed includes both ends, so a variable with 4 intervals yields 5 pairs, each
        // holding the variable value at that interval and one CE strategy per requested strategy.
        return IntStream.rangeClosed(0, dimVar.getIntervals()).mapToObj(interval -> {
            double value = dimVar.getCurrIntervalValue(interval);

            List<CEStrategy> list = strategies.stream().map(strategy -> {
                // Reads at third-variable position 0, second-variable position dim and
                // first-variable position interval.
                double cost = getValues(PrefConst.CEType.CETYPE_COST, strategy)[0][dim][interval];
                double eff = getValues(PrefConst.CEType.CETYPE_EFF, strategy)[0][dim][interval];
                String name = strategyInfo.getNodeLabels().get(strategy);
                // Each entry carries the strategy index, its full node label and invertIncrEff
                // along with the cost and effectiveness found at that point.
                return CEDecisionInfo.newSimpleCEStrategy(
                        strategy, name, invertIncrEff, cost, eff);
            }).toList();
            return new Pair<>(value, list);
        }).toList();
    }

}
